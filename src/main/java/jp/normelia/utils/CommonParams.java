/*
 * Static limits shared by the whole process and read through the getters wherever a limit is
 * needed. setParams overwrites a value only when the JSON has its key, so a partial object leaves
 * the other values as they were. Nothing here resets them, so a value stays set until setParams
 * changes it again or the process ends.
 */
package jp.normelia.utils;

import org.json.JSONObject;

/**
 * Limits that the server may set. They hold these defaults until setParams takes the values that a
 * sign-in reply carries; a value the reply lacks keeps what it had.
 */
public class CommonParams
{
    private static int maxMessageLength = 500;
    private static int nicknameMaxLength = 10;
    private static int introMinLength = 0;
    private static int introMaxLength = 200;
    private static int imageMaxWidth = 640;
    private static int imageMaxSize = 640;
    private static int maxListCount = 100;
    private static String defaultCityHint = "市区町村";

    /**
     * optInt also accepts numeric text, so "800" gives 800. A value that is neither a number nor
     * numeric text keeps the old value.
     */
    public static void setParams(JSONObject json) {
        maxMessageLength = json.optInt("maxMessageLength", maxMessageLength);
        nicknameMaxLength = json.optInt("nicknameMaxLength", nicknameMaxLength);
        introMinLength = json.optInt("introMinLength", introMinLength);
        introMaxLength = json.optInt("introMaxLength", introMaxLength);
        imageMaxWidth = json.optInt("imageMaxWidth", imageMaxWidth);
        imageMaxSize = json.optInt("imageMaxSize", imageMaxSize);
        maxListCount = json.optInt("maxListCount", maxListCount);
        // The hint is read from the key cityHint, which differs from the field's name.
        defaultCityHint = json.optString("cityHint", defaultCityHint);
    }

    public static int getMaxMessageLength() {
        return maxMessageLength;
    }

    public static int getNicknameMaxLength() {
        return nicknameMaxLength;
    }

    public static int getIntroMinLength() {
        return introMinLength;
    }

    public static int getIntroMaxLength() {
        return introMaxLength;
    }

    public static int getImageMaxWidth() {
        return imageMaxWidth;
    }

    public static int getImageMaxSize() {
        return imageMaxSize;
    }

    public static int getMaxListCount() {
        return maxListCount;
    }

    public static String getDefaultCityHint() {
        return defaultCityHint;
    }
}
