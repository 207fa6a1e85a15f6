/*
 * Shows the terms page in a WebView and reports the close button back to the host activity.
 * onAttach casts the host to the listener interface. onCreateView injects the close-button binding
 * and loads the page for the current user. onDetach drops the host again.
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
import android.webkit.WebView;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

/**
 * プロフィール編集規約確認フラグメント
 */
public class ProfileSetTermsFragment extends Fragment {

    private OnFragmentInteractionListener listener;

    /**
     * Guarded because listener is null when the host lacks the interface or the fragment is
     * detached.
     */
    public void termsCloseOnClick(View view) {
        if (listener != null) {
            listener.onClickTermsClose(view);
        }
    }

    public interface OnFragmentInteractionListener {
        void onClickTermsClose(View view);
    }

    /**
     * Called when activity is attached. (before Android 6.0)
     * (Android 5.1.1以前に使われる）
     *
     * @param activity the activity.
     */
    @Override @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Before Android 6.0
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runs only below API 23. Newer releases set the listener in onAttach(Context).
            try {
                listener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                Log.e("SP PST", activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    /**
     * Called when the fragment is attached to a context. (Android 6.0 later)
     * (Android 6.0からは、こちらをコールすべき）
     *
     * @param context the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            Log.e("SP PST", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_set_terms, container, false);
        ButterKnife.inject(this, rootView);

        WebView webView = (WebView) rootView.findViewById(R.id.profile_set_terms_web);
        // The page is requested with the WebView's default user agent plus the suffix " instant".
        final String userAgentBase = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgentBase + " instant");
        // The user key from AppController forms the last path segment of the page URL.
        webView.loadUrl("https://service.example/Web/Terms/" + AppController.getUserKey());

        return rootView;
    }

    /**
     * Detach all views in the layout from this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No fields are injected, so this call only pairs with the inject call in onCreateView.
        ButterKnife.reset(this);
    }

    /**
     * Called when fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Once the host is dropped, termsCloseOnClick does nothing until the next attach.
        listener = null;
    }
}
