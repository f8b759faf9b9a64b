/*
 * Horizontal pager. Every child is measured to the container's exact size and laid out in a row,
 * one page wide, and the scroll offset decides which page is visible. Touch events move the offset
 * directly while dragging. On release, snapToScreen starts a Scroller animation that computeScroll
 * steps through frame by frame. mCurScreen is the page index shared by layout, fling handling and
 * showPoints, which updates match.points whenever a swipe lands on a different page.
 */
package com.nc.happytour.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nc.happytour.R;
import com.nc.happytour.main.match.match;

/**
 * Lays its children side by side, each one page wide, and snaps to a page after a horizontal
 * drag or fling. A page change by swiping updates match.points.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second, since computeCurrentVelocity(1000) is used below. A
	 * release faster than this turns the page even if less than half of it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;//翻页的最小速度
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;//当前页
	private int mTouchSlop;
	private float mLastMotionX;
	/**
	 * Set once a horizontal move passes mTouchSlop, or when a new touch lands while a snap is
	 * still animating. While it is true, onInterceptTouchEvent takes the gesture away from the
	 * children.
	 */
	private boolean mDragging = false;//正在横向拖动

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is given exactly the container's own size, so each page fills the view.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at i*width. With width 480, the third child spans 960 to 1440, and
			// scrollX 960 shows it.
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
		// setToScreen may run before the width is known, so the page is placed again here
		if (mScroller.isFinished())
			scrollTo(mCurScreen * width, 0);
	}

	/** 直接显示某一页 */
	public void setToScreen(int whichScreen) {
		// Clamped to the existing pages. With no children the bound is -1, and the max turns it
		// into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/** 滑动到某一页 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds: a 240 pixel snap takes 480 ms. A
			// zero distance starts no animation.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The indicator only changes when the target differs from the current page, so snapping
		// back to the same page leaves it as it is.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			showPoints();
		}
		// The redraw makes the framework call computeScroll, which drives the Scroller started
		// above.
		invalidate();
	}

	/** 拖过半页则翻页,否则回到当前页 */
	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page. With width 480, scrollX 700 gives
		// (700+240)/480 = 1 and scrollX 730 gives 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/** 页码指示图 */
	private void showPoints() {
		// Only pages 0 to 2 have an indicator image; any other index leaves the current image
		// unchanged.
		switch (mCurScreen) {
		case 0:
			match.points.setImageResource(R.drawable.points1);
			break;
		case 1:
			match.points.setImageResource(R.drawable.points2);
			break;
		case 2:
			match.points.setImageResource(R.drawable.points3);
			break;
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and asks for another frame, until
		// computeScrollOffset reports the animation has ended.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch that lands while a snap is still running is intercepted at once, so the user
			// can catch the page mid-animation.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值才拦截,点击仍交给GridView
			if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent. Taps that never pass the
		// slop stay with the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture: it is obtained lazily here and recycled and nulled on UP or
		// CANCEL.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap so the drag continues from where the page is now.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left (x decreasing) increases scrollX, so the content follows the
			// finger.
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出首页和末页
			scrollX = Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth()));
			scrollTo(scrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back a page; a negative one goes
			// forward. At the first or last page the fling is ignored, and half-page rounding
			// decides instead.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always consumes the event, so MOVE and UP keep arriving after DOWN even when no child
		// handled it.
		return true;
	}
}
