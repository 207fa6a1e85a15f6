/*
 * Hosts the user search screen. onCreate sets up the toolbar and places a SearchFragment that
 * loads the ProfileList endpoint for the current user key. The bound search button and the toolbar
 * refresh item both reach refreshFragment, which asks that fragment to reload. Choosing a user in
 * the list opens ProfileViewActivity with the selected id and the referer Search.
 */
package jp.normelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import jp.normelia.toolbox.UserListFragment;

import net.appinstant.deai_chat_talk.R;

public class SearchActivity extends AppCompatActivity implements UserListFragment.OnUserSelectorListener{

    /**
     * Called through UserListFragment.OnUserSelectorListener when a list item is chosen. The id
     * and a fixed referer of Search are passed as extras.
     */
    @Override
    public void onUserSelected(String targetUid) {
        Intent intent = new Intent(getApplicationContext(), ProfileViewActivity.class);
        intent.putExtra("TARGET_UID", targetUid);
        intent.putExtra("REFERER", "Search");
        startActivity(intent);
    }

    /**
     * MyPage ボタンを押下したら呼ばれるメソッド.
     */
    public void finishActivity() {
        finish();
    }

    /**
     * 検索 ボタンを押下したら呼ばれるメソッド.
     */
    public void refreshSearch() {
        refreshFragment();
    }

    /**
     * Chat ボタンを押下したら呼ばれるメソッド.
     */
    public void openChatList() {
        Intent intent = new Intent(getApplicationContext(), ChatListActivity.class);
        startActivity(intent);
        // The activity finishes after starting the chat list, so back from the chat list does not
        // return to this search screen.
        finish();
    }
    public void refreshFragment() {
        SearchFragment fragment = (SearchFragment)getFragmentManager().findFragmentById(R.id.searchContainer);
        // The fragment added in onCreate is committed asynchronously and may not be found yet, in
        // which case the refresh does nothing.
        if(fragment != null) {
            fragment.reloadList();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.inject(this);
        /*
         * ツールバー
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.searchToolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.page_title_search);
        // Looked up by name so the back and title icons are optional; getIdentifier returns 0 when
        // a drawable is absent, and the default stays.
        int homeButtonBackground = getResources().getIdentifier(
                "ic_back", "drawable",getPackageName());
        if(homeButtonBackground != 0) {
            actionBar.setHomeAsUpIndicator(homeButtonBackground);
        }
        int actionBarIconId = getResources().getIdentifier(
                "title_icon_search", "drawable", getPackageName());
        if(actionBarIconId != 0) {
            actionBar.setIcon(actionBarIconId);
        }

        // Fragment追加
        String dataUrl = "https://app-server.example/App/ProfileList/" + AppController.getUserKey();
        String referer = "Search";
        // replace leaves exactly one SearchFragment in searchContainer, built with the ProfileList
        // URL for the current user key.
        getFragmentManager().beginTransaction()
                .replace(R.id.searchContainer, SearchFragment.newInstance(dataUrl, referer))
                .commit();

        // Logs the screen width in density-independent units: 1080 pixels at density 3.0 logs
        // 360.0.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.v("SPC","WIDTH="+dm.widthPixels/dm.density);

        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        d.getMetrics(outMetrics);
        Log.v("SPC","Xdpi = " + outMetrics.xdpi);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }

    /**
     * Home closes the screen and Refresh reloads the list; any other item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            case R.id.menuRefresh:
                refreshFragment();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
