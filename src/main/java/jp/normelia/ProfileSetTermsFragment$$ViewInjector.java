/*
 * Wires the terms page's close button to the target's termsCloseOnClick through a debouncing
 * listener, passing along the clicked view. No fields are bound, so reset is empty.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ProfileSetTermsFragment$$ViewInjector<T extends ProfileSetTermsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_set_terms_close_button, "method 'termsCloseOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.termsCloseOnClick(view);
      }
    });
  }

  @Override public void reset(T target) {
  }
}
