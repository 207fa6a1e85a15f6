/*
 * Provides the search-specific parts of a paged user list: request parameters built from the saved
 * search conditions, a lastTime cursor read from each response, and a stop rule for further
 * paging. onCreateView sets up a RecyclerView with either a list or a three-column grid, restored
 * from a saved preference, plus an endless-scroll listener that calls loadData(false) for each
 * next page. onStart wires whichever style and condition buttons the layout contains. toggleLayout
 * swaps layouts while keeping the first visible item, and submitting the condition dialog saves
 * the conditions and reloads from the start.
 */
package jp.normelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import java.util.Map;

import jp.normelia.toolbox.ConditionDialogFragment;
import jp.normelia.toolbox.EndlessRecyclerOnScrollListener;
import jp.normelia.toolbox.SearchConditionData;
import jp.normelia.toolbox.UserListAdapter;
import jp.normelia.toolbox.UserListFragment;
import jp.normelia.toolbox.UserListItemClickListener;
import jp.normelia.utils.CommonParams;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends UserListFragment {

    /**
     * Paging cursor from the last response. It starts empty, and the value none means the server
     * has no more results.
     */
    protected String lastTime = "";
    /**
     * 0 selects the linear list and 1 the three-column grid; the same value is handed to the
     * adapter and saved under SearchLayoutType.
     */
    protected int layoutType = 0;
    protected ImageButton changeStyleButton;
    protected FloatingActionButton changeStyleFab;
    protected LinearLayoutManager linearLayoutManager;
    protected GridLayoutManager gridLayoutManager;
    protected EndlessRecyclerOnScrollListener scrollListener;

    public static SearchFragment newInstance(String dataUrl, String referer) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("dataUrl", dataUrl);
        args.putString("referer", referer);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The conditions are read fresh for every request, so changes saved in the condition dialog
     * apply to the next load.
     */
    @Override
    protected Map<String, String> createRequestParams(boolean isRefresh) {
        SearchConditionData cond = new SearchConditionData(getActivity());
        Map<String,String> params = cond.getSearchParams();
        // A refresh leaves the cursor out so the server starts from the first page; a paging load
        // sends the cursor from the last response.
        if(!isRefresh) {
            params.put("lastTime", lastTime);
        }
        return params;
    }

    /**
     * If a response lacks lastTime, the old cursor is kept and only a stack trace is printed.
     */
    @Override
    protected void onDataReceived(JSONObject jo) {
        try {
            lastTime = jo.getString("lastTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging stops when the server reports none or when the adapter already holds the configured
     * maximum number of items, whichever comes first.
     */
    @Override
    protected boolean isLoadingLocked() {
        return lastTime.equals("none") || adapter.getItemCount() >= CommonParams.getMaxListCount();
    }

    /**
     * The scroll listener is reset before the refresh load, so paging state starts over along with
     * the list.
     */
    public void reloadList() {
        scrollListener.reset();
        loadData(true);
    }
    public void showConditionDialog() {
        final ConditionDialogFragment dialog = ConditionDialogFragment.newInstance();
        dialog.setSubmitListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conditions are saved before reloadList, because createRequestParams
                    // reads them back from SearchConditionData.
                    dialog.saveCondition();
                    dialog.dismiss();
                    reloadList();
                }
            }
        );
        dialog.show(getFragmentManager(), "CONDITION_DIALOG");
    }
    /**
     * Flips between 0 and 1 and saves the choice, so onCreateView starts with the same layout next
     * time.
     */
    public void toggleLayout() {
        layoutType  = layoutType == 1 ? 0 : 1;

        // 設定値を保存
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt("SearchLayoutType", layoutType);
        editor.apply();

        // 現在の表示状態をメモ
        int firstVisibleItem = 0;
        // The cast works in both modes because GridLayoutManager extends LinearLayoutManager. The
        // position is taken before the switch so it can be restored afterwards.
        if(recyclerView.getLayoutManager() != null) {
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        // レイアウトマネージャーを切り替え
        LinearLayoutManager lm = layoutType == 0 ? linearLayoutManager : gridLayoutManager;
        // The scroll listener is given the new manager too, so scroll-triggered paging follows the
        // layout actually shown.
        recyclerView.setLayoutManager(lm);
        scrollListener.setLayoutManager(lm);

        // リストの表示状態を切り替え
        adapter.setListMode(layoutType);

        // 表示状態の復元
        recyclerView.scrollToPosition(firstVisibleItem);

        // スタイル切り替えボタンのアイコンを変更
        int iconIdGrid = getResources().getIdentifier(
                "ic_grid", "drawable", getActivity().getPackageName());
        int iconIdList = getResources().getIdentifier(
                "ic_list", "drawable", getActivity().getPackageName());
        // The icon shows the mode a tap switches to: grid while in list mode, list while in grid
        // mode. Nothing changes unless both drawables exist, and each button is updated only if
        // onStart found it.
        if(iconIdGrid != 0 && iconIdList != 0) {
            if(changeStyleButton != null) {
                changeStyleButton.setBackgroundResource(layoutType == 0 ? iconIdGrid : iconIdList);
            }
            if(changeStyleFab != null) {
                changeStyleFab.setImageResource(layoutType == 0 ? iconIdGrid : iconIdList);
            }
        }

    }
    /**
     * activity, users, adapter and recyclerView are inherited fields that this method assigns or
     * uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_search, container, false);

        ButterKnife.inject(this, rootView);

        // Restores the layout saved by toggleLayout, defaulting to the linear list (0).
        layoutType = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("SearchLayoutType", 0);

        linearLayoutManager = new LinearLayoutManager(activity);
        gridLayoutManager = new GridLayoutManager(activity, 3);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewUserlist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutType == 0 ? linearLayoutManager : gridLayoutManager);
        recyclerView.addOnItemTouchListener(new UserListItemClickListener(activity, new UserSelector()));
        // The scroll listener is built from the manager just set, which must be a
        // LinearLayoutManager; both choices are.
        scrollListener = new EndlessRecyclerOnScrollListener ((LinearLayoutManager)(recyclerView.getLayoutManager())) {
            @Override
            public void onLoadMore(int currentPage) {
                loadData(false);
            }
        };
        adapter = new UserListAdapter(activity, users, layoutType);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // The first load is a refresh, so no lastTime is sent.
        loadData(true);

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this); // ButterKnifeのUnBind
    }
    /**
     * Each button is looked up by name and wired only if its id exists in this build, so a layout
     * may have a button, a floating button, both or neither. The style controls are kept in fields
     * so toggleLayout can change their icons.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        String packageName = activity.getPackageName();
        View.OnClickListener changeStyleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLayout();
            }
        };
        View.OnClickListener conditionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConditionDialog();
            }
        };

        // 各ボタンはレイアウトに存在する場合のみ設定する
        int changeStyleButtonId = getResources().getIdentifier(
                "change_style_button", "id", packageName);
        if(changeStyleButtonId > 0) {
            changeStyleButton = (ImageButton)activity.findViewById(changeStyleButtonId);
            changeStyleButton.setOnClickListener(changeStyleListener);
        }
        int changeStyleFabId = getResources().getIdentifier(
                "change_style_fab", "id", packageName);
        if(changeStyleFabId > 0) {
            changeStyleFab = (FloatingActionButton)activity.findViewById(changeStyleFabId);
            changeStyleFab.setOnClickListener(changeStyleListener);
        }
        int conditionButtonId = getResources().getIdentifier(
                "search_condition_button", "id", packageName);
        if(conditionButtonId > 0) {
            ImageButton conditionButton = (ImageButton)activity.findViewById(conditionButtonId);
            conditionButton.setOnClickListener(conditionListener);
        }
        int conditionFabId = getResources().getIdentifier(
                "search_condition_fab", "id", packageName);
        if(conditionFabId > 0) {
            FloatingActionButton conditionFab = (FloatingActionButton)activity.findViewById(conditionFabId);
            conditionFab.setOnClickListener(conditionListener);
        }
    }

}
