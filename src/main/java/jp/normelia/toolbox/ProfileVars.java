/*
 * Holds the profile fields as the form sets them and turns them into the text the confirm screen
 * shows and the server takes. getValidationMessage runs every CommonValidate check in a single
 * pass and gathers all non-empty messages, so the caller gets every problem at once. All fields
 * are primitives or strings, so Serializable can carry the whole object in a Bundle.
 */
package jp.normelia.toolbox;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import jp.normelia.utils.CommonValidate;

import net.appinstant.deai_chat_talk.R;

import org.apache.commons.lang.StringUtils;

/**
 * The profile entered on the profile-set form, passed to the confirm screen in a Bundle.
 * The birthday month is 1-based; -1 means no date was picked.
 */
public class ProfileVars implements Serializable {
    /**
     * The strings start as "", but gender starts as null. getGenderLabel turns null into "", while
     * validateGender receives it unchanged.
     */
    private String name = "";
    private String gender;
    private int prefectureCode;
    /**
     * isBirthdayPicked needs all three parts to be other than -1. setBirthday can set them to any
     * values, including -1 again.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    private String code = "";
    private String intro = "";
    private int cityCode;
    private String cityName = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public void setPrefectureCode(int prefectureCode) { this.prefectureCode = prefectureCode; }
    /**
     * The code is returned as text, e.g. 13 becomes "13". It is "0" if setPrefectureCode was never
     * called.
     */
    public String getPrefectureCodeText() { return String.valueOf(prefectureCode); }

    public void setBirthday(int year, int month, int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }

    public int getCityCode() { return cityCode; }
    public void setCityCode(int cityCode) { this.cityCode = cityCode; }

    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }

    public String getGenderLabel(Context context) {
        if ("m".equals(gender)) return context.getString(R.string.gender_m);
        if ("f".equals(gender)) return context.getString(R.string.gender_f);
        return "";
    }

    public String getPrefectureName(Context context) {
        String[] names = context.getResources().getStringArray(R.array.join_prefectures);
        // Position 0 of the array is the hint, so only codes from 1 up to the last index give a
        // name. 0, negatives and codes past the end give "".
        return (prefectureCode >= 1 && prefectureCode < names.length) ? names[prefectureCode] : "";
    }

    private boolean isBirthdayPicked() {
        return birthYear != -1 && birthMonth != -1 && birthDay != -1;
    }

    // the birthday as the server takes it
    public String getBirthday() {
        // Zero-padded with ASCII digits: year 1990, month 2, day 2 gives "1990-02-02".
        return String.format(Locale.US, "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
    }

    // type 1: year, month and day; otherwise year and month
    public String getBirthdayDisplay(int type) {
        if (type == 1) {
            // Numbers are printed unpadded, and the month as stored, which is 1-based.
            return String.format(Locale.JAPANESE, "%d\u5e74 %d\u6708 %d\u65e5", birthYear, birthMonth, birthDay);
        }
        return String.format(Locale.JAPANESE, "%d\u5e74 %d\u6708", birthYear, birthMonth);
    }

    /**
     * Every failing check's message, one per line, or "" when all pass. The city is checked only
     * when the form has a city spinner (citySpinnerId > 0).
     */
    public String getValidationMessage(int citySpinnerId) {
        List<String> messages = new ArrayList<>();
        messages.add(CommonValidate.validateNickname(name));
        messages.add(CommonValidate.validateGender(gender));
        messages.add(CommonValidate.validatePrefecture(prefectureCode));
        if (citySpinnerId > 0) {
            messages.add(CommonValidate.validateCity(prefectureCode, cityCode));
        }
        // An unpicked birthday is given as "", which no date format parses.
        String date = isBirthdayPicked() ? DateFormat.getDateInstance().format(
                new GregorianCalendar(birthYear, birthMonth - 1, birthDay).getTime()) : "";
        // validateBirthday receives the date as text in the device's default date format and
        // locale. It is built from a 0-based calendar month, hence the birthMonth - 1.
        messages.add(CommonValidate.validateBirthday(date));
        messages.add(CommonValidate.validateIntro(intro));

        // Checks that pass return "" or null, and StringUtils.isNotEmpty drops both. Two failures
        // give their two messages joined by one newline; no failures give "".
        List<String> failed = new ArrayList<>();
        for (String message : messages) {
            if (StringUtils.isNotEmpty(message)) failed.add(message);
        }
        return StringUtils.join(failed, "\n");
    }
}
