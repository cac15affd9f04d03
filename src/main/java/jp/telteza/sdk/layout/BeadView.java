/*
 * Places a banner ad view, built by a BeadLayout, into an activity's content area at the top or
 * bottom, and layers a small logo over it that slides in and out. applyBannerLayout wraps the
 * banner in a container whose id is bannerID, replacing any earlier container with that id, and
 * wires touch listeners that report web-view taps and logo taps to a BeadViewEventListener. Child
 * views are found through currentActivity by ids offset from bannerID, so applyBannerLayout must
 * set it before any helper runs. The logo rests shifted right by 80% of its width, pops fully in,
 * and tucks back; logoShown decides whether a logo tap pops it or reports the link.
 */
package jp.telteza.sdk.layout;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.telteza.sdk.BeadData;

public class BeadView extends RelativeLayout {

	/******************************************************************

	広告バナーをアプリ(画面）に配置します。
	applyBannerLayoutメソッドは BeadLayoutのcreateBannerAdViewを呼び出し
	実際に広告表示を行います。

	このクラスのapplyBannerLayoutメソッドではバナー広告のWebViewへの設定と、その上に
	ロゴイメージを表示をし、ロゴイメージ部分クリック時の動作とWebView部分クリック
	時の動作の分離実装をしています。

	*******************************************************************/

	private View spareBannerView = null;

	//広告バナー
	private View bannerAdView = null;

	//動作通知インターフェース
	public interface BeadViewEventListener {

		// ロゴイメージがクリックされた際の動作を通知するための
		// インターフェース
		public void onBannerLogoViewClick(String hyperLink);

		// WebView部分（ロゴ以外）がクリックされた際の動作を通知する
		// ためのインターフェース
		public void onWebViewClick(String hyperLink);
	}

	//動作通知インターフェースへの参照
	private BeadViewEventListener mEventListener = null;

	private final String mHtmlFileName = null;

	//Contentのあるアクティビティへの参照
	private Activity currentActivity = null;

	private Bitmap adBitmap_a = null;
	private Bitmap adBitmap_b = null;

	private BeadData adData_a = null;
	private BeadData adData_b = null;

	private static final String ACTION_TYPE_APP = "APP";

	private boolean BannerShown = true;

	//ロゴイメージサイズ(dpスケール)
	protected static final int BANNERLOGO_IMAGE_HEIGHT = 15;
	/**
	 * Pixel size of the logo, computed in applyBannerLayout; see the worked numbers there.
	 */
	private float logoWidth_target = 0;

	private float logoHeight_target = 0;

	/**
	 * True from the moment a pop starts until the following tuck animation ends; the logo's touch
	 * listener reads it to choose between popping and reporting the link.
	 */
	private boolean logoShown = false;

	//コンストラクタ
	//動作通知インターフェースを引数とします。
	public BeadView(Activity activity, BeadViewEventListener el) {

		super(activity);
		mEventListener = el;
	}

	/**
	 * Wiggles the view with id 1 around its bottom-centre pivot by plus or minus 2 degrees, 10 ms
	 * per swing, reversing for 15 repeats, about 160 ms in all.
	 */
	private void animateButton() {
		Button btn = currentActivity.findViewById(1);
		if (btn != null) {
			RotateAnimation anim = new RotateAnimation(-2.0f, 2.0f, (btn.getWidth() / 2), btn.getHeight());
			anim.setDuration(10);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(15);
			btn.startAnimation(anim);
		}
	}

