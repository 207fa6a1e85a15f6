package jp.normelia;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.appinstant.deai_chat_talk.R;

/**
 * Binds the package-visible fields of ChatActivity and wires the send and photo buttons to their
 * handlers.
 */
public class ChatActivity$$ViewInjector<T extends jp.normelia.ChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.messageProgress = finder.castView(finder.findRequiredView(source, R.id.chat_message_progress, "field 'mChatMessageProgress'"), R.id.chat_message_progress, "field 'mChatMessageProgress'");
    View view = finder.findRequiredView(source, R.id.chat_message_button, "field 'mChatMessageButton' and method 'chatMessageOnClick'");
    target.messageButton = finder.castView(view, R.id.chat_message_button, "field 'mChatMessageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendClicked();
        }
      });
    target.photoProgress = finder.castView(finder.findRequiredView(source, R.id.chat_photo_progress, "field 'mChatPhotoProgress'"), R.id.chat_photo_progress, "field 'mChatPhotoProgress'");
    view = finder.findRequiredView(source, R.id.chat_photo_button, "field 'mChatPhotoButton' and method 'chatPhotoOnClick'");
    target.photoButton = finder.castView(view, R.id.chat_photo_button, "field 'mChatPhotoButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPhotoClicked();
        }
      });
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.chat_message_text, "field 'mChatMessageEditText'"), R.id.chat_message_text, "field 'mChatMessageEditText'");
  }

  /**
   * Clears every bound field, after which the views must not be touched.
   */
  @Override public void reset(T target) {
    target.messageProgress = null;
    target.messageButton = null;
    target.photoProgress = null;
    target.photoButton = null;
    target.messageText = null;
  }
}
