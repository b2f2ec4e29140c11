/*
 * Draws a filled circle, a pale full track and then a white arc, all inside the largest square
 * centred in the view; setProgress clamps the value and asks for a redraw.
 */
package com.pelbeza.onesutherland.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button with a progress ring around its edge; setProgress (0 to 100) sets how much of
 * the ring is drawn, clockwise from the top.
 */
public class FabButton extends View {

    /**
     * Ring thickness in dp; it is turned into pixels once, in the constructor.
     */
    private static final float RING_WIDTH_DP = 6f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * Starts at 0, so no arc is drawn until setProgress is called.
     */
    private int progress;

    public FabButton(Context context) {
        this(context, null);
    }

    /**
     * The paints are configured once here, so onDraw only recomputes the geometry.
     */
    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float ringWidth = RING_WIDTH_DP * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.parseColor("#D32F2F"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.parseColor("#FFCDD2"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamps the value: -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres the square: a 200 x 120 view gives size 120, left 40 and top 0.
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        ringBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(ringBounds, fillPaint);
        canvas.drawOval(ringBounds, trackPaint);
        // The arc starts at -90 degrees, the top; a progress of 25 sweeps 90 degrees, and 100
        // sweeps the full circle.
        canvas.drawArc(ringBounds, -90, progress * 3.6f, false, ringPaint);
    }
}
