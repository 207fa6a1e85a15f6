/*
 * Stand-in for the PartyTrack SDK's Track (an ad-tracking service; no package serves it): the
 * members AdComm calls, which only log what they would report.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
    private static final String TAG = "PartyTrack";

    /** Starts tracking for the app id and key. */
    public static void a(Context context, int appId, String appKey) {
        Log.d(TAG, "start app " + appId);
    }

    /** Reports a payment. */
    public static void a(String itemName, int price, String currency, int count) {
        Log.d(TAG, "payment " + itemName + " " + price + " " + currency + " x" + count);
    }

    /** Reports an event by its id. */
    public static void a(int eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
