package whu.iss.activity;

import java.util.Observable;

/**
 * Pan (0..1, the centre of what is shown) and zoom of an image. Call notifyObservers() after
 * changing them so the views redraw.
 */
public class ZoomState extends Observable {
	/**
	 * Pan 0.5 on both axes centres the image.
	 */
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;//1为整张图片适合视图

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * The value is compared before setChanged is called, so a notifyObservers after an unchanged
	 * set reaches no observer.
	 */
	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
