/*
 * Turns a SeekBar on its side by handing the base class swapped sizes, so it lays out a track as
 * long as the view is tall. Drawing rotates the canvas a quarter turn counterclockwise, and
 * touches map the finger's height to progress, with max at the top.
 */
package kr.vallenix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar laid out, drawn and touched bottom (0) to top (max). */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class gets the swapped size, so the track runs along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90° rotation the content lies above the origin, so shifting by the height
		// brings it back into the view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = Math.max(1, getHeight());
			// y 0 gives max. With max 100 and height 200, y 150 gives 100 - 75 = 25. Math.max
			// keeps the division off zero before layout.
			setProgress(getMax() - (int) (getMax() * event.getY() / height));
			if (event.getAction() == MotionEvent.ACTION_UP) performClick();
			break;
		}
		return true;
	}
}
