/*
 * A custom View that observes a ZoomState and draws the part of a bitmap that the state selects.
 * setImage, setZoomState and every notifyObservers on the state (through update) invalidate the
 * view. onDraw then maps pan and zoom to a source rectangle in the bitmap and a destination
 * rectangle in the view.
 */
package whu.iss.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the part of its bitmap selected by a ZoomState, keeping the aspect ratio.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaching from the previous state stops it from triggering redraws here; the new state
		// must be non-null since addObserver is called on it.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null)
			return;
		int viewW = getWidth();
		int viewH = getHeight();
		int bmW = mBitmap.getWidth();
		int bmH = mBitmap.getHeight();
		// 视图像素/图片像素; 缩放为1时整张图片适合视图
		float scale = Math.min((float) viewW / bmW, (float) viewH / bmH) * mState.getZoom();
		// 视图中显示的图片区域,以pan为中心
		float srcW = viewW / scale;
		float srcH = viewH / scale;
		// Example: a 480x800 view, a 960x960 bitmap, zoom 1 and pan 0.5 give scale 0.5 and a
		// 960x1600 source window whose top is 480-800=-320.
		float left = mState.getPanX() * bmW - srcW / 2;
		float top = mState.getPanY() * bmH - srcH / 2;
		mRectSrc.set((int) left, (int) top, (int) (left + srcW), (int) (top + srcH));
		mRectDst.set(0, 0, viewW, viewH);
		// 超出图片的部分不画,相应缩小目标区域
		if (mRectSrc.left < 0) {
			mRectDst.left += (int) (-mRectSrc.left * scale);
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bmW) {
			mRectDst.right -= (int) ((mRectSrc.right - bmW) * scale);
			mRectSrc.right = bmW;
		}
		// Continuing the example, top -320 moves the destination top down by 160 and bottom 1280
		// moves the bottom up by 160, so the bitmap fills rows 160 to 640 unstretched.
		if (mRectSrc.top < 0) {
			mRectDst.top += (int) (-mRectSrc.top * scale);
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bmH) {
			mRectDst.bottom -= (int) ((mRectSrc.bottom - bmH) * scale);
			mRectSrc.bottom = bmH;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}
}
