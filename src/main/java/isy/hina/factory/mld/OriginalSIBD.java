/*
 * Defines a string-valued form of the generic dialog class OriginalGIBD. Both constructors forward
 * every argument unchanged to the parent. generateResult hands back the String it receives, so the
 * callback gets that same String.
 */
package isy.hina.factory.mld;

import android.content.Context;
import android.content.DialogInterface;

import org.andengine.util.call.Callback;

public class OriginalSIBD extends OriginalGIBD<String>{
	
	public OriginalSIBD(Context context, int titleResID, int messageResID, int errorResID, int iconResID, Callback<String> callback,
			DialogInterface.OnCancelListener onCancelListener) {
		super(context, titleResID, messageResID, errorResID, iconResID, callback, onCancelListener);
	}
	
	public OriginalSIBD(Context context, int titleResID, int messageResID, int errorResID, int iconResID, String defaultText, 
			Callback<String> callback, DialogInterface.OnCancelListener onCancelListener){
		super(context, titleResID, messageResID, errorResID, iconResID, defaultText, callback, onCancelListener);
	}
    
    /**
     * Identity conversion: the String passed in is the result, with no parsing or checking here.
     */
    @Override
    protected String generateResult(String result) {
            return result;
    }
}
