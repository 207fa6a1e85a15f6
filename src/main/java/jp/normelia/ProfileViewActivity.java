/*
 * Hosts the profile view screen. onCreate sets up the toolbar, reads the target user and referer
 * from the launching intent, and places a ProfileViewFragment for them in the container. The
 * fragment calls back to open a chat or close the screen. The navigation buttons jump to the main
 * screens and finish this one, and the refresh menu item asks the fragment to reload.
 */
package jp.normelia;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

/**
 * プロフィール表示Activity
 */
public class ProfileViewActivity extends AppCompatActivity implements
        ProfileViewFragment.ProfileViewListener {

    /**
     * Both default to an empty string when the intent lacks the extra. They are forwarded
     * unchanged to the fragment and to ChatActivity.
     */
    private String targetUid;
    private String referer;

    @Override
    public void onChatClicked() {
        // The chat screen receives the same TARGET_UID and REFERER values this activity was
        // started with.
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.putExtra("TARGET_UID", targetUid);
        intent.putExtra("REFERER", referer);
        startActivity(intent);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    public void actionMyPage() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
        // screens above it, instead of stacking a new one. This activity then finishes; the search
        // and chat actions follow the same pattern.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void actionSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void actionChat() {
        Intent intent = new Intent(getApplicationContext(), ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_view_toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.page_title_profile_view); // 表題部
        // Optional drawables are looked up by name. getIdentifier returns 0 when one is absent,
        // and the toolbar then keeps its default up arrow or icon.
        int resId = getResources().getIdentifier("ic_back", "drawable", getPackageName());
        if (resId != 0) {
            actionBar.setHomeAsUpIndicator(resId);
        }
        resId = getResources().getIdentifier("title_icon_profile", "drawable", getPackageName());
        if (resId != 0) {
            actionBar.setIcon(resId);
        }

        Intent selfIntent = getIntent();

        if (selfIntent.hasExtra("TARGET_UID")) {
            targetUid = selfIntent.getStringExtra("TARGET_UID");
        } else {
            targetUid = "";
        }

        if (selfIntent.hasExtra("REFERER")) {
            referer = selfIntent.getStringExtra("REFERER");
        } else {
            referer = "";
        }

        FragmentManager fragmentManager = getFragmentManager();
        // replace swaps any fragment already in the container for a new one built from the user
        // key and the two extras.
        fragmentManager.beginTransaction().replace(R.id.profile_view_container,
                ProfileViewFragment.newInstance(AppController.getUserKey(), targetUid, referer)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            case R.id.menuRefresh:
                // Finds the fragment by container id. If none is attached, the item is still
                // reported as handled.
                final ProfileViewFragment fragment = (ProfileViewFragment) getFragmentManager().findFragmentById(R.id.profile_view_container);
                if (fragment != null) {
                    fragment.reload();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
