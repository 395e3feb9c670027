/*
 * A round progress indicator whose whole look comes from the ppv* attributes, read once in the
 * constructor; afterwards only setMax and setProgress change state, each keeping 0 <= progress <=
 * max with max >= 1 and then calling invalidate. onDraw rebuilds a centred square from the padded
 * size on every frame and paints, in order, the background disc, the progress fill, the optional
 * ring, and last either the image or a label.
 */
package com.obterio.module.navigation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.obterio.module.navigationdrawer.R;

/**
 * Round progress indicator: a disc whose filled part grows with the progress, either as a slice
 * turning from the start angle (radial) or as a disc growing from the centre (center). An image,
 * the android:text or the percentage is drawn in the middle. Every look is set by the ppv*
 * attributes of the layout; the code only sets the maximum and the progress.
 */
public class ProgressPieView extends View {

	/**
	 * Used only to log a typeface that cannot be loaded.
	 */
	private static final String TAG = ProgressPieView.class.getCanonicalName();

	/**
	 * These are the integer values of ppvProgressFillType; onDraw treats any value other than 1 as
	 * radial.
	 */
	private static final int FILL_TYPE_RADIAL = 0;
	private static final int FILL_TYPE_CENTER = 1;

	private int max = 100;
	private int progress = 0;
	/**
	 * Canvas angles run clockwise from three o'clock, so -90 starts the slice at twelve o'clock.
	 */
	private int startAngle = -90;
	private boolean inverted = false;
	private boolean counterclockwise = false;
	private boolean showStroke = true;
	private boolean showText = true;
	private int fillType = FILL_TYPE_RADIAL;
	private String text = null;
	private Drawable image = null;

	/**
	 * The paints and the bounds rectangle are built once and reused by every onDraw call, so
	 * drawing allocates nothing.
	 */
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressPieView(Context context) {
		this(context, null);
	}

	public ProgressPieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Converts the default stroke width of 3 dp to pixels; at density 2 it becomes 6 px.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView, defStyle, 0);
		try {
			// The floor of 1 keeps the divisions by max in onDraw from ever dividing by zero.
			max = Math.max(1, a.getInt(R.styleable.ProgressPieView_ppvMax, max));
			progress = a.getInt(R.styleable.ProgressPieView_ppvProgress, progress);
			startAngle = a.getInt(R.styleable.ProgressPieView_ppvStartAngle, startAngle);
			inverted = a.getBoolean(R.styleable.ProgressPieView_ppvInverted, inverted);
			counterclockwise = a.getBoolean(R.styleable.ProgressPieView_ppvCounterclockwise, counterclockwise);
			showStroke = a.getBoolean(R.styleable.ProgressPieView_ppvShowStroke, showStroke);
			showText = a.getBoolean(R.styleable.ProgressPieView_ppvShowText, showText);
			fillType = a.getInt(R.styleable.ProgressPieView_ppvProgressFillType, fillType);
			// Null when the layout sets no android:text; onDraw then shows the percentage.
			text = a.getString(R.styleable.ProgressPieView_android_text);
			image = a.getDrawable(R.styleable.ProgressPieView_ppvImage);

			backgroundPaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvBackgroundColor, Color.TRANSPARENT));
			progressPaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvProgressColor, Color.DKGRAY));
			strokePaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvStrokeColor, Color.DKGRAY));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(a.getDimension(R.styleable.ProgressPieView_ppvStrokeWidth, 3 * density));

			textPaint.setColor(a.getColor(R.styleable.ProgressPieView_android_textColor, Color.BLACK));
			// The default of 14 sp is converted to pixels with the display metrics, because
			// setTextSize takes pixels.
			textPaint.setTextSize(a.getDimension(R.styleable.ProgressPieView_android_textSize,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics())));
			textPaint.setTextAlign(Paint.Align.CENTER);

			// The typeface is the path of a font in the assets, e.g. "fonts/title.ttf".
			String typeface = a.getString(R.styleable.ProgressPieView_ppvTypeface);
			// The asset font is not loaded in the layout editor, and a null or empty attribute
			// keeps the default typeface.
			if (typeface != null && !typeface.isEmpty() && !isInEditMode()) {
				try {
					textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
				} catch (RuntimeException e) {
					Log.w(TAG, "Typeface not found: " + typeface);
				}
			}
		} finally {
			// Recycled in finally, so the TypedArray is released even when a read above throws.
			a.recycle();
		}
		// Clamped only after both values are read, because the ppvProgress attribute may lie
		// outside 0..max.
		progress = Math.max(0, Math.min(progress, max));
	}

	/**
	 * A maximum below 1 counts as 1. The progress is clamped to the new maximum.
	 */
	public void setMax(int max) {
		this.max = Math.max(1, max);
		// Only the upper bound needs checking, because progress is already at least 0.
		this.progress = Math.min(this.progress, this.max);
		invalidate();
	}

	/**
	 * The progress is clamped to 0..max.
	 */
	public void setProgress(int progress) {
		// With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A stroke is centred on the oval's edge, so half its width would spill outside the view;
		// insetting by that half keeps the whole ring visible.
		float inset = showStroke ? strokePaint.getStrokeWidth() / 2f : 0f;
		// Uses the smaller side of the padded area and centres the square in the other; at 200x120
		// with padding 10 the content is 180x100, so size is 100, left is 60 and top is 10.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawOval(bounds, backgroundPaint);

		// Float division: progress 25 of max 100 gives 0.25, a 90-degree sweep or a quarter of the
		// radius.
		float fraction = (float) progress / max;
		if (inverted) {
			fraction = 1f - fraction;
		}
		if (fillType == FILL_TYPE_CENTER) {
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f * fraction, progressPaint);
		} else {
			float sweep = 360f * fraction;
			// Inverted, the slice shows the part still to do, after the done part.
			float start = inverted ? startAngle + (counterclockwise ? -1 : 1) * (360f - sweep) : startAngle;
			// With useCenter true the arc is closed to the centre as a pie slice. For example,
			// inverted at 25 of 100 gives a 270-degree sweep starting at -90 + 90 = 0, so the
			// quarter from twelve to three o'clock stays empty.
			canvas.drawArc(bounds, start, counterclockwise ? -sweep : sweep, true, progressPaint);
		}

		if (showStroke) {
			// Drawn after the fill so the ring lies on top of the slice's edge.
			canvas.drawOval(bounds, strokePaint);
		}

		if (image != null) {
			// Half is a quarter of the diameter, so the image fills a centred square half as wide
			// as the disc.
			int half = (int) (bounds.width() / 4f);
			image.setBounds((int) bounds.centerX() - half, (int) bounds.centerY() - half,
					(int) bounds.centerX() + half, (int) bounds.centerY() + half);
			image.draw(canvas);
		} else if (showText) {
			// Integer arithmetic truncates: progress 1 of max 3 shows "33%". A set text replaces
			// the percentage and does not change with progress.
			String label = text != null ? text : (progress * 100 / max) + "%";
			// Ascent is negative and descent positive, so moving the baseline down by half their
			// sum centres the glyphs vertically on the disc.
			float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(label, bounds.centerX(), baseline, textPaint);
		}
	}
}
