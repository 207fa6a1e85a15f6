/*
 * Drives the profile screen against the app's test server and against local HttpServers that serve
 * a fixed profile reply. `open` starts ProfileViewActivity for a uid and keeps the live activity
 * in a field, so `shows` and `text` always read the screen opened last. `confirm` presses an
 * action button, accepts its dialog and waits for the content to reappear. The profile's flags
 * decide which buttons are visible, and each confirmed action must both toggle its button pair and
 * send its own request path. The tests also cover reloading on resume and on the refresh menu, and
 * navigation away from the screen.
 */
package jp.normelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.appinstant.deai_chat_talk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest extends AppTestBase {
    /**
     * Replaced on every `open`, so helpers never look at an activity that has already finished.
     */
    private ProfileViewActivity activity;

    /**
     * Runs the activity through `setup()`, so it is created, started and resumed before returning.
     * The controller is handed back so a test can pause and resume that same activity later.
     */
    private ActivityController<ProfileViewActivity> open(String uid) {
        Intent intent = new Intent(app, ProfileViewActivity.class)
                .putExtra("TARGET_UID", uid).putExtra("REFERER", "Search");
        ActivityController<ProfileViewActivity> controller = Robolectric.buildActivity(ProfileViewActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The content view turning visible is the only signal of a finished load, so every check of
     * loaded values must come after this wait.
     */
    private void awaitLoaded() {
        TestSupport.await(() -> shows(R.id.profile_view_content));
    }

    /** Presses a button, confirms, and waits for the profile to come back. */
    private void confirm(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Runs pending main-thread work so the confirmation dialog exists before its positive
        // button is pressed.
        ShadowLooper.idleMainLooper();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitLoaded();
    }

    @Test
    public void profileShowsItsStateAndEachActionChangesIt() throws Exception {
        String[] me = user("view-me", "みるひと", "m", 13, "1985-01-01");
        String[] her = user("view-her", "はる", "f", 27, "1996-04-10");
        // The chat message from `me` is posted before signing in, which is why the profile later
        // shows an unread count of "1". Status 0 is the accepted reply.
        assertEquals(0, post("/App/Chat/" + her[0], "tu", me[1], "ms", "よろしく", "lt", "").getInt("status"));
        signInAs(me);

        ActivityController<ProfileViewActivity> controller = open(her[1]);
        awaitLoaded();
        assertEquals("はる", text(R.id.profile_view_nickname_text));
        // The user was made with prefecture 27, and the screen shows it as 大阪府.
        assertEquals("大阪府", text(R.id.profile_view_prefecture_text));
        assertTrue(text(R.id.profile_view_age_text).endsWith("歳"));
        assertEquals("よろしくお願いします", text(R.id.profile_view_intro_text));
        assertEquals(R.drawable.user_list_item_gender_f,
                shadowOf(((ImageView) activity.findViewById(R.id.profile_view_gender_image)).getDrawable()).getCreatedFromResId());
        assertEquals("1", text(R.id.profile_view_newmsg_text));
        // The photo loads separately from the profile text, so this waits for the progress image
        // to hide and the photo to show.
        TestSupport.await(() -> !shows(R.id.profile_view_progress_image) && shows(R.id.profile_view_photo_image));
        assertTrue(shows(R.id.profile_view_report_button) && shows(R.id.profile_view_block_button) && shows(R.id.profile_view_history_button));

        confirm(R.id.profile_view_report_button);
        assertTrue(shows(R.id.profile_view_unreport_button) && !shows(R.id.profile_view_report_button));
        // After a report, the unreport button is shown but disabled, so a report cannot be taken
        // back from this screen.
        assertFalse(activity.findViewById(R.id.profile_view_unreport_button).isEnabled());
        confirm(R.id.profile_view_block_button);
        assertTrue(shows(R.id.profile_view_unblock_button) && !shows(R.id.profile_view_block_button));
        confirm(R.id.profile_view_unblock_button);
        assertTrue(shows(R.id.profile_view_block_button) && !shows(R.id.profile_view_unblock_button));
        confirm(R.id.profile_view_history_button);
        assertTrue(shows(R.id.profile_view_history_non_button) && !shows(R.id.profile_view_history_button));
        // Confirming history also hides the unread-message count.
        assertFalse(shows(R.id.profile_view_newmsg_text));

        post("/App/MyProfile/" + her[0] + "/Update", "nickname", "はるか", "intro", "よろしくお願いします");
        // Changing the nickname on the server and then pausing and resuming must reload the
        // profile. The same is then checked through the refresh menu item.
        controller.pause().resume();
        TestSupport.await(() -> text(R.id.profile_view_nickname_text).equals("はるか"));
        post("/App/MyProfile/" + her[0] + "/Update", "nickname", "はるな", "intro", "よろしくお願いします");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        TestSupport.await(() -> text(R.id.profile_view_nickname_text).equals("はるな"));

        activity.findViewById(R.id.profile_view_chat_button).performClick();
        // The chat screen receives the same TARGET_UID and REFERER that the profile was opened
        // with.
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals(her[1], chat.getStringExtra("TARGET_UID"));
        assertEquals("Search", chat.getStringExtra("REFERER"));

        int[] navigation = {R.id.mainnavi_mypage_button, R.id.mainnavi_search_button, R.id.mainnavi_chat_button};
        Class<?>[] screens = {MainActivity.class, SearchActivity.class, ChatListActivity.class};
        for (int i = 0; i < navigation.length; i++) {
            // A fresh profile is opened on each pass, because the previous pass's navigation
            // finished the activity.
            open(her[1]);
            activity.findViewById(navigation[i]).performClick();
            Intent next = awaitStarted(screens[i].asSubclass(android.app.Activity.class));
            // Each navigation target must be started with exactly CLEAR_TOP and SINGLE_TOP set,
            // and the profile itself must finish.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void unknownUserShowsTheCloseDialogWhoseOkCloses() throws Exception {
        signInAs(user("view-lost", "まよう", "m", 13, "1985-01-01"));
        // No user exists with this uid, so the load ends in the closing dialog instead of the
        // content.
        open("999999");
        TestSupport.await(() -> TestSupport.dialogText().equals("このユーザーは存在しません"));
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Splices the given flags into a fixed profile reply for uid 5. It points `sph.server` at the
     * local port and sets the user key to "uk", which then shows up in each action path. The
     * caller must stop the returned server.
     */
    private HttpServer serveProfile(String flags) throws Exception {
        HttpServer fake = TestSupport.serve("{\"status\":0,\"data\":{\"uid\":5,\"nickname\":\"ご\",\"gender\":\"m\"," + flags + "}}");
        System.setProperty("sph.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        AppController.setUserKey("uk");
        open("5");
        awaitLoaded();
        return fake;
    }

    @Test
    public void buttonsFollowEachFlagAndEachConfirmationSendsItsAction() throws Exception {
        HttpServer fake = serveProfile("\"newmsg\":0,\"history\":0,\"report\":0,\"blocked\":0");
        assertFalse(shows(R.id.profile_view_newmsg_text));
        assertTrue(shows(R.id.profile_view_history_non_button) && !shows(R.id.profile_view_history_button));
        assertTrue(shows(R.id.profile_view_report_button) && !shows(R.id.profile_view_unreport_button));
        assertTrue(shows(R.id.profile_view_block_button) && !shows(R.id.profile_view_unblock_button));

        // Cleared here so the list holds only the four action requests, not the profile load that
        // came before.
        TestSupport.servedPaths.clear();
        int[] buttons = {R.id.profile_view_report_button, R.id.profile_view_block_button,
                R.id.profile_view_unblock_button, R.id.profile_view_history_button};
        // The order matters: the unblock button is visible only after the block action, so the
        // loop follows the state each confirmation leaves behind.
        for (int button : buttons) confirm(button);
        assertEquals(java.util.Arrays.asList("/App/ProfileView/uk/Report", "/App/ProfileView/uk/Block",
                "/App/ProfileView/uk/UnBlock", "/App/ProfileView/uk/History"), TestSupport.servedPaths);
        fake.stop(0);

        // Every flag is now set, so each pair must show its opposite button and the count must
        // read "3".
        fake = serveProfile("\"newmsg\":3,\"history\":1,\"report\":1,\"blocked\":1");
        assertEquals("3", text(R.id.profile_view_newmsg_text));
        assertTrue(shows(R.id.profile_view_history_button) && !shows(R.id.profile_view_history_non_button));
        assertTrue(shows(R.id.profile_view_unreport_button) && !shows(R.id.profile_view_report_button));
        assertTrue(shows(R.id.profile_view_unblock_button) && !shows(R.id.profile_view_block_button));
        fake.stop(0);
    }
}
