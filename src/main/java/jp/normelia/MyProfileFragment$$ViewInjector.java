package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

public class MyProfileFragment$$ViewInjector<T extends jp.normelia.MyProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.nicknameEdit = ((android.widget.EditText) finder.castView((View) finder.findRequiredView(source, R.id.my_profile_nickname_edit, "field 'mEditNickname'"), R.id.my_profile_nickname_edit, "field 'mEditNickname'"));
    target.introEdit = ((android.widget.EditText) finder.castView((View) finder.findRequiredView(source, R.id.my_profile_intro_edit, "field 'mEditIntro'"), R.id.my_profile_intro_edit, "field 'mEditIntro'"));
    ((View) finder.findRequiredView(source, R.id.my_profile_ok_button, "method 'okOnClick'")).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.saveProfile();
        }
      });
    ((View) finder.findRequiredView(source, R.id.my_profile_cancel_button, "method 'cancelOnClick'")).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.cancel();
        }
      });
  }

  @Override public void reset(T target) {
    target.nicknameEdit = null;
    target.introEdit = null;
  }
}
