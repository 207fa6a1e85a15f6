/*
 * Covers the app's background entry points: a push message turned into a notification, refreshed
 * or registered tokens sent to the server, the install-referrer broadcast and the error report.
 * Each test builds the service or sends the broadcast directly. Because replies arrive
 * asynchronously, each test checks results only after waiting on shared preferences, the looper or
 * the recorded server state.
 */
package jp.normelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import jp.normelia.common.firebase.MyFirebaseInstanceIDService;
import jp.normelia.common.firebase.MyFirebaseMessagingService;
import jp.normelia.common.firebase.RegistrationIntentService;
import jp.normelia.utils.AdBroadCastReceiver;
import jp.normelia.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndReportTest extends AppTestBase {

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplash() {
        // With Sound off, the expected defaults below are lights and vibrate, without
        // DEFAULT_SOUND.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Sound", false).commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "新しいメッセージが届きました")));

        // The notification is looked up under id 0.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("メッセージ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しいメッセージが届きました", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, notification.defaults);
        // The saved intent of the PendingIntent shows what tapping the notification starts.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opens.getFlags());
    }

    @Test
    public void refreshedTokenIsSentAndMarkedSentOnlyWhenTheServerAnswered() throws Exception {
        String[] me = user("push-token", "とーくん", "m", 13, "1990-01-01");
        signInAs(me);
        // Port 9 gives a connection error (the same address yields ERROR_CONNECT in
        // SphRequestTest), so the refresh cannot reach the server.
        System.setProperty("sph.server", "http://127.0.0.1:9");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Idles the main looper twenty times at 50 ms, about one second, so a late reply would
        // have had time to set the flag before it is checked.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));

        System.setProperty("sph.server", server.url());
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        TestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        // The server must store, under this user's key, the same token the Firebase instance
        // reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.tokenOf(me[0]));

        // the sign-in's registration too: a token the server turns down is marked not sent
        AppController.setUserKey("no-such-user");
        // `handleIntent` runs the registration synchronously. The reply is then awaited and the
        // looper idled so its callback writes the flag.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        TestSupport.awaitReplies();
        ShadowLooper.idleMainLooper();
        // The default is true here, so the assertion passes only if the flag was explicitly
        // written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", true));
    }

    @Test
    public void installReferrerReachesNoTrackerWhileAppConstEnablesNone() {
        // Clears earlier output so only logs from this broadcast are checked.
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.android.vending.INSTALL_REFERRER"))
                .stream().anyMatch(receiver -> receiver instanceof AdBroadCastReceiver));
        // The receiver is registered and receives the broadcast, yet nothing is logged under
        // PartyTrack and no service is started.
        assertTrue(ShadowLog.getLogsForTag("PartyTrack").isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void errorReportReachesTheServerWithTheUserKey() throws Exception {
        signInAs(user("reporter", "ほうこく", "f", 13, "1990-01-01"));
        CommonUtil.sendErrorReport("画面でエラーが起きました");
        TestSupport.await(() -> !server.errorReports().isEmpty());
        // Only the newest report is compared, because other tests may have left earlier reports on
        // the server.
        assertArrayEquals(new String[]{AppController.getUserKey(), "画面でエラーが起きました"},
                server.errorReports().get(server.errorReports().size() - 1));
    }
}
