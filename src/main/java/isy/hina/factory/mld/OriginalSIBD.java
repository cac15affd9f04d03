package isy.hina.factory.mld;

import android.content.Context;
import android.content.DialogInterface;

import org.andengine.util.call.Callback;

/**
 * String specialization of OriginalGIBD, so the callback receives the entered text with no
 * conversion.
 */
public class OriginalSIBD extends OriginalGIBD<String>{
	
	public OriginalSIBD(Context context, int resXY, int resYH, int tvWidth, int tvHeight, Callback<String> callback,
			DialogInterface.OnCancelListener OnCancelListener) {
		super(context, resXY, resYH, tvWidth, tvHeight, callback, OnCancelListener);
	}
	
	public OriginalSIBD(Context context, int resXY, int resYH, int tvWidth, int tvHeight, String hint, 
			Callback<String> callback, DialogInterface.OnCancelListener OnCancelListener){
		super(context, resXY, resYH, tvWidth, tvHeight, hint, callback, OnCancelListener);
	}
    
    @Override
    protected String generateResult(String result) {
            return result;
    }
}
