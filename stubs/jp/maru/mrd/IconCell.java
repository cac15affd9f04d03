// Stand-in for the Asta ad SDK (jp.maru.mrd); no ad service is reached and no icon is fetched.
package jp.maru.mrd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One icon ad slot: while its loader is loading it draws a plain blank icon over a bar in the
 * title colour. */
public class IconCell extends View {
    private static final int HEIGHT_DP = 64;
    private final Paint paint = new Paint();
    private int titleColor = Color.BLACK;
    private IconLoader<?> loader;

    public IconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(int color) {
        titleColor = color;
        invalidate();
    }

    public void addToIconLoader(IconLoader<?> loader) {
        this.loader = loader;
        loader.addCell(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loader == null || !loader.isLoading()) {
            return;
        }
        int side = Math.min(getWidth(), getHeight() * 3 / 4);
        int left = (getWidth() - side) / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, 0, left + side, side, paint);
        paint.setColor(titleColor);
        canvas.drawRect(left, side + 4, left + side, getHeight(), paint);
    }
}
