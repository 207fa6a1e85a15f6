/*
 * Fetches another user's profile from the server and renders it, with confirmed actions (report,
 * block, unblock, history) and a chat shortcut. onCreate reads the user key, target uid and
 * referer from the arguments, and onResume calls reload to fetch the plain profile. A confirmed
 * action fetches the same endpoint with the action name appended, and showProfile re-renders the
 * returned flags. Views are found through the hosting activity, so they must already be attached
 * by onStart. The host must implement ProfileViewListener, which receives the close request after
 * a server error and the chat tap.
 */
package jp.normelia;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.common.http.SphImageLoader;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.toolbox.UserListData;
import jp.normelia.utils.AppParam;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate. They stay null if the fragment was built without
     * newInstance, and the request URL and parameters would then carry null.
     */
    private String userKey, targetUid, referer;

    /**
     * Set by showConfirmDialog and read only when OK is pressed, so a newer showConfirmDialog call
     * before confirmation replaces the action that gets sent.
     */
    public String pendingAction;

    /**
     * Assigned in onAttach; the close dialog's OK button and the chat button call into it.
     */
    public ProfileViewListener listener;
    /**
     * Arguments go into a Bundle rather than fields because the framework keeps a fragment's
     * arguments when it recreates the fragment.
     */
    public static ProfileViewFragment newInstance(String userKey, String targetUid, String referer) {
        ProfileViewFragment fragment = new ProfileViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey",userKey);
        bundle.putString("targetUid",targetUid);
        bundle.putString("referer",referer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog's Cancel button has no listener and only dismisses, leaving pendingAction set but
     * unused. This dialog and the close dialog share the tag DIALOG.
     */
    private void showConfirmDialog(int msgId, String action) {
        pendingAction = action;
        ConfirmDialog dialog = ConfirmDialog.newInstance(msgId);
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadProfileUrl(pendingAction);
            }
        });
        dialog.show(getActivity().getFragmentManager(), "DIALOG");
    }
    /**
     * For example, action Block gives .../ProfileView/<userKey>/Block. The response is rendered
     * like a normal load, so the buttons switch to the user's new state.
     */
    private void loadProfileUrl(String action) {
        String apiUrl = "https://app-server.example/App/ProfileView/" + userKey + "/" + action;
        fetchProfile(apiUrl);
    }
    /**
     * Runs after every successful fetch and writes every field it touches again, so data from a
     * previous profile is not left behind except where a case below writes nothing.
     */
    private void showProfile(UserListData user) {
        Activity activity = getActivity();
        ProgressBar progressImage = (ProgressBar)activity.findViewById(R.id.profile_view_progress_image);
        ImageView photoImage = (ImageView)activity.findViewById(R.id.profile_view_photo_image);
        ImageView genderImage = (ImageView)activity.findViewById(R.id.profile_view_gender_image);
        TextView nicknameText = (TextView)activity.findViewById(R.id.profile_view_nickname_text);
        TextView prefectureText = (TextView)activity.findViewById(R.id.profile_view_prefecture_text);
        TextView ageText = (TextView)activity.findViewById(R.id.profile_view_age_text);
        TextView introText = (TextView)activity.findViewById(R.id.profile_view_intro_text);
        ImageButton reportButton = (ImageButton)activity.findViewById(R.id.profile_view_report_button);
        ImageButton unreportButton = (ImageButton)activity.findViewById(R.id.profile_view_unreport_button);
        ImageButton blockButton = (ImageButton)activity.findViewById(R.id.profile_view_block_button);
        ImageButton unblockButton = (ImageButton)activity.findViewById(R.id.profile_view_unblock_button);
        ImageButton historyButton = (ImageButton)activity.findViewById(R.id.profile_view_history_button);
        ImageButton historyNonButton = (ImageButton)activity.findViewById(R.id.profile_view_history_non_button);
        TextView newmsgText = (TextView)activity.findViewById(R.id.profile_view_newmsg_text);

        // The unreport and no-history buttons get no click listener in onStart and are disabled
        // here, so they only show state.
        unreportButton.setEnabled(false);
        historyNonButton.setEnabled(false);

        String photoUrl = user.getThumbUrl();
        SphImageLoader.loadImage(getActivity(), photoUrl, photoImage, progressImage);

        // 性別アイコンの設定
        switch(user.getGender()){
            // A gender other than m or f matches no case and leaves the icon as it was.
            case "m":
                genderImage.setImageResource(R.drawable.user_list_item_gender_m);
                break;
            case "f":
                genderImage.setImageResource(R.drawable.user_list_item_gender_f);
                break;
        }

        // 新着メール数
        if(user.getNewmsg() == 0){
            // A count of zero hides the badge entirely rather than showing 0; a count of 3 shows
            // "3".
            newmsgText.setText("");
            newmsgText.setVisibility(View.GONE);
        } else {
            newmsgText.setText(String.valueOf(user.getNewmsg()));
            newmsgText.setVisibility(View.VISIBLE);
        }
        // 履歴あり
        if(user.getHistory() == 0){
            // Exactly one button of the history pair is visible: zero history shows the disabled
            // placeholder.
            historyButton.setVisibility(View.GONE);
            historyNonButton.setVisibility(View.VISIBLE);
        } else {
            historyNonButton.setVisibility(View.GONE);
            historyButton.setVisibility(View.VISIBLE);
        }
        // Once reported, the report button is hidden and only the disabled unreport button shows,
        // so the action cannot be repeated from this screen.
        if(user.getReport() == 0){
            unreportButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.GONE);
            unreportButton.setVisibility(View.VISIBLE);
        }
        // ブロック済み
        if(user.getBlocked() == 0){
            // Both buttons of the block pair are clickable, so blocking and unblocking each go
            // through their own confirmation.
            blockButton.setVisibility(View.VISIBLE);
            unblockButton.setVisibility(View.GONE);
        } else {
            blockButton.setVisibility(View.GONE);
            unblockButton.setVisibility(View.VISIBLE);
        }

        nicknameText.setText(user.getNickname());
        prefectureText.setText(user.getPrefecture());
        ageText.setText(user.getAge());
        introText.setText(user.getIntro());

        Resources resources = activity.getResources();
        // The flag defaults to false when it is unset. Any gender other than f falls back to the
        // male colour.
        if(AppParam.getBooleanParam("NICKNAME_GENDER_COLOR",false)) {
            Integer color;
            switch (user.getGender()) {
                case "m":
                    color = ContextCompat.getColor(activity, R.color.nickname_color_m);
                    break;
                case "f":
                    color = ContextCompat.getColor(activity, R.color.nickname_color_f);
                    break;
                default:
                    color = ContextCompat.getColor(activity, R.color.nickname_color_m);
                    break;
            }
            nicknameText.setTextColor(color);
            // getIdentifier returns 0 when the layout in this build has no tail view, so the tail
            // text is optional.
            int nicknameTailId = resources.getIdentifier(
                    "profile_view_nickname_tail_text", "id", activity.getPackageName());
            if (nicknameTailId != 0) {
                TextView nicknameTailText = (TextView) activity.findViewById(nicknameTailId);
                nicknameTailText.setTextColor(color);
            }
        }

        int titleId = resources.getIdentifier(
                "profile_view_title", "id", activity.getPackageName());
        // The drawable is chosen by name. Gender f looks for custom_user_view_title_f, and the
        // background changes only if both the view and that drawable exist.
        int titleBgId = resources.getIdentifier("custom_user_view_title_" + user.getGender(),
                "drawable", activity.getPackageName());
        if (titleId != 0 && titleBgId != 0) {
            LinearLayout titleLayout = (LinearLayout) activity.findViewById(titleId);
            titleLayout.setBackgroundResource(titleBgId);
        }

        // The content is revealed last, only after every field above has been filled.
        showContent();
    }

    /**
     * Counterpart of showContent; the two always set the loading and content views to opposite
     * visibilities.
     */
    private void showLoading() {
        Activity activity = getActivity();
        activity.findViewById(R.id.profile_view_content).setVisibility(View.GONE);
        activity.findViewById(R.id.profile_view_loading).setVisibility(View.VISIBLE);
    }
    private void fetchProfile(String url) {

        // The loading view covers the old content until a successful response calls showContent.
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("tui", targetUid); // ターゲットユーザId
        param.put("referer", referer);

        // The tui and referer parameters are sent with both the plain profile URL and the action
        // URLs.
        SphRequest.create(getActivity(), url, param, new SphListenerEx() {

            @Override
            public void onStatusError(int code, String message) {
                // A status error replaces the profile with a dialog whose only way out asks the
                // host to close.
                showCloseDialog(message);
            }

            @Override
            public void onStatusOk(JSONObject jo) {
                // If the response has no data object or fails to parse, the exception is swallowed
                // and the loading view stays visible.
                try {
                    JSONObject data = jo.getJSONObject("data");
                    UserListData user = new UserListData();
                    user.fromJson(data);
                    showProfile(user);
                } catch (JSONException ignore) {}
            }
        });
    }
    private void showContent() {
        Activity activity = getActivity();
        activity.findViewById(R.id.profile_view_loading).setVisibility(View.GONE);
        activity.findViewById(R.id.profile_view_content).setVisibility(View.VISIBLE);
    }
    /**
     * The OK listener is set before show so that onCreateDialog, which runs later, attaches it to
     * the button.
     */
    private void showCloseDialog(String message) {
        ProfileViewCloseDialog dialog = ProfileViewCloseDialog.newInstance(message);
        dialog.setOnCloseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host activity decides how to close; this fragment does not remove itself.
                listener.onCloseRequested();
            }
        });
        dialog.show(getActivity().getFragmentManager(), "DIALOG");
    }
    /**
     * Uses the base URL with no action segment. Because onResume calls this, the profile is
     * fetched again each time the screen returns to the foreground.
     */
    public void reload() {
        String apiUrl = "https://app-server.example/App/ProfileView/" + userKey;
        fetchProfile(apiUrl);
    }
    /**
     * Rejecting a host that lacks the interface at attach time fails immediately instead of on the
     * first close or chat tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ProfileViewListener) {
            listener = (ProfileViewListener)activity;
        } else {
            throw new ClassCastException("activity が ProfileViewListener を実装していません.");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userKey = getArguments().getString("userKey");
            targetUid = getArguments().getString("targetUid");
            referer = getArguments().getString("referer");
        }
    }

    /**
     * Views are bound to the fragment here and unbound in onDestroyView, keeping binding inside
     * the view's lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_view, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Loads fresh data on every resume, including the first one after onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        reload();
    }



    /**
     * setOnClickListener replaces any earlier listener, so running again on each start does not
     * stack duplicate handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();

        // 報告/解除
        //ボタンクリック時
        activity.findViewById(R.id.profile_view_report_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(R.string.profile_view_confirm_report, "Report");
                    }
                }
        );
        // ボタンクリック時
        activity.findViewById(R.id.profile_view_block_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(R.string.profile_view_confirm_block, "Block");
                    }
                }
        );

        // ボタンクリック時
        activity.findViewById(R.id.profile_view_unblock_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(R.string.profile_view_confirm_unblock, "UnBlock");
                    }
                }
        );

        // 履歴
        //ボタンクリック時

        activity.findViewById(R.id.profile_view_history_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(R.string.profile_view_confirm_history, "History");
                    }
                }
        );

        // チャット
        //ボタンクリック時
        activity.findViewById(R.id.profile_view_chat_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat skips the confirmation dialog and goes straight to the host.
                        listener.onChatClicked();
                    }
                }
        );
    }


    /**
     * Callbacks the host activity must provide; onAttach enforces this.
     */
    public interface ProfileViewListener {
        void onCloseRequested();
        void onChatClicked();
    }
    /**
     * Shows a server-supplied message with a single OK button. The message survives recreation
     * through the arguments, but the listener lives only in a field.
     */
    public static class ProfileViewCloseDialog extends DialogFragment {
        private DialogInterface.OnClickListener listener = null;
        public static ProfileViewCloseDialog newInstance(String message) {
            ProfileViewCloseDialog dialog = new ProfileViewCloseDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Must be called before show so onCreateDialog can pass the listener to the OK button.
         */
        public void setOnCloseListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(R.string.button_ok, listener);
            return builder.create();
        }
    }

    /**
     * Yes/no confirmation whose message is a string resource id kept in the arguments.
     */
    public static class ConfirmDialog extends DialogFragment {
        private DialogInterface.OnClickListener listener = null;
        public static ConfirmDialog newInstance(int msgId) {
            ConfirmDialog dialog = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("msgId", msgId);
            dialog.setArguments(args);
            return dialog;
        }

        public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int msgId = getArguments().getInt("msgId");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Only OK runs the supplied listener; Cancel passes null and simply dismisses.
            builder.setMessage(msgId)
                    .setPositiveButton(R.string.button_ok, listener)
                    .setNegativeButton(R.string.button_cancel, null);
            return builder.create();
        }
    }
}
