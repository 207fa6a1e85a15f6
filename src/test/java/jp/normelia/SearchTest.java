/*
 * Exercises the search screen against 25 users placed in prefecture 46, with paging limited by
 * `maxListCount` from CommonParams. It also covers the condition dialog, the list/grid style
 * toggle, and navigation away from the screen. `makeUsersAndSignIn` signs in a fresh user before
 * each test and saves prefecture 46 as the search condition, so the first page holds 20 of those
 * users and scrolling adds the rest. Separate tests check the default and saved condition params,
 * and the paging rule of EndlessRecyclerOnScrollListener driven by a stubbed layout manager.
 */
package jp.normelia;

import android.app.DialogFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import jp.normelia.toolbox.EndlessRecyclerOnScrollListener;
import jp.normelia.toolbox.SearchConditionData;
import jp.normelia.utils.CommonParams;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {
    // 25 users in 鹿児島県 (46), one in five female; no other test puts users there.
    private static boolean usersMade;
    private SearchActivity activity;
    private RecyclerView list;

    @Before
    public void makeUsersAndSignIn() throws Exception {
        if (!usersMade) {
            // Users whose index is 0, 5, 10, 15 or 20 are female, so 5 of the 25, which the gender
            // filter later expects. Birth years run from 1970 to 1994.
            for (int i = 0; i < 25; i++) user("search-" + i, "さがし" + i, i % 5 == 0 ? "f" : "m", 46, (1970 + i) + "-01-01");
            usersMade = true;
        }
        // The nanoTime suffix gives each test a new signed-in user.
        signInAs(user("search-me-" + System.nanoTime(), "さがすひと", "m", 13, "1980-01-01"));
        // A limit of 100 keeps the cap out of the way, so all 25 results can load.
        CommonParams.setParams(new JSONObject("{\"maxListCount\":100}"));
        SearchConditionData conditions = new SearchConditionData(app);
        conditions.setPrefecture("46");
        conditions.saveConditions();
    }

    private void openSearch() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerViewUserlist);
        // The first page holds 20 rows, so the screen counts as open once 20 are shown.
        awaitCount(20);
    }

    private void awaitCount(int count) {
        TestSupport.await(() -> list.getAdapter().getItemCount() == count);
    }

    private void scrollToEnd() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The condition is always true; this wait is used for the time it gives the load started
        // by the scroll, not for a check.
        TestSupport.await(() -> true);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchPagesFiltersSwitchesStyleAndOpensProfiles() throws Exception {
        openSearch();
        scrollToEnd();
        // The first scroll loads the last 5 users. A second scroll adds nothing, because no
        // results remain.
        awaitCount(25);
        scrollToEnd();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("鹿児島県", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_prefecture_text)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        // Refreshing drops back to the first page of 20. Pressing the search navigation button on
        // this screen does the same.
        awaitCount(20);
        scrollToEnd();
        awaitCount(25);
        click(R.id.mainnavi_search_button);
        awaitCount(20);

        View row = list.getChildAt(0);
        String uid = ((TextView) row.findViewById(R.id.list_item_uid_text)).getText().toString();
        TestSupport.tap(list, row);
        android.content.Intent profile = awaitStarted(ProfileViewActivity.class);
        assertEquals(uid, profile.getStringExtra("TARGET_UID"));
        assertEquals("Search", profile.getStringExtra("REFERER"));

        click(R.id.search_condition_button);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CONDITION_DIALOG");
        // The spinner position equals the saved prefecture value 46.
        assertEquals(46, ((Spinner) dialog.getDialog().findViewById(R.id.condition_prefecture_spinner)).getSelectedItemPosition());
        dialog.getDialog().findViewById(R.id.condition_gender_f).performClick();
        dialog.getDialog().findViewById(R.id.condition_submit_button).performClick();
        // Choosing female and submitting leaves the 5 female users, and the choice is saved into
        // the conditions.
        awaitCount(5);
        assertEquals("f", new SearchConditionData(app).getGender());

        click(R.id.change_style_button);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The toggle stores layout type 1, and a newly built SearchActivity reads it back as a
        // grid.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("SearchLayoutType", 0));
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(((RecyclerView) activity.findViewById(R.id.recyclerViewUserlist)).getLayoutManager() instanceof GridLayoutManager);

        click(R.id.mainnavi_chat_button);
        awaitStarted(ChatListActivity.class);
        assertTrue(activity.isFinishing());
        // A new activity is needed because the chat navigation finished the previous one.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        click(R.id.mainnavi_mypage_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listStopsGrowingAtTheMaxCount() throws Exception {
        CommonParams.setParams(new JSONObject("{\"maxListCount\":20}"));
        openSearch();
        scrollToEnd();
        scrollToEnd();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void conditionParamsComeFromDefaultsOrSavedValues() {
        // With preferences cleared, each param falls back to its default: empty gender, prefecture
        // "0", ages 18 to 99, and sort "login".
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Map<String, String> params = new SearchConditionData(app).getSearchParams();
        assertEquals("", params.get("gender"));
        assertEquals("0", params.get("prefecture"));
        assertEquals("18", params.get("age_s"));
        assertEquals("99", params.get("age_e"));
        assertEquals("login", params.get("sort"));

        SearchConditionData saved = new SearchConditionData(app);
        saved.setGender("m");
        saved.setAgeS("30");
        // Order "2" becomes sort "age". The age end was never set, so it keeps its default of 99.
        saved.setOrder("2");
        saved.saveConditions();
        params = new SearchConditionData(app).getSearchParams();
        assertEquals("m", params.get("gender"));
        assertEquals("30", params.get("age_s"));
        assertEquals("99", params.get("age_e"));
        assertEquals("age", params.get("sort"));
    }

    @Test
    public void endlessListenerFiresOncePerEndReached() {
        // One-element arrays let the anonymous overrides below read values the test changes
        // between scrolls.
        int[] total = {20};
        int[] first = {0};
        int[] pages = {0};
        LinearLayoutManager manager = new LinearLayoutManager(app) {
            @Override public int getItemCount() { return total[0]; }
            @Override public int findFirstVisibleItemPosition() { return first[0]; }
        };
        RecyclerView view = new RecyclerView(app) {
            // Five children stand for the visible item count in the listener's end check.
            @Override public int getChildCount() { return 5; }
        };
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override public void onLoadMore(int page) { pages[0] = page; }
        };
        // At first position 0 with 5 visible out of 20, the end has not been reached, so no page
        // is requested.
        listener.onScrolled(view, 0, 10);
        assertEquals(0, pages[0]);
        first[0] = 10;
        listener.onScrolled(view, 0, 10);
        listener.onScrolled(view, 0, 10);
        // Near the end of 20 items, the two scrolls leave page 2, a single load, because the total
        // has not grown.
        assertEquals(2, pages[0]);
        total[0] = 40;
        listener.onScrolled(view, 0, 10);
        // The total has grown to 40 but position 10 is far from its end, so no new load starts.
        assertEquals(2, pages[0]);
        first[0] = 30;
        listener.onScrolled(view, 0, 10);
        assertEquals(3, pages[0]);
        listener.reset();
        total[0] = 20;
        first[0] = 15;
        listener.onScrolled(view, 0, 10);
        // After `reset`, scrolling near the end of 20 items asks for page 2 again, so page
        // counting starts over.
        assertEquals(2, pages[0]);
    }
}
