/*
 * Builds banner ad views on top of BeadLayout. The constructor copies five string options from XML
 * attributes. A missing attribute leaves its field null. createAdView returns null, so
 * createBannerAdView is the only method here that returns a view. It sizes the banner from the
 * bitmap's dimensions, adds it to a base layout and paints the background black. The image height
 * scale is 1.0 in both orientations, and the download button uses the green drawable.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import jp.telteza.R;
import jp.telteza.sdk.Bead;

public class BeadBannerLayout extends BeadLayout{
	private Bead mBeadBanner = null;
	private String BeadBanner_sid;  	//SID for banner
	private String BeadBanner_refresh_rate; 	//Refresh rate for banner
	private String BeadBanner_is_overlay; 	//Is_overlay for banner
	private String BeadBanner_position;   //Position for banner
	private String BeadBanner_transitionAnimation; //TransitionAnimation for banner
	
	
	private static final int BUTTON_HEIGHT = 45; 

	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 1.0f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = 1.0f;

	/** Constructor Methods. */
	public BeadBannerLayout() {
		super();
	}
	public BeadBannerLayout(Context context) {
		this(context, null);
	}
	/**
	 * Reads the attributes from the BeadOptions styleable with no default style.
	 */
	public BeadBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Any attribute that is missing reads as null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeadOptions, 0, 0);
		try{
			BeadBanner_sid = a.getString(R.styleable.BeadOptions_sid);
			BeadBanner_refresh_rate = a.getString(R.styleable.BeadOptions_refresh_rate);
			BeadBanner_is_overlay = a.getString(R.styleable.BeadOptions_is_overlay);
			BeadBanner_position = a.getString(R.styleable.BeadOptions_position);
			BeadBanner_transitionAnimation = a.getString(R.styleable.BeadOptions_transitionAnimation);
		} finally {
			// In finally, so the TypedArray is recycled even if a read throws.
			a.recycle();
		}		
	}

	@Override
	protected float getImageScaleHeight(Context context) {
		float scale = ADIMAGE_SCALE_HEIGHT_EXIT;
		// Picks the landscape constant when the current configuration is landscape. Both constants
		// are 1.0, so the result is the same either way.
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
				.getConfiguration().orientation) {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE;
		}
		return scale;
	}

	@Override
	View createAdView(Context context, Bitmap image, String videoUrl,
			String landingUrl, String comment, boolean isAppAd, String pkgname) {
		return null;
	}

	@Override
	View createBannerAdView(Context context, Bitmap image, String videoUrl,
			String landingUrl, String comment, boolean isAppAd, String pkgname, int interval) {
		// BaseLayout.

		RelativeLayout baseLayout = createBannerBaseLayout(context);

		// Parameters
		Resources res = context.getResources();
		// Treats the bitmap's pixel size as dp and converts it to device pixels. A 320-pixel-wide
		// image on a density-2.0 screen becomes 640.
		float imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image.getWidth(), res.getDisplayMetrics());
		float imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image.getHeight(), res.getDisplayMetrics());

		// Add banner View
		addBannerView(baseLayout, context, image, videoUrl, landingUrl, comment,
				new RectF(0, 0, imageWidth, imageHeight), interval);

		baseLayout.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);
		return baseLayout;
	}

	@Override
	protected Drawable getDownloadButtonDrawable(Context context) {
		return getButtonLayout().createGreenButtonDrawable(context);
	}}
