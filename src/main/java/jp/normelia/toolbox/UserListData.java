/*
 * Parses one user record from a JSONObject into fields that are then read through getters. A
 * missing key yields 0 for numbers and "" for text.
 */
package jp.normelia.toolbox;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListData {
    private int uid;
    private String thumbUrl;
    private String nickname;
    private String prefecture;
    private String gender;
    private String age;
    private String intro;
    private int newflag;
    private int newmsg;
    private int blocked;
    /**
     * report and history are parsed and exposed, but the adapter does not read them.
     */
    private int report;
    private int history;
    private String foottime;

    public int getUid() {
        return uid;
    }

    /**
     * Every key is tested with has, so absent keys take defaults. A present key whose value cannot
     * be converted, for example "uid":"abc", throws. The exception is caught and logged; fields
     * assigned before it keep their new values and later ones keep their previous values, which
     * are null for Strings on a fresh object. Assignment order therefore decides which fields
     * survive a bad record.
     */
    public void fromJson(JSONObject json) {
        try {
            uid         = json.has("uid")           ? json.getInt("uid")            : 0;
            thumbUrl    = json.has("thumburl")      ? json.getString("thumburl")    : "";
            nickname    = json.has("nickname")      ? json.getString("nickname")    : "";
            prefecture  = json.has("prefecture")    ? json.getString("prefecture")  : "";
            gender      = json.has("gender")        ? json.getString("gender")      : "";
            age         = json.has("age")           ? json.getString("age")         : "";
            intro       = json.has("intro")         ? json.getString("intro")       : "";
            newflag     = json.has("newflag")       ? json.getInt("newflag")        : 0;
            newmsg      = json.has("newmsg")        ? json.getInt("newmsg")         : 0;
            blocked     = json.has("blocked")       ? json.getInt("blocked")        : 0;
            foottime    = json.has("foottime")      ? json.getString("foottime")    : "";
            history     = json.has("history")       ? json.getInt("history")        : 0;
            report    = json.has("report")      ? json.getInt("report")    : 0;

        } catch (JSONException e) {
            Log.v("SP ULD", e.getMessage());
        }
    }

    public int getNewflag() {
        return newflag;
    }

    public int getNewmsg() {
        return newmsg;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getReport() {
        return report;
    }

    public int getHistory() {
        return history;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPrefecture() {
        return prefecture;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getIntro() {
        return intro;
    }

    public String getFoottime() {
        return foottime;
    }
}
