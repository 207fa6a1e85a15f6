/*
 * Runs first-time profile setup as a stack of fragments in one container. The entry form comes
 * first, then a confirmation screen built from the entered ProfileVars, with a terms screen that
 * can open on top. Each forward step is added to the back stack, so both the back key and the
 * fragments' own close or cancel callbacks pop to the previous step. When the server accepts the
 * profile, the activity reports the event and opens the main screen in its place.
 */
package jp.normelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import jp.normelia.toolbox.ProfileVars;
import jp.normelia.utils.AdComm;

import net.appinstant.deai_chat_talk.R;

public class ProfileSetActivity extends AppCompatActivity
        implements ProfileSetConfirmFragment.OnFragmentInteractionListener,
        ProfileSetFragment.OnFragmentInteractionListener,
        ProfileSetTermsFragment.OnFragmentInteractionListener {
    @Override
    public void saveProfile(ProfileVars vars) {
        // Go to profile confirm fragment
        ProfileSetConfirmFragment profileSetConfirmFragment = ProfileSetConfirmFragment.newInstance(vars);
        // Adding to the back stack means a later pop brings the entry form back in place of the
        // confirmation screen.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.profile_set_container,
                profileSetConfirmFragment).commit();
    }

    @Override
    public void showTerms() {
        // Show Terms & Conditions
        ProfileSetTermsFragment fragment = new ProfileSetTermsFragment();
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.profile_set_container, fragment)
                .commit();
    }

    @Override
    public void onProfileSaved() {
        // Reports the completed setup before leaving.
        AdComm.trackProfiles();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and removes activities above it;
        // finish then drops this activity, so back does not return to setup.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public void onBackRequested() {
        // Pop backstack
        getFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Allow popping backstack only if not ProfileSetFragment
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickTermsClose(View view) {
        // Close button on the terms screen; pops back to the step that opened it.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_set);

        // Set profile set fragment, unless a recreated activity has its fragments restored
        if (savedInstanceState == null) {
            ProfileSetFragment profileSetFragment = new ProfileSetFragment();
            getFragmentManager().beginTransaction().add(R.id.profile_set_container, profileSetFragment).commit();
        }
    }
}
