/*
 * Binds the chat screen's two progress bars, send and photo buttons and message field to its
 * fields by view ID. It routes the two buttons' clicks to onSendClicked and onPhotoClicked through
 * debouncing listeners, and reset clears the same five fields.
 */
package jp.normelia;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

public class ChatActivity$$ViewInjector<T extends ChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required, so a layout without one of these IDs fails here, with the quoted
    // text naming the missing field.
    target.messageProgress = finder.castView(finder.findRequiredView(source, R.id.chat_message_progress, "field 'messageProgress'"), R.id.chat_message_progress, "field 'messageProgress'");
    View view = finder.findRequiredView(source, R.id.chat_message_button, "field 'messageButton' and method 'onSendClicked'");
    target.messageButton = finder.castView(view, R.id.chat_message_button, "field 'messageButton'");
    // The listener goes on the same view that was just cast into messageButton, and debouncing
    // ignores a second tap that follows the first too closely.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendClicked();
        }
      });
    target.photoProgress = finder.castView(finder.findRequiredView(source, R.id.chat_photo_progress, "field 'photoProgress'"), R.id.chat_photo_progress, "field 'photoProgress'");
    view = finder.findRequiredView(source, R.id.chat_photo_button, "field 'photoButton' and method 'onPhotoClicked'");
    target.photoButton = finder.castView(view, R.id.chat_photo_button, "field 'photoButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPhotoClicked();
        }
      });
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.chat_message_text, "field 'messageText'"), R.id.chat_message_text, "field 'messageText'");
  }

  /**
   * Drops every view reference set in inject, so the screen holds none of them once unbound.
   */
  @Override public void reset(T target) {
    target.messageProgress = null;
    target.messageButton = null;
    target.photoProgress = null;
    target.photoButton = null;
    target.messageText = null;
  }
}
