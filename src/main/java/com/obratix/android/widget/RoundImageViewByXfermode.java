/*
 * Draws the image into two nested offscreen layers so that only the parts over a rounded-rectangle
 * mask reach the screen.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners: a rounded rectangle
 * is drawn as the mask, and the image, drawn over it through a SRC_IN layer, keeps only the part
 * that lies on the mask.
 */
public class RoundImageViewByXfermode extends ImageView {
    private static final float RADIUS_DP = 8f;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The corner radius in pixels: 8 dp, e.g. 24 px at density 3.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With nothing to draw, or no size yet, the view draws normally and no layer is made.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        // The outer layer holds the opaque anti-aliased rounded rectangle that serves as the mask.
        int layer = canvas.saveLayer(bounds, null);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        // The image layer covers the whole view, so its corners outside the mask are cleared.
        canvas.saveLayer(bounds, imagePaint);
        super.onDraw(canvas);
        // Pops both layers: the inner one is composited onto the mask with SRC_IN, then the result
        // is drawn onto the canvas.
        canvas.restoreToCount(layer);
    }
}
