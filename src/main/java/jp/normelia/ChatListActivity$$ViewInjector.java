/*
 * Binds the three navigation buttons of a ChatListActivity layout to its actionMyPage,
 * actionSearch and actionChat methods when ButterKnife.inject runs, so the activity must set its
 * content view first.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

public class ChatListActivity$$ViewInjector<T extends ChatListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error naming the given method if the id is missing from the
    // layout. Each button gets a DebouncingOnClickListener, which ignores rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.mainnavi_mypage_button, "method 'actionMyPage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.actionMyPage();
        }
      });
    view = finder.findRequiredView(source, R.id.mainnavi_search_button, "method 'actionSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.actionSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.mainnavi_chat_button, "method 'actionChat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.actionChat();
        }
      });
  }

  /**
   * Nothing to undo here, because only click listeners are set and no fields are bound.
   */
  @Override public void reset(T target) {
  }
}
