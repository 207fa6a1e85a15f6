package jp.normelia.misc;

/**
 * Build settings that AppParam reads by field name (public static fields). A field that is not
 * declared gives the caller's default, so the tracking SDKs (PARTY_TRACK_APP_ID, ADJUST_TOKEN_APP),
 * NICKNAME_TAIL and NICKNAME_GENDER_COLOR are all off in this build.
 */
public class AppConst {
}
