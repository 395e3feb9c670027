package com.obterio.module.map.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch and pans with one finger. Zoom is relative to the image
 * fitted inside the view (1 = fitted), kept between the minimum (1 unless set) and the maximum
 * zoom. Positions exchanged with callers (getScrollPosition, getZoomedRect, the focus of setZoom)
 * are fractions of the image's width and height. Touch gestures and setZoomAnimated report each
 * change to the OnTouchImageViewListener; the other setters don't. A tap without drag or pinch
 * calls the click listener.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final long ZOOM_ANIMATION_MS = 300;
    private static final long FRAME_MS = 16;

    /**
     * Null while the ImageView constructor runs: it may call setImageDrawable first.
     */
    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private OnTouchImageViewListener mListener;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private float mZoom = 1f;

    private final PointF mLastTouch = new PointF();
    private int mTouchSlop;
    private boolean mMoved;
    private boolean mScaled;

    public TouchImageView(Context context) {
        super(context);
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public float getMinZoom() {
        return mMinZoom;
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Zooms with the image centred in the view.
     */
    public void setZoom(float scale) {
        setZoom(scale, 0.5f, 0.5f);
    }

    /**
     * Zooms with the point (focusX, focusY) of the image, as fractions of its size, at the centre
     * of the view, as far as the image edges allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        mZoom = clampZoom(scale);
        Drawable drawable = getDrawable();
        if (!isReady()) {
            return;
        }
        float s = fitScale() * mZoom;
        mMatrix.setScale(s, s);
        mMatrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * s,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * s);
        keepInBounds();
    }

    /**
     * Zooms to the scale in a short animation, keeping the image point at the view centre in
     * place; the listener hears each step.
     */
    public void setZoomAnimated(float scale) {
        if (!isReady()) {
            setZoom(scale);
            return;
        }
        final float from = mZoom;
        final float to = clampZoom(scale);
        final PointF focus = getScrollPosition();
        final long start = System.currentTimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_ANIMATION_MS);
                setZoom(from + (to - from) * t, focus.x, focus.y);
                notifyMove();
                if (t < 1f) {
                    postDelayed(this, FRAME_MS);
                }
            }
        });
    }

    /**
     * The visible part of the image: left, top, right, bottom as fractions of its size.
     */
    public RectF getZoomedRect() {
        PointF topLeft = viewToImageFraction(0, 0);
        PointF bottomRight = viewToImageFraction(getWidth(), getHeight());
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * The point of the image at the view centre, as fractions of its size.
     */
    public PointF getScrollPosition() {
        return viewToImageFraction(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Puts the point of the image (fractions of its size) at the view centre, at the current zoom.
     */
    public void setScrollPosition(float focusX, float focusY) {
        setZoom(mZoom, focusX, focusY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mMatrix != null) {
            setZoom(mZoom);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (mMatrix != null) {
            setZoom(mZoom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(mZoom);
    }

    /**
     * Lets a parent ViewPager leave horizontal drags to this view while the image can still move
     * that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = getImageBounds();
        if (bounds == null) {
            return false;
        }
        if (direction < 0) {
            return bounds.left < -1f;
        }
        return bounds.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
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
                        notifyMove();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int left = event.getActionIndex() == 0 ? 1 : 0;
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

    private boolean isReady() {
        Drawable drawable = getDrawable();
        return mMatrix != null && drawable != null && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(Math.max(mMinZoom, mMaxZoom), zoom));
    }

    /**
     * Scale of the image fitted inside the view (zoom 1).
     */
    private float fitScale() {
        Drawable drawable = getDrawable();
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private void notifyMove() {
        if (mListener != null) {
            mListener.onMove();
        }
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps the view
     * covered, then applies the matrix.
     */
    private void keepInBounds() {
        RectF bounds = getImageBounds();
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
        invalidate();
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
     * The drawable's rectangle in view coordinates, or null when there is none.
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

    /**
     * A view point as fractions of the image size, kept within the image; (0, 0) before the image
     * is laid out.
     */
    private PointF viewToImageFraction(float x, float y) {
        if (!isReady()) {
            return new PointF(0, 0);
        }
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        Drawable drawable = getDrawable();
        float fx = Math.max(0f, Math.min(1f, point[0] / drawable.getIntrinsicWidth()));
        float fy = Math.max(0f, Math.min(1f, point[1] / drawable.getIntrinsicHeight()));
        return new PointF(fx, fy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaled = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = clampZoom(mZoom * detector.getScaleFactor());
            float factor = zoom / mZoom;
            mZoom = zoom;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInBounds();
            notifyMove();
            return true;
        }
    }
}
