/*
 * Shows users fetched from dataUrl in a RecyclerView. onCreateView wires the adapter to the shared
 * users list and a tap listener, then starts a refreshing load. loadData shows a dialog, posts
 * parameters from createRequestParams through SphRequest, and appends the parsed data.recs rows
 * before notifying the adapter. Subclasses adjust a load through createRequestParams,
 * onDataReceived and isLoadingLocked. The host activity must implement OnUserSelectorListener, and
 * a tap hands it the row's uid text.
 */
package jp.normelia.toolbox;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.utils.CommonUtil;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListFragment extends Fragment {
    protected String dataUrl;
    /**
     * Read from the arguments in onCreate, but not used elsewhere in this class.
     */
    protected String referer;
    protected RecyclerView recyclerView;
    protected UserListAdapter adapter;
    /**
     * The adapter holds this same instance, and loadData mutates it in place before notifying, so
     * assigning a new list here would detach it from the adapter.
     */
    protected ArrayList<UserListData> users = new ArrayList<>();
    protected OnUserSelectorListener listener;
    protected Activity activity;

    public interface OnUserSelectorListener {
        void onUserSelected(String uid);
    }

    /**
     * Values go into the arguments Bundle and are read back in onCreate, because the framework
     * keeps arguments when it recreates the fragment.
     */
    public static UserListFragment newInstance(String dataUrl, String referer) {
        UserListFragment fragment = new UserListFragment();

        Bundle args = new Bundle();
        args.putString("dataUrl", dataUrl);
        args.putString("referer", referer);
        fragment.setArguments(args);
        return fragment;
    }

    public class UserSelector implements UserListItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // The uid comes from the tapped row's uid TextView rather than from the position; a
            // row without that view produces no callback.
            if (view.findViewById(R.id.list_item_uid_text) != null) {
                String uid = String.valueOf(((TextView) view.findViewById(R.id.list_item_uid_text)).getText());
                if (listener != null) {
                    listener.onUserSelected(uid);
                }
            }
        }
    }

    /**
     * Called once per load, after the refresh clear or the lock check, with the same flag loadData
     * received.
     */
    protected Map<String, String> createRequestParams(boolean isRefresh) {
        // デフォルトでは空の Map を返す.
        return new HashMap<>();
    }

    /**
     * Runs before "recs" is read, so it sees the data object even when that array is missing or
     * empty.
     */
    protected void onDataReceived(JSONObject data) {
        // なにもする必要は無い（override用）.
    }

    /**
     * loadData consults this only for non-refresh loads; returning true ends the load before any
     * request is made.
     */
    protected boolean isLoadingLocked() {
        // デフォルトではロックはかからない.
        return false;
    }

    /**
     * A refresh clears the list and scrolls it to the top after the response. Otherwise rows are
     * appended unless isLoadingLocked, which is checked only in that case. The dialog is dismissed
     * on every path.
     */
    public void loadData(boolean isRefresh) {
        // プログレス表示.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("Loading...");
        progress.show();

        if (isRefresh) {
            // 一覧リストを最新にする場合は配列を強制クリアする.
            users.clear();
        } else {
            // 状態をチェックする.
            if (isLoadingLocked()) {
                progress.dismiss();
                return;
            }
        }

        Map<String, String> params = createRequestParams(isRefresh);

        SphRequest.create(activity, dataUrl, params, new SphListenerEx() {
            @Override
            public void onStatusOk(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    onDataReceived(data);
                    // A missing "recs" throws into the catch below. The list then holds only what
                    // it had, which is nothing after a refresh.
                    JSONArray recs = data.getJSONArray("recs");
                    int max = recs.length();
                    if (max == 0) {
                        // 一件も取得できなければ notfound メッセージを表示.
                        CommonUtil.showToast(activity.getApplicationContext(), R.string.notfound);
                    } else {
                        // If reading one element throws, the loop stops there; rows already added
                        // stay in the list.
                        for (int i = 0; i < max; i++) {
                            // ユーザーデータ追加.
                            UserListData user = new UserListData();
                            // json 解析.
                            user.fromJson(recs.getJSONObject(i));
                            // リストに追加.
                            users.add(user);
                        }
                    }
                } catch (Exception e) {
                    // ここでは何もしない(UI に何も表示しない).
                } finally {
                    // プログレス表示を解除.
                    progress.dismiss();

                    // リストビューを更新.
                    adapter.notifyDataSetChanged();

                    if (isRefresh) {
                        // フラグが立っている場合は、リスト1行目まで移動.
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

            // The list keeps what it held, which is empty if isRefresh cleared it.
            @Override
            public void onError(int err, String errMsg) {
                // プログレス表示を解除.
                progress.dismiss();

                // エラー.
                CommonUtil.showToast(activity.getApplicationContext(), errMsg);

                // リストビューを更新.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * On API 23 and later the framework calls onAttach(Context), whose super call reaches this
     * method. The version check keeps the assignment to one place per platform. Both paths throw
     * ClassCastException when the host lacks OnUserSelectorListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // API 22 以下では onAttach(Activity) で設定する.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.activity = activity;
            if(activity instanceof OnUserSelectorListener) {
                listener = (OnUserSelectorListener)activity;
            } else {
                throw new ClassCastException("activity が OnUserSelectorListener を実装していません.");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is used because the context parameter is typed only as Context.
        this.activity = getActivity();
        if(context instanceof OnUserSelectorListener) {
            listener = (OnUserSelectorListener)context;
        } else {
            throw new ClassCastException("activity が OnUserSelectorListener を実装していません.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataUrl = getArguments().getString("dataUrl");
            referer = getArguments().getString("referer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_userlist, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewUserlist);
        // Tells RecyclerView that content changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new UserListItemClickListener(activity, new UserSelector()));
        adapter = new UserListAdapter(activity, users, 0);
        recyclerView.setAdapter(adapter);

        // リストデータを読み込む.
        loadData(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
