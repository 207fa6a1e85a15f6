package jp.normelia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in Robolectric, its host, against the server named by -Dsph.server,
 * with the device's Android ID from -Dandroid.id, and prints the screen that the sign-in reaches
 * and its visible texts. Run as the README says; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("android.id", "0123456789abcdef"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null || TestSupport.shownDialog() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = splash;
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            TestSupport.await(() -> true);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = TestSupport.shownDialog();
        if (dialog != null) {
            System.out.println("Dialog:");
            for (String text : TestSupport.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
    }
}
