// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import org.andengine.util.call.Callback;

/** Builds an input dialog: title, message and icon from resource ids, a text field with the
 * default text, OK and cancel. OK hands generateResult(text) to the callback, or shows the error
 * string when that fails; cancel (and BACK) calls the cancel listener. */
public abstract class GenericInputDialogBuilder<T> {
    private final Context mContext;
    private final int mTitleResID;
    private final int mMessageResID;
    private final int mErrorResID;
    private final int mIconResID;
    private final String mDefaultText;
    private final Callback<T> mSuccessCallback;
    private final DialogInterface.OnCancelListener mOnCancelListener;

    public GenericInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID,
            int pIconResID, Callback<T> pSuccessCallback, DialogInterface.OnCancelListener pOnCancelListener) {
        this(pContext, pTitleResID, pMessageResID, pErrorResID, pIconResID, "", pSuccessCallback, pOnCancelListener);
    }

    public GenericInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID,
            int pIconResID, String pDefaultText, Callback<T> pSuccessCallback,
            DialogInterface.OnCancelListener pOnCancelListener) {
        mContext = pContext;
        mTitleResID = pTitleResID;
        mMessageResID = pMessageResID;
        mErrorResID = pErrorResID;
        mIconResID = pIconResID;
        mDefaultText = pDefaultText;
        mSuccessCallback = pSuccessCallback;
        mOnCancelListener = pOnCancelListener;
    }

    protected abstract T generateResult(String pInput);

    public Dialog create() {
        final EditText editText = new EditText(mContext);
        editText.setText(mDefaultText);
        return new AlertDialog.Builder(mContext)
                .setTitle(mTitleResID)
                .setMessage(mMessageResID)
                .setIcon(mIconResID)
                .setView(editText)
                .setOnCancelListener(mOnCancelListener)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        T result;
                        try {
                            result = generateResult(editText.getText().toString());
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(mContext, mErrorResID, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mSuccessCallback.onCallback(result);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        pDialog.cancel();
                    }
                })
                .create();
    }
}
