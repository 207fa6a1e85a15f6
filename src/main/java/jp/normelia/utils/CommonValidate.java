/*
 * Checks profile form input. Each method returns an empty string when the value passes, and
 * otherwise the localized error message from the string resources, with the length limit filled in
 * where the message needs it. Limits are read from CommonParams at call time.
 */
package jp.normelia.utils;

import java.text.DateFormat;

import jp.normelia.AppController;

import net.appinstant.deai_chat_talk.R;

import org.apache.commons.lang.StringUtils;

// Validation
public class CommonValidate
{
    // prefecture check
    public static String validatePrefecture(int pref) {
        // Both bounds are inclusive, so 0 and 48 fail.
        if( pref >= 1 && pref <= 47 ) {
            return ""; // is OK.
        }
        return AppController.getInstance().getString(R.string.check_prefecture_empty);
    }

    // city check
    public static String validateCity(int pref, int city) {
        if( city == 0 ) {
            return AppController.getInstance().getString(R.string.check_city_empty);
        } else {
            // The thousands part of the city code must equal the prefecture. With pref 13, city
            // 13101 passes because 13101 / 1000 is 13, while 14101 is rejected.
            if(city / 1000 != pref) {
                return AppController.getInstance().getString(R.string.check_city_illegal);
            }
        }
        return ""; // is OK.
    }

    // nickname check
    public static String validateNickname(String name) {
        int maxLen = CommonParams.getNicknameMaxLength();
        // Expects a non-null name; null throws instead of returning a message.
        if( name.length() == 0 ) {
            return AppController.getInstance().getString(R.string.check_nickname_empty);
        } else if( name.length() > maxLen ) {
            return String.format(
                    AppController.getInstance().getString(R.string.check_nickname_length_over),
                    maxLen
            );
        }
        return ""; // is OK.
    }

    // gender check
    public static String validateGender(String gender) {
        if( StringUtils.isEmpty(gender) ) {
            return AppController.getInstance().getString(R.string.check_gender_empty);
        }
        return ""; // is OK.
    }

    // birthday check
    public static String validateBirthday(String date) {
        DateFormat df = DateFormat.getDateInstance();
        // Strict parsing rejects impossible dates such as the 31st of a 30-day month. The format
        // is the default locale's date style, and null or unparsable input also returns the
        // message.
        df.setLenient(false);
        try {
            df.parse(date);
        } catch (Exception e) {
            return AppController.getInstance().getString(R.string.check_birthday);
        }
        return ""; // is OK.
    }

    // intro
    public static String validateIntro(String intro) {
        int minLen = CommonParams.getIntroMinLength();
        int maxLen = CommonParams.getIntroMaxLength();
        int len = intro.length();
        // first
        String msg = "";
        // A minimum of 0 or less turns the lower bound off. When both checks fail, which needs
        // minLen above maxLen, the too-long message replaces the too-short one.
        if( minLen > 0 && len < minLen ) {
            msg = String.format(
                    AppController.getInstance().getString(R.string.check_intro_length_min),
                    minLen
            );
        }
        // second
        if( len > maxLen ) {
            msg = String.format(
                    AppController.getInstance().getString(R.string.check_intro_length_over),
                    maxLen
            );
        }
        return msg;
    }
}
