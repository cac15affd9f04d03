// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import org.andengine.util.call.Callback;

/** An input dialog whose result is the text as typed. */
public class StringInputDialogBuilder extends GenericInputDialogBuilder<String> {
    public StringInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID,
            int pIconResID, Callback<String> pSuccessCallback, DialogInterface.OnCancelListener pOnCancelListener) {
        super(pContext, pTitleResID, pMessageResID, pErrorResID, pIconResID, pSuccessCallback, pOnCancelListener);
    }

    public StringInputDialogBuilder(Context pContext, int pTitleResID, int pMessageResID, int pErrorResID,
            int pIconResID, String pDefaultText, Callback<String> pSuccessCallback,
            DialogInterface.OnCancelListener pOnCancelListener) {
        super(pContext, pTitleResID, pMessageResID, pErrorResID, pIconResID, pDefaultText, pSuccessCallback,
                pOnCancelListener);
    }

    @Override
    protected String generateResult(String pInput) {
        return pInput;
    }
}
