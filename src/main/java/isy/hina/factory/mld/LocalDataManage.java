/*
 * Reads and writes bitmaps as files in the app's private storage and builds a content URI so
 * another app can be given a saved file.
 */
package isy.hina.factory.mld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.core.content.FileProvider;

public class LocalDataManage {
	
	public static final Bitmap loadBitmapLocalStorage( final String fileName,final Context activity ) throws IOException , FileNotFoundException {
	    InputStream inputStream = null;
	    try {
	        // A missing file throws FileNotFoundException; the finally then closes a null stream,
	        // and that error is swallowed.
	        inputStream = activity.openFileInput( fileName );
	        // decodeStream returns null rather than throwing when the bytes are not an image.
	        return BitmapFactory.decodeStream(inputStream);
	    } finally {
	        try { inputStream.close(); } catch (Exception e) {}
	    }
	}
	
	public static final boolean savePngLocalStorage(String fileName, Bitmap bitmap, Context activity) throws IOException {
		OutputStream outs = null;
		Bitmap copy = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			outs = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Writes an ARGB_8888 copy, recycled afterwards, so the caller's bitmap is left alone;
			// compress's success flag is returned.
			copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			return copy.compress(Bitmap.CompressFormat.PNG, 100, outs);
		} finally {
			if (copy != null) {
				copy.recycle();
			}
			try{
				outs.close(); } catch (Exception e) {}
		}
	}

	/**
	 * The content:// address through which the manifest's FileProvider lends a file saved by
	 * savePngLocalStorage to another app.
	 */
	public static final Uri getShareUri(String fileName, Context activity) {
		// Resolves in getFilesDir, where openFileOutput writes.
		return FileProvider.getUriForFile(activity, "isy.hina.factory.mld.fileprovider",
				new File(activity.getFilesDir(), fileName));
	}
}
