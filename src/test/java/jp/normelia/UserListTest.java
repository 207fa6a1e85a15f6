/*
 * Drives the chat-partner and footmark list screens against replies set up through user, post and
 * signInAs, and checks the rows shown, refreshing, tapping into a profile and the bottom
 * navigation. It also checks the toasts for an empty list and for an unknown user key. The last
 * two tests use UserListData and UserListAdapter directly, with no activity or server. They cover
 * default and partly parsed row data, view types per list mode, and which parts of a bound row are
 * shown.
 */
package jp.normelia;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.normelia.toolbox.UserListAdapter;
import jp.normelia.toolbox.UserListData;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserListTest extends AppTestBase {

    /**
     * Waits for the adapter count first and then for the child count, because the adapter can hold
     * the new rows before the RecyclerView has laid them out. Callers use getChildAt, which needs
     * the children to be attached.
     */
    private RecyclerView awaitList(android.app.Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewUserlist);
        TestSupport.await(() -> list.getAdapter().getItemCount() == count);
        TestSupport.await(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * A hidden TextView reads as "", so assertions compare what a user sees; a GONE unread counter
     * gives "" even if it holds a number.
     */
    private String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Index 0 of a user goes into the request path and index 1 is sent as tu. The footmark test
     * compares index 1 with TARGET_UID, so index 1 holds the uid.
     */
    private void writes(String[] from, String[] to, String message) throws Exception {
        assertEquals(0, post("/App/Chat/" + from[0], "tu", to[1], "ms", message, "lt", "").getInt("status"));
    }

    @Test
    public void chatPartnersListRefreshOpenAndNavigate() throws Exception {
        String[] me = user("partners-me", "わたし", "f", 2, "1992-03-03");
        String[] ken = user("partners-ken", "けん", "m", 3, "1990-04-04");
        writes(ken, me, "こんにちは");
        writes(ken, me, "元気？");
        signInAs(me);
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = awaitList(activity, 1);
        assertEquals("けん", text(list.getChildAt(0), R.id.list_item_nickname_text));
        // Two messages from the same sender give one row whose unread count reads "2".
        assertEquals("2", text(list.getChildAt(0), R.id.list_item_newmsg_text));

        writes(user("partners-aki", "あき", "m", 4, "1991-05-05"), me, "はじめまして");
        // Each new sender adds one row, but only after a reload: the refresh menu item gives 2
        // rows, and the chat button pressed on this same screen gives 3.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        list = awaitList(activity, 2);
        writes(user("partners-yu", "ゆう", "m", 5, "1993-06-06"), me, "やあ");
        activity.findViewById(R.id.mainnavi_chat_button).performClick();
        list = awaitList(activity, 3);

        View row = list.getChildAt(0);
        TestSupport.tap(list, row);
        Intent profile = awaitStarted(ProfileViewActivity.class);
        // The uid is read straight from the TextView, not through text(), so the value is compared
        // even if that view is not shown.
        assertEquals(((TextView) row.findViewById(R.id.list_item_uid_text)).getText().toString(), profile.getStringExtra("TARGET_UID"));
        assertEquals("ChatList", profile.getStringExtra("REFERER"));

        activity.findViewById(R.id.mainnavi_search_button).performClick();
        awaitStarted(SearchActivity.class);
        // Leaving through the search or mypage button finishes the list activity. For mypage, only
        // the finish is checked, not which screen starts.
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        activity.findViewById(R.id.mainnavi_mypage_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void footmarksListVisitorsOpenAndNavigate() throws Exception {
        String[] me = user("footmark-me", "みられる", "f", 6, "1994-07-07");
        String[] visitor = user("footmark-visitor", "みにきた", "m", 7, "1989-08-08");
        // Viewing my profile as the visitor, with tui set to my uid, is what gives the single row
        // that the footmark list then shows.
        post("/App/ProfileView/" + visitor[0], "tui", me[1], "referer", "Search");
        signInAs(me);
        FootmarkActivity activity = Robolectric.buildActivity(FootmarkActivity.class).setup().get();
        RecyclerView list = awaitList(activity, 1);
        View row = list.getChildAt(0);
        assertEquals("みにきた", text(row, R.id.list_item_nickname_text));
        // Checks the visit time only by its MM/dd HH:mm shape, so the test does not depend on the
        // clock or time zone.
        assertTrue(text(row, R.id.list_item_foottime_text).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        TestSupport.tap(list, row);
        Intent profile = awaitStarted(ProfileViewActivity.class);
        assertEquals(visitor[1], profile.getStringExtra("TARGET_UID"));
        assertEquals("FootMark", profile.getStringExtra("REFERER"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        // After a refresh the list still has one row, so the earlier visit is not listed twice.
        awaitList(activity, 1);
        activity.findViewById(R.id.mainnavi_chat_button).performClick();
        awaitStarted(ChatListActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListShowsNotFoundAndAServerErrorItsMessage() throws Exception {
        signInAs(user("lonely", "ひとり", "m", 8, "1980-09-09"));
        Robolectric.buildActivity(ChatListActivity.class).setup();
        // A user with no chat partners gets the notfound string as a toast instead of a list.
        TestSupport.await(() -> app.getString(R.string.notfound).equals(ShadowToast.getTextOfLatestToast()));

        // Swapping in an unknown key makes the footmark request fail. The toast must show the
        // fixed message text, not the notfound string.
        AppController.setUserKey("no-such-user");
        Robolectric.buildActivity(FootmarkActivity.class).setup();
        TestSupport.await(() -> "ユーザーが見つかりません".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userDataTakesDefaultsAndStopsAtAWrongTypedField() throws Exception {
        UserListData empty = new UserListData();
        empty.fromJson(new JSONObject());
        assertEquals(0, empty.getUid());
        assertEquals("", empty.getNickname());
        assertEquals("", empty.getFoottime());
        assertEquals(0, empty.getNewmsg());
        assertEquals(0, empty.getHistory());

        UserListData broken = new UserListData();
        // newflag holds a string here, not a number. uid and nickname still parse, but newmsg and
        // report stay 0 although the JSON sets them, and foottime stays null. The empty object
        // gave "" for foottime, so reading stops at the wrong-typed field and leaves every later
        // field unset.
        broken.fromJson(new JSONObject("{\"uid\":5,\"nickname\":\"なな\",\"newflag\":\"new\",\"newmsg\":3,\"report\":1}"));
        assertEquals(5, broken.getUid());
        assertEquals("なな", broken.getNickname());
        assertEquals(0, broken.getNewmsg());
        assertEquals(0, broken.getReport());
        assertNull(broken.getFoottime());
    }

    private UserListData row(String json) throws Exception {
        UserListData data = new UserListData();
        data.fromJson(new JSONObject(json));
        return data;
    }

    private View bound(UserListAdapter adapter, int position) {
        // Builds and binds one row outside any RecyclerView, with a new FrameLayout as parent,
        // using the view type for that position so the matching layout is inflated.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.onBindViewHolder((UserListAdapter.ViewHolder) holder, position);
        return holder.itemView;
    }

    @Test
    public void adapterRowKinds() throws Exception {
        ArrayList<UserListData> users = new ArrayList<>();
        users.add(row("{\"uid\":1,\"nickname\":\"いち\",\"gender\":\"m\",\"newflag\":1,\"newmsg\":2}"));
        users.add(row("{\"uid\":2,\"nickname\":\"に\",\"gender\":\"f\",\"newflag\":1,\"newmsg\":4,\"blocked\":1}"));
        users.add(row("{\"uid\":0}"));
        // Mode 0 gives type 0 for an ordinary row and mode 1 gives type 1. A row with uid 0 gives
        // type 2 in both modes.
        UserListAdapter adapter = new UserListAdapter(app, users, 0);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(2));
        adapter.setListMode(1);
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(2));

        View plain = bound(adapter, 0);
        assertEquals("いち", text(plain, R.id.list_item_nickname_text));
        assertEquals("2", text(plain, R.id.list_item_newmsg_text));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.list_item_newflag_image).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.list_item_blocked_image).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.list_item_foottime_text).getVisibility());

        View blocked = bound(adapter, 1);
        // With blocked set, the new-mark and unread counter are hidden even though this row has
        // newflag 1 and newmsg 4.
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.list_item_blocked_image).getVisibility());
        assertEquals(View.GONE, blocked.findViewById(R.id.list_item_newflag_image).getVisibility());
        assertEquals(View.GONE, blocked.findViewById(R.id.list_item_newmsg_text).getVisibility());

        View foot = bound(adapter, 2);
        // The type-2 layout has no nickname view at all, so findViewById returns null.
        assertNull(foot.findViewById(R.id.list_item_nickname_text));
        // Runs whatever the bindings posted to the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
