/*
 * Builds an AlertDialog with a digits-only text field in place of the plain text input of
 * StringInputDialogBuilder. The constructors hand every argument to the parent and also keep their
 * own copies, which the overridden create() reads. OK passes the typed text through the inherited
 * generateResult and on to the callback, and a rejected value shows the error toast instead. The
 * Cancel button and the back key both end in the same cancel listener.
 */
package isy.hina.factory.mld;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;

/**
 * Input dialog builder like StringInputDialogBuilder whose text field takes numbers only.
 */
public class OriginalGIBD<T> extends StringInputDialogBuilder {

	private final Context context;
	private final int titleResID, messageResID, errorResID, iconResID;
	private final String defaultText;
	private final Callback<T> callback;
	private final DialogInterface.OnCancelListener onCancelListener;

	public OriginalGIBD(Context context, int titleResID, int messageResID, int errorResID, int iconResID,
			Callback<T> callback, DialogInterface.OnCancelListener onCancelListener) {
		// Starts the field empty by passing "" as the default text.
		this(context, titleResID, messageResID, errorResID, iconResID, "", callback, onCancelListener);
	}

	@SuppressWarnings("unchecked")
	public OriginalGIBD(Context context, int titleResID, int messageResID, int errorResID, int iconResID,
			String defaultText, Callback<T> callback, DialogInterface.OnCancelListener onCancelListener) {
		super(context, titleResID, messageResID, errorResID, iconResID, defaultText,
				(Callback<String>) callback, onCancelListener);
		this.context = context;
		this.titleResID = titleResID;
		this.messageResID = messageResID;
		this.errorResID = errorResID;
		this.iconResID = iconResID;
		this.defaultText = defaultText;
		this.callback = callback;
		this.onCancelListener = onCancelListener;
	}

	@Override
	public Dialog create() {
		final EditText editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText(defaultText);
		return new AlertDialog.Builder(context)
				.setTitle(titleResID)
				.setMessage(messageResID)
				.setIcon(iconResID)
				.setView(editText)
				.setOnCancelListener(onCancelListener)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String result;
						// generateResult signals an unacceptable entry by throwing
						// IllegalArgumentException; the toast then shows errorResID and the return
						// skips the callback, so the caller hears only about accepted input.
						try {
							result = generateResult(editText.getText().toString());
						} catch (IllegalArgumentException e) {
							Toast.makeText(context, errorResID, Toast.LENGTH_SHORT).show();
							return;
						}
						// The cast is unchecked: whatever T is, the object passed on is the String
						// returned by generateResult.
						callback.onCallback((T) result);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
	}
}
