/*
 * Binds MyProfileFragment's two text fields and its two button handlers to views in the inflated
 * layout, as ButterKnife's injector for that class; reset clears the fields once the view is
 * destroyed.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

public class MyProfileFragment$$ViewInjector<T extends MyProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails when the id is missing from the layout, and the quoted field name
    // goes into that error; castView then casts to the field's type.
    target.nicknameEdit = finder.castView(finder.findRequiredView(source, R.id.my_profile_nickname_edit, "field 'nicknameEdit'"), R.id.my_profile_nickname_edit, "field 'nicknameEdit'");
    target.introEdit = finder.castView(finder.findRequiredView(source, R.id.my_profile_intro_edit, "field 'introEdit'"), R.id.my_profile_intro_edit, "field 'introEdit'");
    ((View) finder.findRequiredView(source, R.id.my_profile_ok_button, "method 'saveProfile'")).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // ButterKnife's debouncing listener ignores rapid repeated clicks, so a quick double tap
        // does not start two saves.
        @Override public void doClick(View clickedView) {
          target.saveProfile();
        }
      });
    ((View) finder.findRequiredView(source, R.id.my_profile_cancel_button, "method 'cancel'")).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.cancel();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views and are released
   * with them.
   */
  @Override public void reset(T target) {
    target.nicknameEdit = null;
    target.introEdit = null;
  }
}
