/*
 * Turns the platform SeekBar upright by swapping width and height for measurement and layout, and
 * by rotating the canvas before the superclass draws, so the lowest value sits at the bottom.
 * Touches are handled here rather than by SeekBar: a press or drag sets progress from the touch
 * height and reports to this view's own listener. While disabled or with no listener set, the view
 * takes no touches.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged upright, its minimum at the bottom, with a listener of its own.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with the specs swapped and then swapping the result makes the horizontal bar's
		// length the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A quarter turn counterclockwise plus a shift by the height puts the superclass's left
		// end, its minimum, on the bottom edge.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mListener == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mListener.onStartTrackingTouch(this);
			// the press moves the thumb too
		case MotionEvent.ACTION_MOVE:
			// The height is inverted: with a maximum of 100, a touch a quarter of the height from
			// the top gives 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Running onSizeChanged again with the current size hands SeekBar the swapped
			// dimensions once more after the progress change.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			mListener.onProgressChanged(this, getProgress(), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
