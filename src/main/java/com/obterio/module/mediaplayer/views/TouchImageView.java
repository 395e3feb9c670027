package com.obterio.module.mediaplayer.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch and pans with one finger once zoomed. At zoom 1 the image is
 * fitted like the scale type asked for (FIT_CENTER or CENTER_CROP); the view itself always draws
 * through its own matrix. A tap without drag or pinch still calls the click listener.
 */
public class TouchImageView extends ImageView {

    private static final float DEFAULT_MAX_ZOOM = 3f;

    /**
     * Zoom relative to the fitted image, so 1 means fitted and the image never shrinks below it.
     */
    private static final float MIN_ZOOM = 1f;

    /**
     * The fields below are null or default while the ImageView constructor runs, because it may
     * call setScaleType and setImageDrawable before they are initialized. Those overrides check
     * mMatrix for null.
     */
    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private ScaleType mFitType;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;
    private float mZoom = MIN_ZOOM;

    private final PointF mLastTouch = new PointF();
    private int mTouchSlop;
    private boolean mMoved;
    private boolean mScaled;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A scale type set from XML during the super constructor is kept as the fit type.
        if (mFitType == null) {
            mFitType = ScaleType.FIT_CENTER;
        }
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    /**
     * Maximum zoom relative to the fitted image, for example 4 for four times. A lower maximum
     * applies to the next pinch.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    /**
     * Only CENTER_CROP and FIT_CENTER change the fit; any other type fits like FIT_CENTER. The
     * drawing itself stays on the matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        mFitType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Lets a parent ViewPager leave horizontal drags to this view while the image can still move
     * that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = getImageBounds();
        if (bounds == null || mZoom <= MIN_ZOOM) {
            return false;
        }
        if (direction < 0) {
            return bounds.left < -1f;
        }
        return bounds.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMatrix == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                mMoved = false;
                mScaled = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch belongs to this view, not to a scrolling parent.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - mLastTouch.x;
                    float dy = event.getY() - mLastTouch.y;
                    if (!mMoved && Math.hypot(dx, dy) > mTouchSlop) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        mMatrix.postTranslate(dx, dy);
                        keepInBounds();
                        mLastTouch.set(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger left down, without a jump.
                int up = event.getActionIndex();
                int left = up == 0 ? 1 : 0;
                mLastTouch.set(event.getX(left), event.getY(left));
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved && !mScaled) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resets the zoom to 1 and fits the drawable to the view. Does nothing until both the drawable
     * and the view size are known.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float scaleX = (float) getWidth() / drawableWidth;
        float scaleY = (float) getHeight() / drawableHeight;
        float scale = mFitType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - drawableWidth * scale) / 2f, (getHeight() - drawableHeight * scale) / 2f);
        mZoom = MIN_ZOOM;
        setImageMatrix(mMatrix);
    }

    /**
     * Centers the image on an axis where it is smaller than the view, and otherwise keeps the view
     * covered, so no gap opens at an edge.
     */
    private void keepInBounds() {
        RectF bounds = getImageBounds();
        if (bounds == null) {
            return;
        }
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * The drawable's rectangle in view coordinates, or null without a drawable.
     */
    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaled = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = Math.max(MIN_ZOOM, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
            float factor = zoom / mZoom;
            mZoom = zoom;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInBounds();
            return true;
        }
    }
}
