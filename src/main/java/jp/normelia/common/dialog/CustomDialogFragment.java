package jp.normelia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import net.appinstant.deai_chat_talk.R;

/**
 * Message dialog that reports its button presses to the listener given through setListener.
 */
public class CustomDialogFragment extends DialogFragment
{
	private CustomDialogListener listener = null;

	public static CustomDialogFragment newInstance(String message)
	{
		CustomDialogFragment f = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		// newInstance always stores type 0, so only the OK button is built; type 1 adds a cancel
		// button.
		args.putInt("type", 0);
		f.setArguments(args);
		return f;
	}

	public void setListener(CustomDialogListener l)
	{
		this.listener = l;
		// A fragment listener is kept as the target, so a recreated dialog finds it again.
		if (l instanceof Fragment) setTargetFragment((Fragment) l, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState)
	{
		if (listener == null) listener = (CustomDialogListener) getTargetFragment();
		String message = getArguments().getString("message");
		int type = getArguments().getInt("type");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// setListener must be called before a button is pressed, because the field
					// starts as null; a recreated dialog takes it back from its target fragment.
					listener.onConfirm();
					dismiss();
				}
			});

		if (type == 1)
		{
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					listener.onCancel();
					dismiss();
				}
			});
		}
		return builder.create();
	}
}
