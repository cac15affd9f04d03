// Stand-in for the Bead ad SDK's layout base (jp.telteza.sdk.layout); no ad service is reached.
package jp.telteza.sdk.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Base of the ad layouts: subclasses build the ad views, this class gives them the plain base
 * and banner views. A banner holds the ad image, a web view over it with id bannerId + 6 and a
 * logo tab at its top right with id bannerId + 9, the ids BeadView looks up.
 */
public abstract class BeadLayout {
    private final BeadButtonLayout buttonLayout = new BeadButtonLayout();

    public BeadLayout() {
    }

    public BeadLayout(Context context, AttributeSet attrs) {
    }

    protected abstract float getImageScaleHeight(Context context);

    protected abstract Drawable getDownloadButtonDrawable(Context context);

    abstract View createAdView(Context context, Bitmap image, String videoUrl,
            String landingUrl, String comment, boolean isAppAd, String pkgname);

    abstract View createBannerAdView(Context context, Bitmap image, String videoUrl,
            String landingUrl, String comment, boolean isAppAd, String pkgname, int interval);

    protected BeadButtonLayout getButtonLayout() {
        return buttonLayout;
    }

    protected RelativeLayout createBannerBaseLayout(Context context) {
        RelativeLayout base = new RelativeLayout(context);
        base.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return base;
    }

    /** Adds the banner to base in rect's size; bannerId is the last argument BeadView passes. */
    protected void addBannerView(RelativeLayout base, Context context, Bitmap image, String videoUrl,
            String landingUrl, String comment, RectF rect, int bannerId) {
        int width = (int) rect.width();
        int height = (int) rect.height();

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        base.addView(imageView, new RelativeLayout.LayoutParams(width, height));

        WebView webView = new WebView(context);
        webView.setId(bannerId + 6);
        webView.setBackgroundColor(Color.TRANSPARENT);
        base.addView(webView, new RelativeLayout.LayoutParams(width, height));

        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        ImageView logo = new ImageView(context);
        logo.setId(bannerId + 9);
        logo.setBackgroundColor(Color.rgb(0xff, 0x8c, 0x00));
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams((int) (68 * dp), (int) (15 * dp));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        base.addView(logo, logoParams);
    }
}
