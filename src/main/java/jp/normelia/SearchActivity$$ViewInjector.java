/*
 * Binds the navigation buttons of SearchActivity's layout to its finishActivity, refreshSearch and
 * openChatList methods when ButterKnife.inject is called on the activity. Each view is looked up
 * with findRequiredView, so a layout missing one of these ids fails during injection.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;

import net.appinstant.deai_chat_talk.R;

// Generated code from Butter Knife. Do not modify!
public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainnavi_mypage_button, "method 'finishActivity'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.finishActivity();
        }
      });
    view = finder.findRequiredView(source, R.id.mainnavi_search_button, "method 'refreshSearch'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.refreshSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.mainnavi_chat_button, "method 'openChatList'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openChatList();
        }
      });
  }

  /**
   * Nothing to clear, because only click listeners are set and no fields of the target are
   * assigned.
   */
  @Override public void reset(T target) {
  }
}
