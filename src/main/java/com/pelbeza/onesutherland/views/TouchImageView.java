/*
 * Shows its drawable through a base fit-centre matrix followed by a separate zoom matrix that
 * holds the user's pinch zoom and pan. Pinches go to a scale detector, taps go to a gesture
 * detector that calls performClick, and one-finger moves pan while the image is zoomed. Every
 * change rebuilds the image matrix in updateMatrix, and a new drawable resets the zoom to 1x.
 */
package com.pelbeza.onesutherland.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image in the centre, zooms it with two fingers (1x to MAX_ZOOM), pans
 * a zoomed image with one finger and still reports a tap as a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * Zoom and pan in view pixels, applied after the fit; scale tracks the total zoom factor it
     * holds.
     */
    private Matrix zoom;
    private float scale = 1f;
    /**
     * Position of the panning finger at the previous event, used for each move's offset.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        zoom = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total to the range 1 to MAX_ZOOM and turns it into a step; for
                // example, at scale 3 with a gesture factor of 2, the total of 6 clamps to 4, so
                // the step is 4/3.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At 1x the pan is dropped as well, so the image returns to its centred fit.
                if (scale <= 1f) {
                    zoom.reset();
                }
                updateMatrix();
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
        updateMatrix();
    }

    /**
     * Fits the drawable in the view, centred, then applies the zoom and pan.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // zoom is still null when the superclass constructor sets a drawable before init runs. A
        // zero width means the view is not laid out yet, and a drawable with no intrinsic size
        // cannot be fitted.
        if (zoom == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Keeps the aspect ratio and centres the image; for example, a 100 x 50 image in a 400 x
        // 400 view scales by 4 to 400 x 200 and is offset 100 pixels down.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The zoom is applied after the fit, so its focus points and pans are in view coordinates.
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) {
            zoom.reset();
            scale = 1f;
        }
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger down and no pinch under way, so a pinch
                // does not also drag the image.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pans on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Claims the event so that the rest of the gesture keeps arriving.
        return true;
    }
}
