package jp.normelia;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ProfileSetFragment$$ViewInjector<T extends ProfileSetFragment> implements ButterKnife.Injector<T> {
  /**
   * This binds nine fields and two click handlers to views in the fragment layout. Each field is
   * cast to the type its layout view must have.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.editForm = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_form, "field 'mEditForm'"), R.id.profile_set_form, "field 'mEditForm'");
    target.nicknameEdit = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_nickname_edit, "field 'mEditNickname'"), R.id.profile_set_nickname_edit, "field 'mEditNickname'");
    target.genderGroup = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_gender_group, "field 'mRadioGroupGender'"), R.id.profile_set_gender_group, "field 'mRadioGroupGender'");
    target.genderMaleRadio = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_gender_m_radio, "field 'mRadioGenderM'"), R.id.profile_set_gender_m_radio, "field 'mRadioGenderM'");
    target.genderFemaleRadio = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_gender_f_radio, "field 'mRadioGenderF'"), R.id.profile_set_gender_f_radio, "field 'mRadioGenderF'");
    target.prefectureSpinner = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_prefecture_spinner, "field 'mSpinnerPrefecture'"), R.id.profile_set_prefecture_spinner, "field 'mSpinnerPrefecture'");
    target.birthdayButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_birthday_button, "field 'mButtonBirthday'"), R.id.profile_set_birthday_button, "field 'mButtonBirthday'");
    target.codeEdit = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_code_edit, "field 'mEditCode'"), R.id.profile_set_code_edit, "field 'mEditCode'");
    target.introEdit = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_intro_edit, "field 'mEditIntro'"), R.id.profile_set_intro_edit, "field 'mEditIntro'");
    view = (View) finder.findRequiredView(source, R.id.profile_set_rule_button, "method 'showTermsDialog'");
    // The debouncing listener drops a click that arrives before the previous one has been handled.
    // This keeps a double tap from opening the terms twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showTermsDialog();
      }
    });
    // The quoted text is only a label; the handler calls submit(). The debounce keeps a double tap
    // from sending the profile twice.
    view = (View) finder.findRequiredView(source, R.id.profile_set_submit_button, "method 'submitOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submit();
      }
    });
  }

  /**
   * Only fields are cleared here. The click listeners go away with the discarded views.
   */
  @Override public void reset(T target) {
    target.editForm = null;
    target.nicknameEdit = null;
    target.genderGroup = null;
    target.genderMaleRadio = null;
    target.genderFemaleRadio = null;
    target.prefectureSpinner = null;
    target.birthdayButton = null;
    target.codeEdit = null;
    target.introEdit = null;
  }
}
