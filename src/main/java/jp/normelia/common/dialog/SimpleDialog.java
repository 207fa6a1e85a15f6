/*
 * Builds a one-button alert dialog showing the message given to newInstance. The message travels
 * in the fragment arguments, so it is still there when the dialog is recreated.
 */
package jp.normelia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import net.appinstant.deai_chat_talk.R;

/**
 * 選択肢のない単純なダイアログ
 * 確定ボタン(OK)押下後、自動的に消える
 */
public class SimpleDialog extends DialogFragment {

	public static SimpleDialog newInstance(String message) {
		SimpleDialog f = new SimpleDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {
		String message = getArguments().getString("message");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// A null click listener still closes the dialog on OK, with no callback to the caller.
		builder.setPositiveButton(R.string.dialog_ok, null);
		return builder.create();
	}
}
