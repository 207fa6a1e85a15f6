/*
 * Wraps PartyTrack and Adjust calls so that each runs only when AppParam finds that SDK's settings
 * in AppConst. PartyTrack counts as configured when its app id is positive, and Adjust when its
 * app token is non-empty. Single events also need their own token or flag and are skipped without
 * notice when it is absent. The init methods pass the configured ids to the SDKs, and the track
 * methods send individual events.
 */
package jp.normelia.utils;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import it.partytrack.sdk.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class AdComm
{
    // PartyTrack Client Beacon
    public static void initPartyTrack(Context c) {
        if( isPartyTrackEnabled() ) {
            Track.a(c, AppParam.getIntParam("PARTY_TRACK_APP_ID",0), AppParam.getStringParam("PARTY_TRACK_APP_KEY",""));
        }
    }

    /**
     * A JSONException from a missing "itemid" or "money" key goes to the caller; the JSON is read
     * only when PartyTrack is on and PARTY_TRACK_PAYMENT is true.
     */
    public static void trackPayment(JSONObject json) throws JSONException {
        if( isPartyTrackEnabled() ) {
            if( AppParam.getBooleanParam("PARTY_TRACK_PAYMENT",false) ) {
                Track.a(json.getString("itemid"), json.getInt("money"), "JPY", 1);
            }
        }
    }

    /**
     * A missing PARTY_TRACK_APP_ID falls back to 0, which counts as disabled, and so does any
     * negative id.
     */
    public static boolean isPartyTrackEnabled() {
        return (AppParam.getIntParam("PARTY_TRACK_APP_ID",0) > 0);
    }

    // adjust
    public static boolean isAdjustEnabled() {
        return ( AppParam.getStringParam("ADJUST_TOKEN_APP","").length() > 0 );
    }

    // initialize for adjust
    public static boolean initAdjust(Context c) {
        String token = AppParam.getStringParam("ADJUST_TOKEN_APP","");
        if( token.length() == 0 ) { return false; }
        String env = AppParam.getStringParam("ADJUST_ENVIRONMENT","");
        // Only the exact string "PRODUCTION" selects production; any other value, including the
        // empty default, selects sandbox.
        String adjustEnv = ( env.equals("PRODUCTION") ) ? "production" : "sandbox";
        Adjust.onCreate(new AdjustConfig(c, token, adjustEnv));
        return true;
    }

    // track 1st purchase
    public static void trackFirstIncome() {
        if( AdComm.isAdjustEnabled() ) {
            String tok = AppParam.getStringParam("ADJUST_TOKEN_INCOME_1ST","");
            if( tok.length() != 0 ) {
                // send msg
                Adjust.trackEvent(new AdjustEvent(tok));
            }
        }
    }

    // track profiles collection
    public static void trackProfiles() {
        // partytrack
        trackPartyProfile();

        // adjust
        trackAdjustProfile();
    }

    // partytrack profile
    private static void trackPartyProfile() {
        if( isPartyTrackEnabled() ) {
            int profTag = AppParam.getIntParam("PARTY_TRACK_PROFILE",0);
            if( profTag != 0 ) {
                Track.a(profTag);
            }
        }
    }

    // profile for adjust
    private static void trackAdjustProfile() {
        if( isAdjustEnabled() ) {
            String tok = AppParam.getStringParam("ADJUST_TOKEN_PROF","");
            if( tok.length() != 0 ) {
                Adjust.trackEvent(new AdjustEvent(tok));
            }
        }
    }
}
