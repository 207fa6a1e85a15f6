/*
 * Lets the user edit their nickname and introduction. Creating the view binds the fields, caps the
 * introduction length and fetches the current values from the server. Save validates both fields
 * locally and shows every error at once in one dialog. When the values are valid it posts them,
 * shows a toast and asks the host to finish through the listener. The host activity is the
 * listener, set in onAttach and cleared in onDetach, and each network callback first checks
 * getActivity because it can arrive after the fragment has left.
 */
package jp.normelia;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.normelia.common.dialog.SimpleDialog;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.utils.CommonParams;
import jp.normelia.utils.CommonUtil;
import jp.normelia.utils.CommonValidate;

import net.appinstant.deai_chat_talk.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {
    /**
     * Host callback; null before attach and after detach, and also null when the host does not
     * implement the interface, because the failed cast is only logged.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Package-visible so the generated injector can assign it; it is set only between onCreateView
     * and onDestroyView.
     */
    EditText nicknameEdit;
    EditText introEdit;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    public MyProfileFragment() {
        // Required empty public constructor
    }

    private void showDialog(String text) {
        SimpleDialog dialog = SimpleDialog.newInstance(text);
        dialog.show(getActivity().getFragmentManager(), "dialog");
    }

    private void loadProfile() {
        // Shown until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        // The user key is sent both in the URL path and as the "uk" parameter.
        params.put("uk", AppController.getUserKey());

        String url = "https://app.example/App/MyProfile/" + AppController.getUserKey() + "/get";
        SphRequest.create(getActivity(), url, params, new SphListenerEx() {
            @Override
            public void onStatusOk(JSONObject response) {
                // The screen may have been left while the request was out.
                if (getActivity() == null) return;
                try {
                    // The response must hold a "recs" object with string keys "nickname" and
                    // "intro"; if either is missing, a JSONException is thrown.
                    JSONObject records = response.getJSONObject("recs");
                    nicknameEdit.setText(records.getString("nickname"));
                    introEdit.setText(records.getString("intro"));

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // A malformed response takes the same path as a server error: both fields are
                    // cleared and the progress dialog closes. This onError ignores its code and
                    // message.
                    onError(920, "");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (getActivity() == null) return;
                // On failure the form starts blank rather than keeping whatever was typed.
                nicknameEdit.setText("");
                introEdit.setText("");

                progressDialog.dismiss();
            }
        });
    }

    public void saveProfile() {
        String nickname = String.valueOf(nicknameEdit.getText());
        String intro = String.valueOf(introEdit.getText());

        // Errors are collected instead of returning at the first one, so a bad nickname and a bad
        // introduction both show as two lines joined by a newline in one dialog. A validator
        // returning null or "" counts as valid.
        List<String> list = new ArrayList<>();

        // Validate nickname
        String errorText = CommonValidate.validateNickname(nickname);
        if (StringUtils.isNotEmpty(errorText)) {
            list.add(errorText);
        }

        // Validate introduction
        errorText = CommonValidate.validateIntro(intro);
        if (StringUtils.isNotEmpty(errorText)) {
            list.add(errorText);
        }

        // Display error message or send to server
        if (list.size() > 0) {
            showDialog(StringUtils.join(list, "\n"));
        }
        else {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            Map<String, String> params = new HashMap<>();
            params.put("uk", AppController.getUserKey());
            params.put("nickname", nickname);
            params.put("intro", intro);

            // Same per-user path as loadProfile, ending in "Update" instead of "get".
            String url = "https://app.example/App/MyProfile/" + AppController.getUserKey() + "/Update";
            SphRequest.create(getActivity(), url, params, new SphListenerEx() {
                @Override
                public void onStatusOk(JSONObject response) {
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    CommonUtil.showToast(getActivity(), R.string.my_profile_update_complete);

                    // Success closes the screen through the host.
                    listener.onEditFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    // The server's message is shown as it is, and the fields keep the values the
                    // user typed so they can be corrected.
                    showDialog(message);
                }
            });
        }
    }

    /**
     * Discards edits without sending anything, ending the screen through the same callback as a
     * successful save.
     */
    public void cancel() {
        listener.onEditFinished();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API 23 the framework calls onAttach(Context), whose super call runs this overload,
        // so the cast here is limited to older releases where this is the only overload called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                listener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                Log.e("SP MPF", activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            Log.e("SP MPF", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // Must run before introEdit is used below and before loadProfile, whose callbacks write
        // into both fields.
        ButterKnife.inject(this, view);

        // Limit number of characters for introduction field
        InputFilter[] filters = new InputFilter[1];
        // LengthFilter cuts typed or pasted text at the limit from CommonParams. setFilters
        // replaces any filters already on the view.
        filters[0] = new InputFilter.LengthFilter(CommonParams.getIntroMaxLength());
        introEdit.setFilters(filters);

        // Load saved profile from server
        loadProfile();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields; late network callbacks are stopped by the getActivity check, not
        // by these fields.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departed activity.
        listener = null;
    }

    /**
     * Implemented by the host activity; onEditFinished fires after a successful save or on cancel.
     */
    public interface OnFragmentInteractionListener {
        void onEditFinished();
    }
}
