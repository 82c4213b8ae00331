/*
 * Draws a round progress indicator on a canvas, sized to the smaller side of the view. The
 * constructor reads every look-and-feel value once from the layout's styled attributes, with fixed
 * defaults. Only progress changes afterwards: setProgress stores it from any thread and asks for a
 * redraw. onDraw then paints, in this order, the base ring, the progress arc or wedge starting at
 * twelve o'clock, and optionally the percentage in the middle.
 */
package com.valrovo.memoryoptimize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：底环(roundColor, roundWidth)，进度弧(roundProgressColor)，STROKE画弧，FILL画扇形；
 * textIsDisplayable时在中间显示百分比。setProgress可在后台线程调用。
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute; any value other than FILL draws like STROKE.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int roundColor;
	private final int roundProgressColor;
	private final float roundWidth;
	private final int textColor;
	private final float textSize;
	private final int max;
	private final boolean textIsDisplayable;
	private final int style;
	/**
	 * Volatile so that a write from a background thread in setProgress is seen by onDraw on the UI
	 * thread.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// getDimension returns this default as is, so the fallbacks here and for textSize are raw
		// pixels, not dp.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read the volatile field once so the arc and the text in one frame use the same value.
		int progress = this.progress;
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// A stroke is centred on its path, so pulling the radius in by half the width keeps the
		// ring inside the view; with a 200 px side and width 10, centre is 100 and radius 95.
		float radius = centre - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		// The sweep is progress/max of a full turn, e.g. 25 of 100 gives 90 degrees; useCenter is
		// true only for FILL, which makes a pie wedge.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);

		if (textIsDisplayable) {
			// The cast truncates, so 1 of 3 shows "33%".
			String percent = (int) (100f * progress / max) + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// x is centred by the measured text width; the baseline is moved down by a third of
			// the text size to bring the glyphs near the middle.
			canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 3, paint);
		}
	}

	/**
	 * 设置进度，线程安全：非UI线程调用时用postInvalidate刷新
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate is used here because it may be called off the UI thread; drawing happens
		// later on that thread.
		postInvalidate();
	}
}
