/*
 * Shows the entered profile read-only for confirmation and sends it to the server. The ProfileVars
 * arrives serialized in the arguments, is read in onCreate and is bound to the text views in
 * onCreateView, so newInstance is how callers supply it. Submit disables both buttons for the
 * length of the request. Success hands control to the host through onProfileSaved; an error shows
 * a non-cancelable dialog whose confirm button returns to the previous step. Cancel goes back the
 * same way without sending anything.
 */
package jp.normelia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import jp.normelia.common.dialog.CustomDialogFragment;
import jp.normelia.common.dialog.CustomDialogListener;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.toolbox.ProfileVars;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;

public class ProfileSetConfirmFragment extends Fragment implements CustomDialogListener {
    private OnFragmentInteractionListener listener;

    TextView nicknameText;
    TextView genderText;
    TextView prefectureText;
    TextView birthText;
    TextView codeText;
    TextView introText;
    Button okButton;
    Button cancelButton;

    /**
     * Optional view, looked up by name at runtime because a layout may not define it; it stays
     * null when absent.
     */
    private TextView cityText;

    /**
     * Resource id of the optional city view, or 0 when the layout lacks it; bindProfile checks it
     * before touching cityText.
     */
    private int cityTextId = 0;

    private ProfileVars profileVars;

    public static ProfileSetConfirmFragment newInstance(ProfileVars profileVars) {
        ProfileSetConfirmFragment fragment = new ProfileSetConfirmFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the values come back when the fragment is recreated.
        args.putSerializable("vars", profileVars);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileSetConfirmFragment() {
        // Required empty public constructor
    }

    private void showDialog(String text) {
        CustomDialogFragment dialog = CustomDialogFragment.newInstance(text);
        dialog.setListener(this);
        // Not cancelable, so the user must press its confirm button, which reaches onConfirm and
        // leaves this screen.
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "dialog");
    }

    private void bindProfile() {
        Activity activity = getActivity();

        nicknameText.setText(profileVars.getName());
        genderText.setText(profileVars.getGenderLabel(activity));
        prefectureText.setText(profileVars.getPrefectureName(activity));

        // Set text if only exist
        if (cityTextId > 0) {
            cityText.setText(profileVars.getCityName());
        }

        birthText.setText(profileVars.getBirthdayDisplay(1));
        codeText.setText(profileVars.getCode());
        introText.setText(profileVars.getIntro());
    }

    @Override
    public void onConfirm() {
        // After a failed submit the user is taken back to the previous step to correct the entry.
        listener.onBackRequested();
    }

    public void submit(View view) {
        // Both buttons stay disabled until a callback returns, so the profile cannot be sent twice
        // or the screen cancelled mid-request.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("nickname", profileVars.getName());
        params.put("gender", profileVars.getGender());
        params.put("birthday", profileVars.getBirthday());
        params.put("prefecture", profileVars.getPrefectureCodeText());
        // The city code is converted with String.valueOf; the other values are sent as the getters
        // return them.
        params.put("city", String.valueOf(profileVars.getCityCode()));
        params.put("intro", profileVars.getIntro());
        params.put("code", profileVars.getCode());

        String url = "https://app.example/App/MyProfile/" + AppController.getUserKey() + "/set";
        SphRequest.create(getActivity(), url, params, new SphListenerEx() {
            @Override
            public void onStatusOk(JSONObject response) {
                // Back may have closed this screen while the request was out.
                if (getActivity() == null) return;
                // The host starts the main screen and finishes this activity; the buttons are
                // re-enabled afterwards anyway.
                listener.onProfileSaved();

                okButton.setEnabled(true);
                cancelButton.setEnabled(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (getActivity() == null) return;
                okButton.setEnabled(true);
                cancelButton.setEnabled(true);

                showDialog(message);
            }
        });
    }

    /**
     * Nothing to do here; the dialog this fragment shows is created non-cancelable.
     */
    @Override
    public void onCancel() {
    }

    public void cancelConfirm(View view) {
        listener.onBackRequested();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API 23 the framework calls onAttach(Context), whose super call runs this overload,
        // so this cast is limited to older releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                listener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                Log.e("SP PSC", activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // On API 23 and later this is where the listener gets set; a host that does not
            // implement the interface leaves it null.
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            Log.e("SP PSC", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read here, before onCreateView, so bindProfile has the values once the views exist.
            profileVars = (ProfileVars) args.getSerializable("vars");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_profile_set_confirm, container, false);
        ButterKnife.inject(this, fragmentView);

        // Get Ids on view
        cityTextId = getActivity().getResources().getIdentifier("profile_set_confirm_city_text", "id",
                getActivity().getPackageName());

        // Link city text if only exist
        if (cityTextId > 0) {
            cityText = (TextView) fragmentView.findViewById(cityTextId);
        }

        // Bind profile values
        bindProfile();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views; the getActivity checks guard late callbacks.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departed activity.
        listener = null;
    }

    /**
     * Implemented by the host: onProfileSaved after the server accepts the profile,
     * onBackRequested on cancel or after an error dialog.
     */
    public interface OnFragmentInteractionListener {
        void onProfileSaved();

        void onBackRequested();
    }
}
