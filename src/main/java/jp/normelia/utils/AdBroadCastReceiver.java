/*
 * Hands each received intent to fresh referrer receivers, chosen by which tracking SDKs AdComm
 * finds configured.
 */
package jp.normelia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import it.partytrack.sdk.ReferrerReceiver;

// forwards the install referrer to the tracking SDKs
public class AdBroadCastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        // receive referrer info
        if( AdComm.isPartyTrackEnabled() ) {
            (new ReferrerReceiver()).onReceive(context, intent);
        }
        // The Adjust setting alone gates both the Adjust receiver and the campaign receiver;
        // PartyTrack is checked separately, so either set, both or neither may run.
        if( AdComm.isAdjustEnabled() ) {
            (new AdjustReferrerReceiver()).onReceive(context, intent);
            (new CampaignTrackingReceiver()).onReceive(context, intent);
        }
    }
}
