/*
 * Robolectric tests for first-time profile registration: a form fragment and a confirmation
 * fragment that take turns in one container, swapped by submit, cancel and back. The tests also
 * check ProfileVars and CommonValidate directly. Before each test, a new user signs in and the
 * sign-in reply is loaded into CommonParams, so the limits the screens enforce come from the
 * server. The helpers idle the main looper after clicks and before fragment lookups so pending
 * transactions settle first. The scenarios cover field validation, server error dialogs,
 * recreation, and screens that are gone before a server reply arrives.
 */
package jp.normelia;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import jp.normelia.toolbox.ProfileVars;
import jp.normelia.utils.CommonParams;
import jp.normelia.utils.CommonValidate;

import net.appinstant.deai_chat_talk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileSetTest extends AppTestBase {
    /**
     * Each test assigns this before calling the helpers, which all read it.
     */
    private ProfileSetActivity activity;
    /**
     * The signed-in user's key; tests swap in an unknown key to force server errors, then restore
     * this one.
     */
    private String key;

    @Before
    public void signInAsNewUser() throws Exception {
        // The nanoTime suffix gives each run a fresh device id, so each test signs in as a
        // distinct user.
        JSONObject signIn = post("/App/Signin", "uu", "profile-set-" + System.nanoTime(), "vc", "1", "vn", "1.0");
        key = signIn.getString("userKey");
        // The key and params must be in place before any activity is built.
        AppController.setUserKey(key);
        CommonParams.setParams(signIn);
    }

    /**
     * Idles first so a committed fragment transaction has run before the container is queried.
     */
    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.profile_set_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Positions are spinner indexes; the city spinner is only usable once the chosen prefecture's
     * cities have been fetched.
     */
    private void pickPrefectureAndCity(int prefecture, int city) {
        Spinner prefectures = activity.findViewById(R.id.profile_set_prefecture_spinner);
        Spinner cities = activity.findViewById(R.id.profile_set_city_spinner);
        // A form that comes back restores its prefecture and fetches its cities by itself.
        ShadowLooper.idleMainLooper();
        if (prefectures.getSelectedItemPosition() != prefecture) {
            // Robolectric's spinner reports a setSelection twice; the pick is told once, as on a device.
            AdapterView.OnItemSelectedListener listener = prefectures.getOnItemSelectedListener();
            prefectures.setOnItemSelectedListener(null);
            prefectures.setSelection(prefecture);
            ShadowLooper.idleMainLooper();
            prefectures.setOnItemSelectedListener(listener);
            // Calls the listener by hand exactly once, passing the position as both position and
            // id.
            listener.onItemSelected(prefectures, prefectures.getSelectedView(), prefecture, prefecture);
        }
        // The fetched city list is expected to hold four entries; waiting for them avoids
        // selecting in an empty spinner.
        TestSupport.await(() -> cities.getCount() == 4);
        cities.setSelection(city);
    }

    @Test
    public void enteredProfileIsConfirmedAndSavedThenMyPageOpens() throws Exception {
        activity = Robolectric.buildActivity(ProfileSetActivity.class).setup().get();

        click(R.id.profile_set_rule_button);
        WebView terms = activity.findViewById(R.id.profile_set_terms_web);
        // The terms page URL ends with the signed-in user's key.
        assertEquals("https://service.example/Web/Terms/" + key, shadowOf(terms).getLastLoadedUrl());
        click(R.id.profile_set_terms_close_button);
        assertTrue(shown() instanceof ProfileSetFragment);

        ((EditText) activity.findViewById(R.id.profile_set_nickname_edit)).setText("さくら");
        ((RadioButton) activity.findViewById(R.id.profile_set_gender_f_radio)).setChecked(true);
        // Position 13 and city 1 appear on the confirmation below as 東京都 and 千代田区.
        pickPrefectureAndCity(13, 1);
        click(R.id.profile_set_birthday_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The picker allows birth years from 99 to 18 years back; getYear counts from 1900, hence
        // the +1900.
        assertEquals(year - 18, new java.util.Date(picker.getDatePicker().getMaxDate()).getYear() + 1900);
        assertEquals(year - 99, new java.util.Date(picker.getDatePicker().getMinDate()).getYear() + 1900);
        // DatePicker months start at 0, so 4 is May and shows as 5月.
        picker.updateDate(1990, 4, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1990年 5月 5日", text(R.id.profile_set_birthday_button));
        ((EditText) activity.findViewById(R.id.profile_set_code_edit)).setText("C-1");
        ((EditText) activity.findViewById(R.id.profile_set_intro_edit)).setText("はじめまして、よろしく");

        click(R.id.profile_set_submit_button);
        // A complete, valid form swaps in the confirmation fragment.
        assertTrue(shown() instanceof ProfileSetConfirmFragment);
        assertEquals("さくら", text(R.id.profile_set_confirm_nickname_text));
        assertEquals("女性", text(R.id.profile_set_confirm_gender_text));
        assertEquals("東京都", text(R.id.profile_set_confirm_prefecture_text));
        assertEquals("千代田区", text(R.id.profile_set_confirm_city_text));
        assertEquals("1990年 5月 5日", text(R.id.profile_set_confirm_birth_text));
        assertEquals("C-1", text(R.id.profile_set_confirm_code_text));
        assertEquals("はじめまして、よろしく", text(R.id.profile_set_confirm_intro_text));

        // cancel, and back, return to the form, which keeps what was entered but the city
        click(R.id.profile_set_confirm_cancel_button);
        assertTrue(shown() instanceof ProfileSetFragment);
        // The city is picked again before each submit because returning to the form clears it.
        pickPrefectureAndCity(13, 2);
        click(R.id.profile_set_submit_button);
        // The first back leaves the confirmation for the form; the second, on the form itself,
        // must not finish the activity.
        activity.onBackPressed();
        assertTrue(shown() instanceof ProfileSetFragment);
        activity.onBackPressed();
        assertTrue(shown() instanceof ProfileSetFragment);
        assertFalse(activity.isFinishing());

        // back while the profile is being saved closes the confirmation, which lets the reply go
        pickPrefectureAndCity(13, 2);
        click(R.id.profile_set_submit_button);
        // No idle after this click, so the save is still in flight when back is pressed.
        activity.findViewById(R.id.profile_set_confirm_ok_button).performClick();
        activity.onBackPressed();
        // Commits the back's fragment pop before the pending reply is awaited.
        activity.getFragmentManager().executePendingTransactions();
        TestSupport.awaitReplies();
        assertTrue(shown() instanceof ProfileSetFragment);
        assertFalse(activity.isFinishing());

        pickPrefectureAndCity(13, 2);
        click(R.id.profile_set_submit_button);
        // a server error shows its message and gives the buttons back
        AppController.setUserKey("no-such-user");
        click(R.id.profile_set_confirm_ok_button);
        TestSupport.await(() -> TestSupport.dialogText().contains("ユーザーが見つかりません"));
        // After the error both confirmation buttons are enabled again, so the user can retry or
        // cancel.
        assertTrue(activity.findViewById(R.id.profile_set_confirm_ok_button).isEnabled());
        assertTrue(activity.findViewById(R.id.profile_set_confirm_cancel_button).isEnabled());
        TestSupport.shownDialog().dismiss();

        // Restoring the real key lets the retry succeed, which opens MainActivity and finishes
        // this screen.
        AppController.setUserKey(key);
        click(R.id.profile_set_confirm_ok_button);
        awaitStarted(MainActivity.class);
        JSONObject saved = post("/App/MyProfile/" + key + "/get").getJSONObject("recs");
        assertEquals("さくら", saved.getString("nickname"));
        assertEquals("はじめまして、よろしく", saved.getString("intro"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedOrLeftScreenKeepsOneFormAndItsDialogAndLetsRepliesGo() throws Exception {
        ActivityController<ProfileSetActivity> controller = Robolectric.buildActivity(ProfileSetActivity.class).setup();
        // Recreating must not stack a second form, so the container keeps exactly one child.
        activity = controller.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.profile_set_container)).getChildCount());

        // the server's error dialog, recreated with the screen, still leads back to the form
        activity.saveProfile(validVars());
        assertTrue(shown() instanceof ProfileSetConfirmFragment);
        AppController.setUserKey("no-such-user");
        click(R.id.profile_set_confirm_ok_button);
        TestSupport.await(() -> TestSupport.dialogText().contains("ユーザーが見つかりません"));
        // The error dialog is answered on the recreated activity, proving its button still returns
        // to the form.
        activity = controller.recreate().get();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown() instanceof ProfileSetFragment);

        // a city list that fails after the screen has gone is let go
        System.setProperty("sph.server", "http://127.0.0.1:9");
        Spinner prefectures = activity.findViewById(R.id.profile_set_prefecture_spinner);
        // Fires the prefecture pick by hand with no view and position and id 13, starting the city
        // fetch.
        prefectures.getOnItemSelectedListener().onItemSelected(prefectures, null, 13, 13);
        controller.pause().stop().destroy();
        TestSupport.awaitReplies();
        ShadowLooper.idleMainLooper();
        // The failed fetch, arriving after destroy, must not open a dialog.
        assertNull(TestSupport.shownDialog());
    }

    @Test
    public void submitShowsEveryFailingMessageAtOnce() {
        activity = Robolectric.buildActivity(ProfileSetActivity.class).setup().get();
        // Submitting the untouched form fails every required field.
        click(R.id.profile_set_submit_button);
        String dialog = TestSupport.dialogText();
        for (int id : new int[]{R.string.check_nickname_empty, R.string.check_prefecture_empty,
                R.string.check_city_empty, R.string.check_birthday}) {
            // The full dialog text is the assertion message, so a failure shows what was listed.
            assertTrue(dialog, dialog.contains(app.getString(id)));
        }
        // The 5 here is the intro minimum loaded from the sign-in reply.
        assertTrue(dialog.contains(String.format(app.getString(R.string.check_intro_length_min), 5)));
        // A failed submit leaves the form in place.
        assertTrue(shown() instanceof ProfileSetFragment);
    }

    private ProfileVars validVars() {
        ProfileVars vars = new ProfileVars();
        vars.setName("たろう");
        vars.setGender("m");
        vars.setPrefectureCode(27);
        // City 27002 sits in prefecture 27's range (27000 to 27999, judging by the validateCity
        // bounds below), so these values pass every check.
        vars.setCityCode(27002);
        vars.setBirthday(1988, 12, 31);
        vars.setIntro("よろしくです");
        return vars;
    }

    @Test
    public void profileVarsRunEachCheckAndJoinTheFailures() throws Exception {
        CommonParams.setParams(new JSONObject("{\"nicknameMaxLength\":10,\"introMinLength\":0,\"introMaxLength\":200}"));
        // With a nickname limit of 10 and an intro minimum of 0, the valid values produce an empty
        // message.
        assertEquals("", validVars().getValidationMessage(1));

        ProfileVars vars = validVars();
        vars.setName("12345678901");
        assertEquals(String.format(app.getString(R.string.check_nickname_length_over), 10), vars.getValidationMessage(1));
        vars = validVars();
        vars.setGender(null);
        assertEquals(app.getString(R.string.check_gender_empty), vars.getValidationMessage(1));
        vars = validVars();
        // 48 is outside the accepted prefecture codes and is reported as empty.
        vars.setPrefectureCode(48);
        vars.setCityCode(48001);
        assertEquals(app.getString(R.string.check_prefecture_empty), vars.getValidationMessage(0));
        vars = validVars();
        // 13001 belongs to prefecture 13, not 27, so it fails the match with argument 1. With
        // argument 0 the match is skipped and the message is empty.
        vars.setCityCode(13001);
        assertEquals(app.getString(R.string.check_city_illegal), vars.getValidationMessage(1));
        assertEquals("", vars.getValidationMessage(0));
        vars = validVars();
        // -1 for year, month and day stands for an unset birthday.
        vars.setBirthday(-1, -1, -1);
        assertEquals(app.getString(R.string.check_birthday), vars.getValidationMessage(1));

        // Failures are joined with newlines in check order: nickname, city, then birthday. Gender
        // and intro still pass, so they add nothing.
        vars.setName("");
        vars.setCityCode(0);
        assertEquals(app.getString(R.string.check_nickname_empty) + "\n" + app.getString(R.string.check_city_empty)
                + "\n" + app.getString(R.string.check_birthday), vars.getValidationMessage(1));
    }

    @Test
    public void cityAndIntroBounds() throws Exception {
        // For prefecture 13, city 0 means empty, 13999 is the last valid code, and 14001 falls
        // outside the range.
        assertEquals(app.getString(R.string.check_city_empty), CommonValidate.validateCity(13, 0));
        assertEquals("", CommonValidate.validateCity(13, 13999));
        assertEquals(app.getString(R.string.check_city_illegal), CommonValidate.validateCity(13, 14001));

        // Both bounds are inclusive: lengths 5 and 8 pass, while 4 and 9 fail with the matching
        // message.
        CommonParams.setParams(new JSONObject("{\"introMinLength\":5,\"introMaxLength\":8}"));
        assertEquals(String.format(app.getString(R.string.check_intro_length_min), 5), CommonValidate.validateIntro("1234"));
        assertEquals("", CommonValidate.validateIntro("12345"));
        assertEquals("", CommonValidate.validateIntro("12345678"));
        assertEquals(String.format(app.getString(R.string.check_intro_length_over), 8), CommonValidate.validateIntro("123456789"));
        // A minimum of 0 accepts an empty intro, even when no maximum is given.
        CommonParams.setParams(new JSONObject("{\"introMinLength\":0}"));
        assertEquals("", CommonValidate.validateIntro(""));
    }
}
