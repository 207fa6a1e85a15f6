/*
 * Callbacks for a dialog's confirm and cancel buttons.
 */
package jp.normelia.common.dialog;

import java.util.EventListener;

public interface CustomDialogListener extends EventListener
{
	void onConfirm();
	void onCancel();
}
