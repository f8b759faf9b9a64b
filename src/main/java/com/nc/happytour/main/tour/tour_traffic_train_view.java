/*
 * Shows a rectangle of a bitmap map, stretched over the view's bounds, and lets the user pan it
 * with one finger and pinch-zoom it with two. onTouchEvent moves mRectSrc, the source window in
 * map pixels, and calls invalidate; onDraw then redraws that window. The window's size is the 480
 * by 702 display box divided by scale, and it is clamped to mapWidth by mapHeight. This class
 * never assigns worldwindow, mapWidth or mapHeight.
 */
package com.nc.happytour.main.tour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class tour_traffic_train_view extends View {
	/**
	 * Source window in map pixels; it starts as an empty rectangle.
	 */
	final Rect mRectSrc = new Rect();
	final Rect mRectDst = new Rect();
	Bitmap worldwindow;

	/**
	 * Screen pixels per map pixel; a higher value shows a smaller part of the map.
	 */
	float scale = 1f;

	// ------------------------
	// 触摸放缩
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	// 两个手指的开始距离
	float oldDist = 1f;
	// 手指拖拽的开始点
	PointF start = new PointF();
	// 双指的中心点
	PointF mid = new PointF();
	// 触摸之前的原来位置
	int left, right, top, bottom;
	// -----------------------
	// 实际地图的尺寸
	int mapWidth, mapHeight;


	public tour_traffic_train_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Log.v("scale",String.valueOf(scale));
		mRectDst.left = getLeft();
		mRectDst.right = getRight();
		mRectDst.top = getTop();
		mRectDst.bottom = getBottom();

		canvas.drawBitmap(worldwindow, mRectSrc, mRectDst, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			// Snapshot of the window at touch-down, so each drag offset is measured from here
			// rather than summed across events.
			left = mRectSrc.left;
			right = mRectSrc.right;
			top = mRectSrc.top;
			bottom = mRectSrc.bottom;
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pointers closer than 10 px give an unstable distance ratio, so zoom mode is not
			// entered.
			if (oldDist > 10f) {
				midPoint(mid, event);
				Log.v("mid.x",String.valueOf(mid.x));
				Log.v("mid.y",String.valueOf(mid.y));
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Pointer 0's movement across this batch's historical samples, used below to ignore
			// tiny jitter during a pinch.
			int N = event.getHistorySize();
			int deltx = 0;
			int delty = 0;
			if (N > 0) {
				 deltx = (int) (event.getHistoricalX(0, N - 1) -
				 event.getHistoricalX(0, 0));
				 delty = (int) (event.getHistoricalY(0, N - 1) -
				 event.getHistoricalY(0, 0));
			}
			// Screen drag is divided by scale: at scale 2, a 100 px move to the right shifts the
			// window 50 map pixels left.
			if (mode == DRAG) {
				 mRectSrc.left = (int) (left - (event.getX() - start.x)
				 / scale);
				 mRectSrc.right = (int) (right - (event.getX() -
				 start.x) / scale);
				 mRectSrc.top = (int) (top - (event.getY() - start.y)
				 / scale);
				 mRectSrc.bottom = (int) (bottom - (event.getY() -
				 start.y) / scale);
				
				// 480 和 702是地图显示框的尺寸，因为图片的尺寸有变化，所以尺寸要除以缩放尺寸
				if (mRectSrc.left < 0) {
					mRectSrc.left = 0;
					mRectSrc.right = (int)(mRectSrc.left + 480 / scale);
				} else if (mRectSrc.right> mapWidth) {
					mRectSrc.right = mapWidth;
					mRectSrc.left= (int)(mRectSrc.right - 480 / scale);
				}
				if (mRectSrc.top < 0) {
					mRectSrc.top = 0;
					mRectSrc.bottom = (int)(mRectSrc.top + 702 / scale);
				} else if (mRectSrc.bottom > mapHeight) {
					mRectSrc.bottom = mapHeight;
					mRectSrc.top = (int)(mRectSrc.bottom - 702 / scale);
				}

				invalidate();
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				int deltx1 = 0;
				int delty1 = 0;
				if (N > 0) {
					deltx1 = (int) (event.getHistoricalX(1, N - 1) -
						 event.getHistoricalX(1, 0));
					delty1 = (int) (event.getHistoricalY(1, N - 1) -
						 event.getHistoricalY(1, 0));
				}
				// Zooms only if either pointer moved more than 5 px, by the sum of its x and y
				// moves, within the batch.
				if (newDist > 10f && (Math.abs(deltx)+Math.abs(delty) > 5||Math.abs(deltx1)+Math.abs(delty1)>5)) {
					
					float oldScale = scale;
					// Example: the finger gap grows from 100 to 150 at scale 1, giving scale 1.5
					// and a 320 px wide window.
					scale *= newDist / oldDist;
					// Below this minimum, the window would be larger than the map in one axis, so
					// the zoom is refused.
					if(scale > Math.max((double)(480) / mapWidth, (double)(702) / mapHeight)){
						//局部放大
						mRectSrc.left = (int)(mRectSrc.left +  mid.x/oldScale-mid.x/scale);
						mRectSrc.right = (int)(mRectSrc.left + 480/ scale);
						mRectSrc.top = (int)(mRectSrc.top+ mid.y/oldScale-mid.y/scale);
						mRectSrc.bottom = (int)(mRectSrc.top + 702 / scale);
						
						if (mRectSrc.left < 0) {
							mRectSrc.left = 0;
							mRectSrc.right = (int)(mRectSrc.left + 480 / scale);
						} else if (mRectSrc.right> mapWidth) {
							mRectSrc.right = mapWidth;
							mRectSrc.left= (int)(mRectSrc.right - 480 / scale);
						}
						if (mRectSrc.top < 0) {
							mRectSrc.top = 0;
							mRectSrc.bottom = (int)(mRectSrc.top + 702 / scale);
						} else if (mRectSrc.bottom > mapHeight) {
							mRectSrc.bottom = mapHeight;
							mRectSrc.top = (int)(mRectSrc.bottom - 702 / scale);
						}
						invalidate();
					}else{
						scale = oldScale;
					}
				// Updated only when a zoom step is accepted, so small moves keep adding up against
				// the last accepted distance.
				oldDist = newDist;
				}

			}
			break;
		}

		// Consumes every event, so the view receives the rest of the gesture.
		return true;
	}

	@SuppressWarnings("static-access")
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers; this runs while at least two are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
