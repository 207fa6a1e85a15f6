/*
 * Runs the screen for editing the signed-in user's own profile. It sets the toolbar up as the
 * action bar with an up button, a title and optional icons, then puts a MyProfileFragment in the
 * container. The activity closes when the fragment reports onEditFinished after a save or cancel,
 * or when the home button is pressed.
 */
package jp.normelia;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import net.appinstant.deai_chat_talk.R;

public class MyProfileActivity extends AppCompatActivity implements MyProfileFragment.OnFragmentInteractionListener {
    @Override
    public void onEditFinished() {
        // Called by the fragment after a successful save or a cancel; closing the activity is the
        // only step needed.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.myProfileToolbar);
        setSupportActionBar(toolbar);

        // Set actionbar settings
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.page_title_my_profile);

        // getIdentifier returns 0 when the package has no drawable with that name, so the custom
        // back arrow is set only if the resource exists; otherwise the default indicator stays.
        int backId = getResources().getIdentifier("ic_back", "drawable", getPackageName());
        if (backId != 0) {
            actionBar.setHomeAsUpIndicator(backId);
        }

        // Same lookup as above; the title icon is optional and is skipped when the drawable is
        // absent.
        int myIcon = getResources().getIdentifier("title_icon_myprofile", "drawable", getPackageName());
        if (myIcon != 0) {
            actionBar.setIcon(myIcon);
        }

        MyProfileFragment fragment = MyProfileFragment.newInstance();
        // replace removes any fragment already in the container, including one restored after
        // recreation, so a new fragment always loads the profile from the server again.
        getFragmentManager().beginTransaction().replace(R.id.my_profile_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets an empty menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up button leaves the screen the same way a finished edit does.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
