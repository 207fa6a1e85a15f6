/*
 * Binds the profile form's views and click handlers onto a ProfileSetFragment. inject looks up
 * nine views by resource id and stores them in the target's package-private fields. It then wires
 * the terms and submit buttons to the target's methods through debouncing listeners. The fragment
 * calls inject right after inflating its layout and reset when its view is destroyed, so the
 * fields are set only between those two calls.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ProfileSetFragment$$ViewInjector<T extends ProfileSetFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws an exception naming the quoted field when the id is absent from
   * source, so a layout missing any of these views stops injection. castView then casts each view
   * to the declared type of its field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.editForm = finder.castView(finder.findRequiredView(source, R.id.profile_set_form, "field 'editForm'"), R.id.profile_set_form, "field 'editForm'");
    target.nicknameEdit = finder.castView(finder.findRequiredView(source, R.id.profile_set_nickname_edit, "field 'nicknameEdit'"), R.id.profile_set_nickname_edit, "field 'nicknameEdit'");
    target.genderGroup = finder.castView(finder.findRequiredView(source, R.id.profile_set_gender_group, "field 'genderGroup'"), R.id.profile_set_gender_group, "field 'genderGroup'");
    target.genderMaleRadio = finder.castView(finder.findRequiredView(source, R.id.profile_set_gender_m_radio, "field 'genderMaleRadio'"), R.id.profile_set_gender_m_radio, "field 'genderMaleRadio'");
    target.genderFemaleRadio = finder.castView(finder.findRequiredView(source, R.id.profile_set_gender_f_radio, "field 'genderFemaleRadio'"), R.id.profile_set_gender_f_radio, "field 'genderFemaleRadio'");
    target.prefectureSpinner = finder.castView(finder.findRequiredView(source, R.id.profile_set_prefecture_spinner, "field 'prefectureSpinner'"), R.id.profile_set_prefecture_spinner, "field 'prefectureSpinner'");
    target.birthdayButton = finder.castView(finder.findRequiredView(source, R.id.profile_set_birthday_button, "field 'birthdayButton'"), R.id.profile_set_birthday_button, "field 'birthdayButton'");
    target.codeEdit = finder.castView(finder.findRequiredView(source, R.id.profile_set_code_edit, "field 'codeEdit'"), R.id.profile_set_code_edit, "field 'codeEdit'");
    target.introEdit = finder.castView(finder.findRequiredView(source, R.id.profile_set_intro_edit, "field 'introEdit'"), R.id.profile_set_intro_edit, "field 'introEdit'");
    // Click bindings store no field. Each listener keeps the final target and reaches the fragment
    // through it.
    view = finder.findRequiredView(source, R.id.profile_set_rule_button, "method 'showTermsDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showTermsDialog();
      }
    });
    // The debounce keeps a double tap from sending the profile twice.
    view = finder.findRequiredView(source, R.id.profile_set_submit_button, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submit();
      }
    });
  }

  /**
   * Only the nine view fields are cleared here. The click listeners set in inject stay attached to
   * their views.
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
