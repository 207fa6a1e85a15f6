/*
 * Binds the confirmation screen's six text views and two buttons into ProfileSetConfirmFragment.
 * Each button is wired to the fragment's submit or cancelConfirm handler, with the clicked view
 * passed through. reset clears all eight bound fields once the view is destroyed. The city text
 * view is not bound here; the fragment looks it up itself.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

public class ProfileSetConfirmFragment$$ViewInjector<T extends ProfileSetConfirmFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails when the id is absent from the layout; castView then casts the view
    // to the field's declared type, and the quoted name identifies the field in any error.
    target.nicknameText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_nickname_text, "field 'nicknameText'"), R.id.profile_set_confirm_nickname_text, "field 'nicknameText'");
    target.genderText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_gender_text, "field 'genderText'"), R.id.profile_set_confirm_gender_text, "field 'genderText'");
    target.prefectureText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_prefecture_text, "field 'prefectureText'"), R.id.profile_set_confirm_prefecture_text, "field 'prefectureText'");
    target.birthText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_birth_text, "field 'birthText'"), R.id.profile_set_confirm_birth_text, "field 'birthText'");
    target.codeText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_code_text, "field 'codeText'"), R.id.profile_set_confirm_code_text, "field 'codeText'");
    target.introText = finder.castView(finder.findRequiredView(source, R.id.profile_set_confirm_intro_text, "field 'introText'"), R.id.profile_set_confirm_intro_text, "field 'introText'");
    View view;
    // The view backs both a field and a click handler, so it is looked up once and reused for both
    // bindings.
    view = finder.findRequiredView(source, R.id.profile_set_confirm_ok_button, "field 'okButton' and method 'submit'");
    target.okButton = finder.castView(view, R.id.profile_set_confirm_ok_button, "field 'okButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // The debouncing listener ignores rapid repeat clicks; together with submit disabling both
        // buttons, one tap sends the profile only once.
        @Override public void doClick(View clickedView) {
          target.submit(clickedView);
        }
      });
    // Same pattern as the OK button: one lookup serves the field and the cancel handler.
    view = finder.findRequiredView(source, R.id.profile_set_confirm_cancel_button, "field 'cancelButton' and method 'cancelConfirm'");
    target.cancelButton = finder.castView(view, R.id.profile_set_confirm_cancel_button, "field 'cancelButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.cancelConfirm(clickedView);
        }
      });
  }

  /**
   * Only the fragment's references are cleared; the listeners stay on the views and are released
   * with them.
   */
  @Override public void reset(T target) {
    target.nicknameText = null;
    target.genderText = null;
    target.prefectureText = null;
    target.birthText = null;
    target.codeText = null;
    target.introText = null;
    target.okButton = null;
    target.cancelButton = null;
  }
}
