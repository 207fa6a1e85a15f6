/*
 * The MyPage screen: it sets the toolbar title, then wires four buttons, and each button starts
 * one screen through open. Nothing is passed between this screen and the ones it opens. The screen
 * keeps no state of its own.
 */
package jp.normelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.appinstant.deai_chat_talk.R;

/**
 * MyPage: reached after sign-in and profile setup; opens my profile, search, chat partners and
 * footmarks.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * All four button listeners use this helper. The intent carries only the target class, with no
     * extras or flags, and it is built on the application context rather than on this activity.
     */
    private void open(Class<?> activityClass) {
        startActivity(new Intent(getApplicationContext(), activityClass));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The toolbar has to be installed as the support action bar before getSupportActionBar
        // returns it. That is why the title is set only after setSupportActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(R.string.page_title_mypage);

        // Each click starts a new instance of the target activity on top of this one. This screen
        // stays underneath, so back returns here.
        findViewById(R.id.main_myprofile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyProfileActivity.class);
            }
        });
        findViewById(R.id.main_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SearchActivity.class);
            }
        });
        findViewById(R.id.main_chatlist_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ChatListActivity.class);
            }
        });
        findViewById(R.id.main_footmark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(FootmarkActivity.class);
            }
        });
    }
}
