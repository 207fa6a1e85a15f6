package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

public class ProfileSetConfirmFragment$$ViewInjector<T extends jp.normelia.ProfileSetConfirmFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.nicknameText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_nickname_text, "field 'mTextNickname'"), R.id.profile_set_confirm_nickname_text, "field 'mTextNickname'"));
    target.genderText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_gender_text, "field 'mTextGender'"), R.id.profile_set_confirm_gender_text, "field 'mTextGender'"));
    target.prefectureText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_prefecture_text, "field 'mTextPrefecture'"), R.id.profile_set_confirm_prefecture_text, "field 'mTextPrefecture'"));
    target.birthText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_birth_text, "field 'mTextBirth'"), R.id.profile_set_confirm_birth_text, "field 'mTextBirth'"));
    target.codeText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_code_text, "field 'mTextCode'"), R.id.profile_set_confirm_code_text, "field 'mTextCode'"));
    target.introText = ((android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.profile_set_confirm_intro_text, "field 'mTextIntro'"), R.id.profile_set_confirm_intro_text, "field 'mTextIntro'"));
    View view;
    view = (View) finder.findRequiredView(source, R.id.profile_set_confirm_ok_button, "field 'mButtonOk' and method 'confirmOkOnClick'");
    target.okButton = ((android.widget.Button) finder.castView(view, R.id.profile_set_confirm_ok_button, "field 'mButtonOk'"));
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.submit(clickedView);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.profile_set_confirm_cancel_button, "field 'mButtonCancel' and method 'confirmCancelOnClick'");
    target.cancelButton = ((android.widget.Button) finder.castView(view, R.id.profile_set_confirm_cancel_button, "field 'mButtonCancel'"));
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.cancelConfirm(clickedView);
        }
      });
  }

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
