/*
 * Custom view that reads the same five banner options from XML and draws an 80×80 blue square
 * centred in itself. Construction runs Showing and then the same per-SID count update again
 * through BeadPreference. Each pass loads the stored count, increments and saves it, then saves
 * zero, so the stored count for the SID ends at zero. createBaseLayout, putUserAgent and
 * doFirstSettingForRequestAd are helpers available to subclasses or the package.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.telteza.R;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.BeadConnection;
import jp.telteza.sdk.BeadPreference;
import jp.telteza.sdk.utilities.ConnectionUtil;

public class BeadBannerView extends View{
	private Bead mBeadBanner = null;

	private boolean mDoneFirstSetting = false;

	private BeadConnection mConnection = null;
	private Bead.ContentsOrientation mOrientation = Bead.ContentsOrientation.Auto;
	private String BeadBanner_sid;  	//SID for banner
	private String BeadBanner_refresh_rate; 	//Refresh rate for banner
	private String BeadBanner_is_overlay; 	//Is_overlay for banner
	private String BeadBanner_position;   //Position for banner
	private String BeadBanner_transitionAnimation; //TransitionAnimation for banner

	private int mRequestShowCounter = 0;
	static final int INTERVAL_DEFAULT = 1;

	private int mInterval = INTERVAL_DEFAULT;


	private static final int BUTTON_HEIGHT = 45; 

	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 0.8f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = 0.8f;



	public BeadBannerView(Context context) {
		this(context, null);
	}
	public BeadBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeadOptions, 0, 0);
		try{
			BeadBanner_sid = a.getString(R.styleable.BeadOptions_sid);
			BeadBanner_refresh_rate = a.getString(R.styleable.BeadOptions_refresh_rate);
			BeadBanner_is_overlay = a.getString(R.styleable.BeadOptions_is_overlay);
			BeadBanner_position = a.getString(R.styleable.BeadOptions_position);
			BeadBanner_transitionAnimation = a.getString(R.styleable.BeadOptions_transitionAnimation);
		} finally {
			a.recycle();
		}
		Connecting();
		Showing ( context);

		// Repeats the update Showing just ran. BeadBanner_sid is null if the sid attribute was
		// absent, and that null is passed through as the key.
		mRequestShowCounter = BeadPreference.loadShowCount(context.getApplicationContext(),BeadBanner_sid);

		mRequestShowCounter++;

		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);

		// Keeps the interval at least 1.
		if (mInterval <= 0)
			mInterval = 1;

		mRequestShowCounter = 0;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);

	}

	void Connecting ()
	{

	}

	/**
	 * Loads the stored count for the SID, increments and saves it, then writes zero over it.
	 */
	void Showing (Context context){


		mRequestShowCounter = BeadPreference.loadShowCount(context.getApplicationContext(),BeadBanner_sid);

		mRequestShowCounter++;

		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);

		if (mInterval <= 0)
			mInterval = 1;

		mRequestShowCounter = 0;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);


	}

	private void doFirstSettingForRequestAd(Context context) {

		// The flag only goes from false to true, so later calls change nothing.
		if(!mDoneFirstSetting){
			mDoneFirstSetting = true;
		}		
	}

	private String putUserAgent(Context context) {
		// Creates a WebView only to read its default user-agent string. The string is stored in
		// ConnectionUtil and also returned.
		String userAgent = new WebView(context).getSettings().getUserAgentString();
		ConnectionUtil.setUserAgent(userAgent);
		return userAgent;
	}
	/**
	 * Vertical, wrap-content, dark-grey container.
	 */
	protected LinearLayout createBaseLayout(Context context){
		LinearLayout baselayout = new LinearLayout(context);
		baselayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		baselayout.setOrientation(LinearLayout.VERTICAL);
		baselayout.setBackgroundColor(Color.DKGRAY);
		return baselayout;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 四角を描画
		int x = this.getWidth() / 2;
		int y = this.getHeight() / 2;

		Paint p = new Paint();
		p.setColor(Color.BLUE);
		canvas.drawRect( new Rect(x - 40, y - 40, x + 40, y + 40), p );
	}

}
