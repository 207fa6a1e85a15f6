/*
 * Checks under Robolectric that the package's launch intent names SplashScreenActivity and that
 * this activity, once created, started and resumed with that intent, shows exactly one visible
 * text, the app_name string.
 */
package jp.normelia;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import net.appinstant.deai_chat_talk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenStartTest extends AppTestBase {
    @Test
    public void launcherIntentStartsSplashWithItsLayout() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.appinstant.deai_chat_talk");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // visibleTexts skips views that are not VISIBLE and keeps child order, so any extra shown
        // label, or a hidden app name, changes the list and fails the test.
        assertEquals(Arrays.asList(activity.getString(R.string.app_name)), TestSupport.visibleTexts(content));
    }
}
