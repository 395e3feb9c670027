/*
 * Draws a score as a grid of points, four per row. Each earned point uses a caller-supplied
 * drawable, and each missing point is a gray outlined circle. setScore stores the values and asks
 * for a new layout, because the view's height depends on the maximum score. onMeasure sizes square
 * cells from the width, and onDraw lays the cells out row by row.
 */
package com.obterio.calvaza.application.template.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScoreView extends View {

    /**
     * MARGIN is both the inset around each point and the circle stroke width, in pixels.
     */
    private final static int COLUMN_COUNT = 4, MARGIN = 3;
    private int mScore, mMaxScore, mPointSize;
    private Drawable mPointDrawable;

    public ScoreView(Context context) {
        super(context);
        sharedConstructor();
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedConstructor();
    }

    @TargetApi(21)
    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sharedConstructor();
    }

    private void sharedConstructor() {

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cells are square, with their side set by the width. For example, width 400 gives
        // 100-pixel cells, and a maximum score of 10 gives ceil(10/4) = 3 rows, so the height is
        // 300.
        mPointSize = getMeasuredWidth() / COLUMN_COUNT;

        int maxHeight = 0;

        // A width under four pixels gives zero-size cells, and the height collapses to 0.
        if(mPointSize > 0) {
            int rowCount = mMaxScore / COLUMN_COUNT;
            if ((mMaxScore % COLUMN_COUNT) != 0)
                rowCount += 1;
            maxHeight = mPointSize * rowCount;
        }

        setMeasuredDimension(getMeasuredWidth(), maxHeight);
    }

    /**
     * requestLayout is needed as well as invalidate, because changing maxScore changes the row
     * count and so the measured height.
     */
    public void setScore (int score, int maxScore) {
        mScore = score;
        mMaxScore = maxScore;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect pointRect = new Rect(0, 0, mPointSize, mPointSize);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(MARGIN);

        for(int i = 0; i < mMaxScore; ++i) {

            // Cell i fills its row left to right. For example, i = 5 is column 1, row 1, giving
            // the rect (100,100)-(200,200) with 100-pixel cells.
            int x = i % COLUMN_COUNT;
            int y = (i - x) / COLUMN_COUNT;

            pointRect.set(x * mPointSize, y*mPointSize, (x+1)*mPointSize, (y+1)*mPointSize);

            // The first mScore cells count as earned. A score above maxScore just fills every
            // cell.
            if(mScore > i) {
                // Without a drawable, earned cells are left blank.
                if(mPointDrawable != null) {
                    mPointDrawable.setBounds(pointRect.left+MARGIN, pointRect.top+MARGIN, pointRect.right-MARGIN, pointRect.bottom-MARGIN);
                    mPointDrawable.draw(canvas);
                }
            } else {
                paint.setColor(Color.argb(255, 232, 232, 232));
                paint.setStyle(Paint.Style.FILL);
                // The fill and the outline share the same radius, half the cell minus MARGIN, so
                // the stroke traces the filled circle's edge.
                canvas.drawCircle(pointRect.centerX(), pointRect.centerY(), (mPointSize / 2) - MARGIN, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.argb(255, 196, 196, 196));
                canvas.drawCircle(pointRect.centerX(), pointRect.centerY(), (mPointSize / 2) - MARGIN, paint);
            }
        }
    }


    /**
     * Not redrawn here, so the drawable appears on the next draw pass.
     */
    public void setPointDrawable(Drawable pointDrawable) {
        this.mPointDrawable = pointDrawable;
    }
}
