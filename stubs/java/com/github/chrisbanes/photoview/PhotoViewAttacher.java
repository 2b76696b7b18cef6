// Stand-in for PhotoView 2.x's PhotoViewAttacher (com.github.chrisbanes:PhotoView, not served here):
// made on an ImageView, it takes the view's touches: a single tap is reported to the
// OnViewTapListener, a pinch or a double tap zooms the image (1x to 3x) and reports the change of
// scale to the OnScaleChangedListener, and a drag pans a zoomed image.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Here a double tap zooms at once, without animation, and a drag stops when the finger lifts, with
 * no fling. PhotoView animates the double-tap zoom and keeps a released image moving by its fling
 * velocity.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private static final float MIN_SCALE = 1f;
    /**
     * PhotoView's middle scale defaults to 1.75, not 2, and its double tap steps from minimum
     * through middle to maximum before going back. Here a double tap only toggles between 1 and 2.
     */
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnViewTapListener viewTapListener;
    private OnScaleChangedListener scaleChangeListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setAttacher(this);
        }
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale() * factor;
                if (scale < MIN_SCALE) {
                    factor = MIN_SCALE / getScale();
                } else if (scale > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                scaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleChangeListener = listener;
    }

    /** The zoom over the fitted image: 1 when it fits the view. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image to the view again (a new image or a new size), unzoomed. */
    void update() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    boolean canScrollHorizontally(int direction) {
        RectF rect = displayRect();
        if (rect == null || getScale() <= MIN_SCALE) {
            return false;
        }
        return direction < 0 ? rect.left < 0 : rect.right > imageView.getWidth();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private RectF displayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        matrix.mapRect(rect);
        return rect;
    }

    /** Keeps a zoomed image over the view (no gaps at its edges) and shows it. */
    private void apply() {
        RectF rect = displayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        imageView.setImageMatrix(matrix);
    }
}
