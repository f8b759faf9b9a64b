/*
 * Turns one-finger drags into pan changes and two-finger pinches into zoom changes on a shared
 * ZoomState, then calls notifyObservers so views redraw. The last touch point and finger spacing
 * are kept between events, so each move applies only the change since the previous one.
 * setZoomState must be called before touches arrive.
 */
package whu.iss.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the image, two fingers pinch to zoom. Changes go to the ZoomState.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState mState;
	private float mX, mY;//上次触点
	private float mDist = 0;//上次两指距离

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mDist = spacing(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				// 两指缩放
				float dist = spacing(event);
				// Zoom scales by new spacing over old, e.g. 100 to 150 pixels multiplies it by
				// 1.5; a zero baseline, as after ACTION_POINTER_UP, only records the distance.
				if (mDist > 0 && dist > 0) {
					mState.setZoom(mState.getZoom() * dist / mDist);
					mState.notifyObservers();
				}
				mDist = dist;
			} else {
				// 单指拖动
				float x = event.getX();
				float y = event.getY();
				float zoom = mState.getZoom();
				// Pixel movement becomes a pan fraction divided by zoom and clamped to 0..1: at
				// width 480 and zoom 2, moving right 240 pixels lowers pan by 0.25.
				mState.setPanX(Math.max(0, Math.min(1, mState.getPanX() - (x - mX) / v.getWidth() / zoom)));
				mState.setPanY(Math.max(0, Math.min(1, mState.getPanY() - (y - mY) / v.getHeight() / zoom)));
				mState.notifyObservers();
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(rest);
			mY = event.getY(rest);
			mDist = 0;
			break;
		}
		return true;
	}

	/** 两指间的距离 */
	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