	/**
	 * Tucks the logo with a 10 ms slide posted 10 ms later; unlike animateHideLogo it leaves
	 * logoShown unchanged.
	 */
	private void animateHideFastLogo(final int bannerID) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The logo id is derived as bannerID + 9, so ids near each banner id must not be
				// reused by other views in the activity.
				ImageView logo = currentActivity.findViewById(bannerID + 9);
				if (logo != null) {

					// The tucked offset is 80% of the width to the right: a 100 px wide logo moves
					// 80 px, leaving 20 px in view, and setFillAfter holds it there after the
					// animation ends.
					TranslateAnimation anim = new TranslateAnimation(0, (float) (logo.getWidth() - (logo.getWidth() * 0.2)), 0, 0);
					anim.setDuration(10);
					anim.setFillAfter(true);
					logo.startAnimation(anim);
				}
			}
		}, 10);

	}

	/**
	 * Slides the logo back to its tucked position 1.5 s after it popped out. logoShown is cleared
	 * only when this slide ends, so taps during the delay still report the link.
	 */
	private void animateHideLogo(final int bannerID) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ImageView logo = currentActivity.findViewById(bannerID + 9);
				if (logo != null) {

					TranslateAnimation anim = new TranslateAnimation(0, (float) (logo.getWidth() - (logo.getWidth() * 0.2)), 0, 0);
					anim.setDuration(300);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							logoShown = false;
						}
					});
					logo.startAnimation(anim);
				}
			}
		}, 1500);

	}

	/**
	 * logoShown is set before the null check, so if the logo is missing, later taps go straight to
	 * the link branch.
	 */
	private void animatePopLogo(final int bannerID) {
		ImageView logo = currentActivity.findViewById(bannerID + 9);
		logoShown = true;
		if (logo != null) {

			// Slides from the tucked offset back to 0 over 1 s; animateHideLogo then waits 1.5 s
			// and tucks in 0.3 s, so one pop keeps the logo out for about 2.8 s.
			TranslateAnimation anim = new TranslateAnimation((float) (logo.getWidth() - (logo.getWidth() * 0.2)), 0, 0, 0);
			anim.setDuration(1000);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					animateHideLogo(bannerID);

				}
			});
			logo.startAnimation(anim);
		}

	}

	private void setLabelTextClickListener() {
		TextView label = findViewById(10);
		if (label != null) {
			label.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
					}
					return false;
				}
			});
		}
	}

	/**
	 * Tucks the logo right away and installs its tap handler: a tap while tucked pops it, a tap
	 * while shown reports the fixed home link to the listener.
	 */
	private void setLogoClickListener(final int bannerID) {

		ImageView logo = currentActivity.findViewById(bannerID + 9);
		Log.i("BEAD", "logo Clicked");
		if (logo != null) {

			animateHideFastLogo(bannerID);

			logo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Check Image Touch
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// ロゴが隠れている場合は表示し、表示中ならリンクを通知する
						if (!logoShown) {
							animatePopLogo(bannerID);
							Log.i("Clicked", "logo Clicked");
						}
						else {
							if (mEventListener != null) { // user click
								mEventListener.onBannerLogoViewClick("http://sdk-home.example");
							}
						}
					}
					// Returning false does not consume the event, so the logo's own touch handling
					// still runs.
					return false;
				}
			});
		}
	}

	/**
	 * Reports each finger-up on the banner's web view to the listener with the ad's href; it fires
	 * on every ACTION_UP, including the end of a drag, and does not consume the event.
	 */
	private void setWebViewClickListener(final String url, final int bannerID) {

		// The web view id is derived as bannerID + 6.
		WebView webview = currentActivity.findViewById(bannerID + 6);
		if (webview != null) {
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.i("BEAD", "Clicked WebView");
						if (mEventListener != null) { // user click
							mEventListener.onWebViewClick(url);
						}
					}
					return false;
				}
			});
		}
	}

	/**********************************************
	 * バナー広告をアプリケーションに配置します。
	 *    ・BeadDataは表示する広告データです。
	 *    ・positionパラメータは広告データに位置がない場合の配置位置です
	 *    （"1"で上、"0"で下）。
	 *    ・BeadLayout layoutはバナーのViewを生成するレイアウトです。
	 **************************************************************/
	public View applyBannerLayout(Activity activity, BeadData data, Bitmap bitmap, String label,
				BeadLayout layout, String position, String layoutMode, final int bannerID) {

		// Stored first because every helper below finds views through currentActivity; with null
		// data nothing is added and null is returned.
		currentActivity = activity;
		if (data == null) {
			// 広告が取れなかった場合の処理
			Log.e("Bead", "BANNER NO DATA");
			return null;
		}

		//ロゴのサイズ（端末サイズによらず固定）の設定
		float logoHeight = 158;

		// sc scales the 158-unit logo height down to 15 dp, and both targets keep the 720:158
		// shape. At density 1, sc = 15/158 ≈ 0.095, giving 15 px by about 68.4 px; at density 2,
		// dp(15)=30 and dp(158)=316, giving 60 px by about 273 px.
		float sc = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNERLOGO_IMAGE_HEIGHT, activity.getResources().getDisplayMetrics()) / logoHeight;
		logoHeight_target = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 158, activity.getResources().getDisplayMetrics()) * sc;
		logoWidth_target = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 720, activity.getResources().getDisplayMetrics()) * sc;

		//***********************************************
		 //バナー広告のレイアウトの呼び出し
		//*************************************************

		bannerAdView = layout.createBannerAdView(activity, bitmap,
				label,
				data.getIcon_Text(), data.getIcon_title(), true, "", bannerID);

		// Full width, wrapped height, centred horizontally; the vertical rule is chosen below from
		// the ad data or, when that has no position, from the position argument.
		RelativeLayout.LayoutParams newRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

		newRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		//広告バナーの位置の設定
		if (data.getPosition() != null) {
			// A data position other than HEADER or FOOTER, or an argument other than "1" or "0",
			// adds no vertical rule here and sets no gravity later.
			if (data.getPosition().equals("HEADER")) {
				newRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}
			if (data.getPosition().equals("FOOTER")) {
				newRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			}
		}
		else {
			//Dataから得られず、パラメータに指定してある場合
			if (position.equals("1")) {
				newRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}
			if (position.equals("0")) {
				newRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			}
		}

		RelativeLayout relativeLayout = new RelativeLayout(activity);
		// The id is set before the lookup below but the container is not attached yet, so
		// findViewById still finds the container an earlier call added with the same bannerID.
		relativeLayout.setId(bannerID);
		Log.e("Bead", "BANNER SET ID " + String.valueOf(bannerID));
		relativeLayout.setLayoutParams(newRelativeLayoutParams);
		View currentView = activity.findViewById(bannerID);
		// Removing the old container makes a repeat call with the same bannerID replace the banner
		// rather than stack a second one.
		if (currentView != null) {
			ViewGroup parent = (ViewGroup) currentView.getParent();
			parent.removeView(currentView);
			Log.e("Bead", "BANNER REMOVED " + String.valueOf(bannerID));
		}
		relativeLayout.addView(bannerAdView);
		// addContentView puts the container on top of the activity's existing content rather than
		// replacing it.
		activity.addContentView(relativeLayout, newRelativeLayoutParams);

		// After addView the banner holds RelativeLayout.LayoutParams from its new parent; the
		// centring rule is applied when these params are set again further down.
		RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerAdView.getLayoutParams();
		bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// Inside the content frame the container holds FrameLayout.LayoutParams, where the
		// RelativeLayout rules above have no effect, so the same top or bottom choice is repeated
		// as gravity.
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		if (data.getPosition() != null) {
			if (data.getPosition().equals("HEADER")) {
				frameParams.gravity = Gravity.TOP;
			}
			if (data.getPosition().equals("FOOTER")) {
				frameParams.gravity = Gravity.BOTTOM;
			}
		}
		else {
			//Dataから得られず、パラメータに指定してある場合
			if (position.equals("1")) {
				frameParams.gravity = Gravity.TOP;
			}
			if (position.equals("0")) {
				frameParams.gravity = Gravity.BOTTOM;
			}
		}

		relativeLayout.setLayoutParams(frameParams);

		bannerAdView.setLayoutParams(bannerParams);

		if (data != null) {
			// Listeners are wired only after the container is in the activity, because both
			// helpers look up the web view and logo through currentActivity by id.
			setWebViewClickListener(data.getHref(), bannerID);
			setLogoClickListener(bannerID);
		}

		// 少し遅らせてロゴイメージを表示する
		final Handler handler = new Handler();
		// Half a second after setup the logo pops in; the fast tuck started by
		// setLogoClickListener fires at 10 ms, so the logo begins tucked.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animatePopLogo(bannerID);
			}
		}, 500);

		// Returns the banner view itself, not the container that was added to the activity.
		return bannerAdView;
	}

}
