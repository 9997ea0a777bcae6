/*
 * Holds every pan and zoom in one matrix applied to the picture. zoom tracks the scale relative to
 * the fitted picture, with 1 meaning fitted. The scale and gesture detectors get every touch:
 * pinches go through zoomTo, double taps switch between resetView and 2x, and drags translate the
 * matrix. Every change ends in keepInside, which centres or clamps the picture to the view before
 * applying the matrix. A new drawable or a new view size fits the picture again and drops the
 * zoom.
 */
package com.garrelix.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed (pinch, or double tap to switch
 * between 2x and fit) up to a maximum zoom, and panned while zoomed.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private float zoom = 1f;
	private float maxZoom = 3f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		// setImageMatrix only affects drawing under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale factors multiply, so pinch steps of 1.2 and 1.25 from fit give zoom 1.5.
				zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f) {
					resetView();
				} else {
					// If maxZoom is below 2, zoomTo clamps this to maxZoom.
					zoomTo(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are measured since the last event and point against the finger,
				// so they are negated to move the picture with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/** Back to the whole picture fitted and centred in the view. */
	public void resetView() {
		zoom = 1f;
		Drawable drawable = getDrawable();
		// Before layout the view size is 0, and a drawable without an intrinsic size cannot be
		// fitted; in both cases only zoom is reset, and onSizeChanged fits the picture later.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor sets a drawable before this class's fields exist.
		if (matrix != null) {
			resetView();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change, a rotation included, discards the current zoom and fits again.
		resetView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, a parent such as a scrolling container must not take the drags meant for
		// panning.
		if (zoom > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Every touch is consumed, so this view always receives the rest of the gesture.
		return true;
	}

	private void zoomTo(float newZoom, float focusX, float focusY) {
		// Clamped to the range 1 to maxZoom; the step applied is relative, so from zoom 2 a pinch
		// factor 2 asks for 4, which is clamped to 3, and the matrix is scaled by 1.5.
		newZoom = Math.max(1f, Math.min(newZoom, maxZoom));
		float factor = newZoom / zoom;
		zoom = newZoom;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	/** Centres the picture along a side where it is smaller than the view, else leaves no gap. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Returns the shift along one axis for a view of length size. For size 1000: a span of 200 to
	 * 800 fits, giving (1000 − 600)/2 − 200 = 0; a span of 100 to 1700 gives −100, removing the
	 * gap at the start; a span of −900 to 700 gives 300, closing the gap at the end.
	 */
	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
