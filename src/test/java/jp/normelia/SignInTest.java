/*
 * Tests how the splash screen picks an identity and signs in. A code saved from an earlier sign-in
 * wins over the Android ID. A fresh device signs up with its encrypted Android ID. A user key left
 * without a saved code takes the SIM path, which first needs the phone-state permission. `launch`
 * sets the Android ID and starts the splash from the launcher intent. Server replies without a
 * usable status end in message dialogs. The last test checks that SpCode returns a stored code
 * only while it still decodes.
 */
package jp.normelia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import jp.normelia.common.firebase.RegistrationIntentService;
import jp.normelia.utils.SpCode;

import net.appinstant.deai_chat_talk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /**
     * The Android ID is written before the activity is built, so sign-in reads this value.
     */
    private SplashScreenActivity launch(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    private void awaitDialog(int messageId) {
        // Matches by containment, so a dialog may add text around the resource string.
        TestSupport.await(() -> TestSupport.dialogText().contains(app.getString(messageId)));
    }

    @Test
    public void newDeviceSignsUpAndItsSavedIdSignsInToMyPage() throws Exception {
        // Stored before launch, so sign-in sends it encrypted as the fourth field.
        AppController.putPrefString("AndroidAdID", "ad-123");
        launch("android-id-1");
        awaitStarted(ProfileSetActivity.class);

        SpCode spCode = new SpCode();
        String key = AppController.getUserKey();
        String[] sent = server.signInOf(key);
        // Sign-up saves the encrypted Android ID, and that stored code is also the first field
        // sent.
        assertEquals(spCode.encrypt("android-id-1"), spCode.getStoredData());
        assertEquals(spCode.getStoredData(), sent[0]);
        assertEquals("1", sent[1]);
        assertEquals("1.0", sent[2]);
        assertEquals(spCode.encrypt("ad-123"), sent[3]);

        // Sign-in starts RegistrationIntentService; the test runs it by hand and waits until the
        // server holds this device's token under the key.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        TestSupport.await(() -> FirebaseInstanceId.getInstance().getToken().equals(server.tokenOf(key)));

        int uid = AppController.getMemberId();
        // The profile is filled in with a direct post, so the next start goes to MainActivity
        // instead of ProfileSetActivity.
        post("/App/MyProfile/" + key + "/set", "nickname", "はなこ", "gender", "f", "birthday", "1995-02-03",
                "prefecture", "1", "city", "1001", "intro", "はじめまして", "code", "");
        // The next start signs in with the saved id, whatever the Android ID says now.
        launch("android-id-2");
        awaitStarted(MainActivity.class);
        assertEquals(uid, AppController.getMemberId());
    }

    @Test
    public void otherStatusShowsItsMessageAndNoStatusTheJsonError() throws Exception {
        // A reply with a status of 7 makes the splash show the reply's own message in a dialog.
        HttpServer fake = TestSupport.serve("{\"status\":7,\"message\":\"ただいまメンテナンス中\"}");
        System.setProperty("sph.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        SplashScreenActivity splash = launch("android-id-3");
        TestSupport.await(() -> TestSupport.dialogText().contains("ただいまメンテナンス中"));
        fake.stop(0);

        // This reply has no status, so it ends in the JSON error dialog and no activity is
        // started.
        fake = TestSupport.serve("{\"userKey\":\"k\"}");
        System.setProperty("sph.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        launch("android-id-3");
        awaitDialog(R.string.http_json_error);
        fake.stop(0);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Back asks before closing; yes closes.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitDialog(R.string.dialog_confirm_close);
        // The negative button is the one that finishes the splash.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void userKeyWithoutSavedIdTakesTheSimPath() throws Exception {
        // A user key with no saved code sends sign-in down the SIM path, which first asks for
        // READ_PHONE_STATE.
        AppController.setUserKey("key-of-an-earlier-sign-in");
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};

        SplashScreenActivity splash = launch("android-id-4");
        assertEquals(permissions[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Drops intents recorded so far, so later checks see only what follows the permission
        // result.
        shadowOf(app).clearNextStartedActivities();
        // A denial delivered with request code 2 leads to the refused dialog.
        splash.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        awaitDialog(R.string.read_phone_stat_refused);

        shadowOf(app).grantPermissions(permissions);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        launch("android-id-4");
        awaitDialog(R.string.sim_absent);

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        launch("android-id-4");
        // With the SIM ready but no serial number set, the empty-id dialog appears.
        awaitDialog(R.string.sim_empty_cid);

        telephony.setSimSerialNumber("8981100000000000001");
        launch("android-id-4");
        awaitStarted(ProfileSetActivity.class);
        SpCode spCode = new SpCode();
        assertEquals(spCode.encrypt("8981100000000000001"), server.signInOf(AppController.getUserKey())[0]);
        // On the SIM path the encrypted serial is sent, but no code is saved.
        assertNull(spCode.getStoredData());
    }

    @Test
    public void storedCodeIsReturnedOnlyWhileItDecodes() {
        SpCode spCode = new SpCode();
        String code = spCode.encrypt("device");
        spCode.saveData(code);
        assertEquals(code, spCode.getStoredData());

        char last = code.charAt(code.length() - 1);
        // The last character is swapped to A, or to B if it was already A, so the saved code
        // differs by exactly one character.
        spCode.saveData(code.substring(0, code.length() - 1) + (last == 'A' ? 'B' : 'A'));
        assertNull(spCode.getStoredData());
    }
}
