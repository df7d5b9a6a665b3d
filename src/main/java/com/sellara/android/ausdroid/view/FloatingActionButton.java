/*
 * Draws a circular button with a drop shadow and an optional icon centred on it. The circle fill
 * and its shadow share one paint, so setFloatingActionColor recolours the circle while the shadow
 * keeps its own fixed colour. setFloatingActionIcon defers decoding and scaling the icon through
 * UiUtils.onPreDraw because it reads the view's size. It then stores the result in mBitmap, which
 * onDraw paints over the circle.
 */
package com.sellara.android.ausdroid.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.util.UiUtils;

/**
 * A floating action button view which draws a shadowed circle with an optional icon
 */
public class FloatingActionButton extends View {

    /**
     * Fills the circle and also carries the shadow layer. Its fill colour comes only from
     * setFloatingActionColor.
     */
    private Paint mShadowPaint;
    private Paint mDrawablePaint;

    /**
     * Null until an icon has been set, in which case onDraw draws the circle alone.
     */
    private Bitmap mBitmap;

    public FloatingActionButton(Context context) {
        super(context);
        // Shadow layers on non-text shapes are not rendered under hardware acceleration on older
        // platform versions, so the view uses a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setShadowLayer(10f, 0, 3.5f, Color.argb(100, 0, 0, 0));

        mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setShadowLayer(10f, 0, 3.5f, Color.argb(100, 0, 0, 0));

        mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setShadowLayer(10f, 0, 3.5f, Color.argb(100, 0, 0, 0));

        mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The radius is width / 2.6, which leaves a margin for the shadow blur and its 3.5px
        // downward offset. For example, width 104 gives radius 40, leaving 12px on each side.
        canvas.drawCircle(width / 2, height / 2, width / 2.6f, mShadowPaint);

        if (mBitmap != null) {
            // Integer offsets centre the bitmap. An icon larger than the view gets a negative
            // offset and is clipped.
            canvas.drawBitmap(mBitmap,
                    (width - mBitmap.getWidth()) / 2,
                    (height - mBitmap.getHeight()) / 2,
                    mDrawablePaint);
        }
    }

    public void setFloatingActionIcon(final int iconRes) {
        UiUtils.onPreDraw(this, new Runnable() {
            @Override
            public void run() {
                Resources r = getResources();
                int viewSize = Math.min(getWidth(), getHeight());
                int idealIconSize = r.getDimensionPixelSize(R.dimen.fab_icon_size);

                // A zero size means the view is not laid out yet, so the dimension is kept.
                // Otherwise the icon is clamped, so a 40px view with a 56px dimension gives 40.
                if (viewSize != 0) {
                    idealIconSize = Math.min(viewSize, idealIconSize);
                }

                Bitmap bm = BitmapFactory.decodeResource(r, iconRes);
                // The icon is scaled to a square, so a non-square source loses its aspect ratio.
                mBitmap = Bitmap.createScaledBitmap(bm, idealIconSize, idealIconSize, true);
                invalidate();
            }
        });
    }

    public void setFloatingActionColor(int color) {
        mShadowPaint.setColor(color);
        invalidate();
    }
}
