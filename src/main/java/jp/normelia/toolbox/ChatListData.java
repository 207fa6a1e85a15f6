/*
 * One chat message parsed from a JSON object in the chat reply. Each missing key falls back to 0
 * or "", so after parse no getter returns null. Only the paid and read values can change
 * afterwards, through their setters.
 */
package jp.normelia.toolbox;

import org.json.JSONObject;

/**
 * One chat message, filled from the chat reply by parse.
 */
public class ChatListData {
    private int msgId;
    private boolean mine;
    private String text;
    private String photo;
    private int photoPaid;
    private int read;
    private String time;

    public void parse(JSONObject json) {
        msgId       = json.optInt("mid", 0);
        // Only the value 1 makes the message one's own. A missing key or any other number counts
        // as the partner's.
        mine        = json.optInt("mine", 0) == 1;
        text        = json.optString("text", "");
        photo       = json.optString("photo", "");
        // The server's key for this field is paid.
        photoPaid   = json.optInt("paid", 0);
        read        = json.optInt("read", 0);
        time        = json.optString("time", "");
    }

    public int getMsgId() {
        return msgId;
    }

    public boolean isMine() {
        return mine;
    }

    public String getText() {
        return text;
    }

    public String getPhoto() {
        return photo;
    }

    // points asked to open the photo; 0 when it is open
    public int getPhotoPaid() {
        return photoPaid;
    }

    public void setPhotoPaid(int photoPaid) {
        this.photoPaid = photoPaid;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getTime() {
        return time;
    }
}
