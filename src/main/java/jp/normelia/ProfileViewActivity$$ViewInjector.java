/*
 * Connects the three navigation buttons of the profile view screen to the activity's actionMyPage,
 * actionSearch and actionChat methods through debouncing listeners. Only click handlers are set,
 * so reset has nothing to clear.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ProfileViewActivity$$ViewInjector<T extends ProfileViewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is required. If the layout lacks a button, inject throws before any later buttons
    // are wired.
    view = finder.findRequiredView(source, R.id.mainnavi_mypage_button, "method 'actionMyPage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.actionMyPage();
      }
    });
    view = finder.findRequiredView(source, R.id.mainnavi_search_button, "method 'actionSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.actionSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.mainnavi_chat_button, "method 'actionChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.actionChat();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
