/*
 * Stand-in for the PartyTrack SDK's ReferrerReceiver (an ad-tracking service; no package serves
 * it): takes the install-referrer broadcast and only logs it.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PartyTrack", "referrer " + intent.getStringExtra("referrer"));
    }
}
