/*
 * Shows a user list of chat partners. onCreate makes the toolbar the action bar and places a
 * UserListFragment in the container, fed from a server path ending in AppController.getUserKey().
 * The fragment reports taps through onUserSelected, which opens the profile screen. The refresh
 * menu item and the chat navigation button both reload the same fragment through refreshChatList.
 */
package jp.normelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import jp.normelia.toolbox.UserListFragment;

import net.appinstant.deai_chat_talk.R;

public class ChatListActivity
    extends AppCompatActivity
    implements UserListFragment.OnUserSelectorListener {

    /**
     * The fragment calls this as its selection listener. The chosen uid goes out as TARGET_UID,
     * and REFERER marks the chat list as the caller.
     */
    @Override
    public void onUserSelected(String uid) {
        // プロフィール画面を開く
        Intent intent = new Intent(getApplicationContext(), ProfileViewActivity.class);
        intent.putExtra("TARGET_UID", uid);
        intent.putExtra("REFERER", "ChatList");
        startActivity(intent);
    }

    /**
     * Only closes this screen, returning to whatever activity lies below it in the back stack.
     */
    public void actionMyPage() {
        // ナビゲーションでMyPageが選ばれると、そのActivityを終わらせる
        finish();
    }

    public void actionSearch() {
        // Searchを開き、自分自身を終わる
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
        // Finishing after starting search keeps this list from staying behind search in the back
        // stack.
        finish();
    }

    public void actionChat() {
        // 既にチャット一覧にいるので、一覧を更新する
        refreshChatList();
    }

    public void refreshChatList() {
        // The fragment can be absent, for example before the transaction committed in onCreate has
        // run. In that case nothing is reloaded.
        UserListFragment fragment = (UserListFragment) getFragmentManager().findFragmentById(R.id.chatlistContainer);
        if (fragment != null) {
            fragment.loadData(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlist);
        // This must follow setContentView so the injector can find the navigation buttons and
        // attach their click handlers.
        ButterKnife.inject(this);

        // ActionBarを置き換え
        Toolbar toolbar = (Toolbar)findViewById(R.id.chatlistToolbar);
        setSupportActionBar(toolbar);

        // ActionBarにテキストを設定
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.page_title_chatlist);
            // アイコンはリソース名から動的に取得して設定
            int iconID = getResources().getIdentifier("ic_back", "drawable", getPackageName());
            if (iconID != 0) {
                actionBar.setHomeAsUpIndicator(iconID);
            }
            // タイトル用のアイコンを動的に設定
            int tabIconID = getResources().getIdentifier("title_icon_chat", "drawable", getPackageName());
            if (tabIconID != 0) {
                actionBar.setIcon(tabIconID);
            }
        }

        // 一覧画面を生成し、コンテナに差し込む
        String url = "https://appserver.example/App/ChatPartners/" + AppController.getUserKey();
        UserListFragment fragment = UserListFragment.newInstance(url, "ChatList");
        // replace rather than add, so that on recreation the fragment restored into the container
        // is swapped out instead of having a second one stacked on it.
        getFragmentManager().beginTransaction().replace(R.id.chatlistContainer, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the refresh and home items; any other id returns the superclass result.
        boolean fResult = true;
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                // 一覧データを更新
                refreshChatList();
                break;
            // home is the up arrow enabled in onCreate.
            case android.R.id.home:
                // アクティビティを終わらせる (＝参照元に戻る)
                finish();
                break;
            default:
                fResult = super.onOptionsItemSelected(item);
                break;
        }
        return fResult;
    }

}
