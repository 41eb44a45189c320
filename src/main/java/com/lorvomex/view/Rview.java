/*
 * A rotary knob that draws a bitmap from its styled attributes and turns it with a matrix. On
 * touch moves, updateDegree turns the angle of the touch point around the view centre into a knob
 * angle from 0 to 290. That angle is scaled to a progress value between 0 and the maximum and
 * passed to the listener. setProgress does the reverse: it turns a progress value into an angle
 * and rotates. setProgressMax must be called with a non-zero value before setProgress or any
 * touch-driven progress, since both divide by or scale with it.
 */
package com.lorvomex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ruimatech.SpeakerPro.R;

public class Rview extends View {
	private Bitmap mbitmap;
	private Matrix matrix;
	private OnSeekBarChangeListener mOnSeekBarChangeListener = null;

	private PointF mCurMove;// 当前触碰点
	private PointF mDowmMove;// 开始触碰点
	private float mdegree;// 当前旋转角度
	private int mSeekBarMax = 0;
	private float degreetemp = 0.0f;
	private float viewHalfWidth;
	private float viewHalfHeight;
	private int mCurrentProgress = 0;
	private PointF viewCenter;
	public static final int START_ANGLE = 0;
	public static final int END_ANGLE = 290;

	public Rview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mdegree = 0;
		matrix = new Matrix();
		mCurMove = new PointF();
		mDowmMove = new PointF();
		viewCenter = new PointF();

		final TypedArray mTyped = this.getContext().obtainStyledAttributes(
				attrs, R.styleable.Rview);
		// Index 0 is the first attribute of the Rview styleable. If that drawable is not a
		// BitmapDrawable, mbitmap stays null and nothing is drawn.
		final Drawable d = mTyped.getDrawable(0);

		if (d instanceof BitmapDrawable) {
			final BitmapDrawable bd = (BitmapDrawable) d;
			mbitmap = bd.getBitmap();
		}

		mTyped.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mbitmap != null) {
			canvas.drawBitmap(mbitmap, matrix, null);

			// The integer division happens before the value is stored as a float, so an odd width
			// such as 101 gives a centre of 50.
			viewHalfWidth = canvas.getWidth() / 2;
			viewHalfHeight = canvas.getHeight() / 2;
			// updateDegree measures angles around this center, which is only set by a draw that
			// has a bitmap.
			viewCenter.set(viewHalfWidth, viewHalfHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a bitmap the view measures as a plain View does.
		if (mbitmap == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			this.setMeasuredDimension(mbitmap.getWidth(), mbitmap.getHeight());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDowmMove.set(event.getX(), event.getY());
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch();
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			mCurMove.set(event.getX(), event.getY());
			// The down point is never updated on moves, so the knob stays still until the touch
			// has moved at least 3 px from where it started on either axis.
			if (Math.abs(mDowmMove.x - mCurMove.x) < 3
					&& Math.abs(mDowmMove.y - mCurMove.y) < 3) {
				return true;
			}

			degreetemp = mdegree;
			updateDegree(mCurMove);
			if (mOnSeekBarChangeListener != null
					&& degreetemp != mdegree) {
				// The cast applies to mdegree before the multiply, and the arithmetic is integer,
				// so an angle of 145.7 with a max of 100 gives 145*100/290 = 50.
				mCurrentProgress = (int) mdegree * mSeekBarMax / END_ANGLE;
				mOnSeekBarChangeListener.onProgressChanged(mCurrentProgress);
			}
			rotate(mdegree);
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch();
			}
		}
			break;

		}
		return true;
	}

	/**
	 * The angle is measured clockwise from straight down, with screen y growing downward. A touch
	 * exactly at the centre, or on its horizontal line with x == 0, leaves the angle unchanged.
	 */
	public void updateDegree(PointF cur) {
		float x = cur.x - viewCenter.x;
		float y = cur.y - viewCenter.y;
		if (y == 0) {
			if (x > 0) // 触碰点在圆心正右方，对应 270 度
			{
				mdegree = 270;
			} else if (x < 0) // 触碰点在圆心正左方，对应 90 度
			{
				mdegree = 90;
			}
		} else {
			// edge is the angle between the touch vector and the vertical axis, from 0 to 90
			// degrees. For example, x=10 and y=-10 give 45, so a touch up and to the right sets
			// the angle to 225.
			float edge = (float) (Math.atan(Math.abs(x / y)) / Math.PI * 180);
			if (x >= 0 && y > 0) // 右下方：最多 290 度，且仅在当前角度大于 180 度时更新
			{
				// Clamping edge to at least 70 caps the result at 360-70 = 290, which is
				// END_ANGLE. A touch at (10, 10) gives edge 45, which is raised to 70 and yields
				// 290.
				if (edge < 70) {
					edge = 70;
				}
				if (mdegree > 180) {
					mdegree = 90 - edge + 270;
				}
			} else if (x > 0 && y < 0) // 右上方：180 度到 270 度
			{
				mdegree = 180 + edge;
			} else if (x <= 0 && y < 0) // 左上方：90 度到 180 度
			{
				mdegree = 180 - edge;
			} else if (x < 0 && y > 0) {
				// Together with the mdegree > 180 check for the lower-right area, this keeps the
				// knob from jumping across the gap at the bottom. A low angle can only move
				// down-left, and a high angle can only move down-right.
				if (edge > 0 && mdegree < 180) {
					mdegree = edge;
				}
			}
		}
	}

	public void rotate(float degree) {
		// setScale replaces the whole matrix, so the rotation that follows is absolute and does
		// not add to the previous one. This needs mbitmap to be non-null.
		matrix.setScale(1, 1);
		matrix.postRotate(degree, mbitmap.getWidth() / 2, mbitmap.getHeight()/2);
		invalidate();
	}

	synchronized public int getProgress() {
		return mCurrentProgress;
	}

	synchronized public void setProgressMax(int max) {
		Log.i("info", "setProgressMax max = " + max);
		mSeekBarMax = max;
	}

	synchronized public void setProgress(int progress) {
		// 设置最大值
		if (progress > mSeekBarMax) {
			progress = mSeekBarMax;
		}
		// 设置最小值
		if (progress < 0) {
			progress = 0;
		}
		mCurrentProgress = progress;
		// Integer math after clamping: with progress 50 and max 100 this gives 50*290/100 = 145
		// degrees. The listener is not called on this path.
		mdegree = progress * END_ANGLE / mSeekBarMax;
		rotate(mdegree);
		invalidate();
	}

	/**
	 * onStartTrackingTouch fires on every touch down and onStopTrackingTouch fires on every touch
	 * up. onProgressChanged fires only on moves that change the angle.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(int progress);

		void onStartTrackingTouch();

		void onStopTrackingTouch();
	}

	public void setOnSeekBarChangeListener(
			OnSeekBarChangeListener onSeekBarChangeListener) {
		mOnSeekBarChangeListener = onSeekBarChangeListener;
	}
}
