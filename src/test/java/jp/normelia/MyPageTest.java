/*
 * Robolectric tests that drive the main screen's navigation buttons and the profile edit screen
 * against the server behind post and signInAs. The first test builds MainActivity once and clicks
 * four buttons in turn, waiting each time for the screen paired with that button. The second test
 * loads a profile, fails validation twice, saves and checks the stored record, then cancels. It
 * ends with a screen destroyed while its save is still pending. The signed-in user and the
 * CommonParams limits must be set before an activity is built, because the screens read them while
 * they run.
 */
package jp.normelia;

import android.app.Activity;
import android.widget.EditText;

import jp.normelia.utils.CommonParams;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends AppTestBase {

    @Test
    public void myPageOpensEachScreen() throws Exception {
        signInAs(user("mypage-1", "まいぺーじ", "m", 13, "1990-01-01"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons[i] is paired with screens[i], so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.main_myprofile_button, R.id.main_search_button, R.id.main_chatlist_button, R.id.main_footmark_button};
        Class<?>[] screens = {MyProfileActivity.class, SearchActivity.class, ChatListActivity.class, FootmarkActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            awaitStarted(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void myProfileLoadsValidatesAndUpdates() throws Exception {
        String[] me = user("myprofile-1", "じろう", "m", 14, "1985-06-30");
        signInAs(me);
        // Sets nickname max 12 and intro min 5 before the screen is built; the expected messages
        // below repeat these numbers.
        CommonParams.setParams(new JSONObject("{\"nicknameMaxLength\":12,\"introMinLength\":5,\"introMaxLength\":300}"));
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        EditText nickname = activity.findViewById(R.id.my_profile_nickname_edit);
        EditText intro = activity.findViewById(R.id.my_profile_intro_edit);
        // The profile arrives asynchronously, so the test waits for the nickname before reading
        // the intro.
        TestSupport.await(() -> nickname.getText().toString().equals("じろう"));
        assertEquals("よろしくお願いします", intro.getText().toString());

        nickname.setText("");
        intro.setText("短い");
        activity.findViewById(R.id.my_profile_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // Both failures come back in one dialog joined by a newline: the empty nickname, then the
        // two-character intro under the minimum of 5.
        assertEquals(app.getString(R.string.check_nickname_empty) + "\n"
                + String.format(app.getString(R.string.check_intro_length_min), 5), TestSupport.dialogText());
        TestSupport.shownDialog().dismiss();

        // Thirteen characters is one over the limit of 12, and the intro passes its minimum, so
        // only the nickname message is expected.
        nickname.setText("1234567890123");
        intro.setText("ちょうど五文字");
        activity.findViewById(R.id.my_profile_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(app.getString(R.string.check_nickname_length_over), 12), TestSupport.dialogText());
        TestSupport.shownDialog().dismiss();
        // A failed check keeps the screen open.
        assertFalse(activity.isFinishing());

        nickname.setText("さぶろう");
        activity.findViewById(R.id.my_profile_ok_button).performClick();
        // The save goes to the server, so success shows up later as the activity finishing.
        TestSupport.await(activity::isFinishing);
        assertEquals(app.getString(R.string.my_profile_update_complete), ShadowToast.getTextOfLatestToast());
        // Reading the record back from the server proves the edit was stored and not just shown.
        JSONObject saved = post("/App/MyProfile/" + me[0] + "/get").getJSONObject("recs");
        assertEquals("さぶろう", saved.getString("nickname"));
        assertEquals("ちょうど五文字", saved.getString("intro"));

        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        again.findViewById(R.id.my_profile_cancel_button).performClick();
        // Cancel finishes at once, with no server round trip, so no wait is needed.
        assertTrue(again.isFinishing());

        // a screen left while its update is out lets the reply go
        ActivityController<MyProfileActivity> left = Robolectric.buildActivity(MyProfileActivity.class).setup();
        // Waits until the load fills the nickname, so the OK click submits valid data.
        TestSupport.await(() -> ((EditText) left.get().findViewById(R.id.my_profile_nickname_edit)).length() > 0);
        left.get().findViewById(R.id.my_profile_ok_button).performClick();
        // Destroys the screen before the update's reply can arrive.
        left.pause().stop().destroy();
        TestSupport.awaitReplies();
        ShadowLooper.idleMainLooper();
        // The single toast is the one from the earlier successful save, so the reply that reached
        // the destroyed screen added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
