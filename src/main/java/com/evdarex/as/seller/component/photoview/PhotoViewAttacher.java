/*
 * Lets an ImageView be pinched, dragged and double-tapped to zoom, and reports single taps. The
 * picture's transform comes from two matrices: a base matrix that fits the drawable centred in the
 * view, and a user matrix holding zoom and pan, whose product is what the view draws. Every
 * gesture changes only the user matrix and then calls checkAndDisplay, which clamps the picture to
 * the view and records which horizontal edges are showing, so a drag past an edge can be handed to
 * a parent such as a ViewPager. Call update after the drawable changes.
 */
package com.evdarex.as.seller.component.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 图片缩放：给ImageView加上双指缩放、拖动、双击放大和单击回调。
 * 图片先居中适配控件（基础矩阵），用户的缩放和拖动叠加在其上（附加矩阵）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/** 单击图片的回调 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The zoom limits are relative to the fitted picture, so 1 means fit to view and 3 means three
	 * times that.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	/** 图片左右边缘是否贴着控件边缘：贴边时把横向拖动交给父控件（ViewPager翻页） */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView imageView;
	/**
	 * Fits the drawable into the view; rebuilt on update and when the view's size changes.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Holds the user's zoom and pan; only update resets it.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused as the base matrix followed by the user matrix, then handed to the view.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused to hold the drawable's bounds mapped into view coordinates.
	 */
	private final RectF displayRect = new RectF();
	/**
	 * Scratch array for reading matrix values without allocating.
	 */
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnViewTapListener viewTapListener;
	/**
	 * Rewritten by every checkAndDisplay, and stays EDGE_BOTH while there is no drawable.
	 */
	private int scrollEdge = EDGE_BOTH;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// The MATRIX scale type is needed for setImageMatrix to take effect; otherwise the view
		// applies its own scaling.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		// A size change refits the picture through onLayoutChange.
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Clamps the factor so the result lands exactly on the limit: at scale
						// 2.5, a pinch factor of 1.5 would give 3.75, so the factor becomes 3 /
						// 2.5 = 1.2.
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						// Scaling about the focus keeps the point between the fingers still on
						// screen.
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplay();
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging is ignored while a pinch is running, so two fingers zoom without also
				// panning.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// dx and dy are the old position minus the new one, so the picture moves by their
				// negatives to follow the finger.
				suppMatrix.postTranslate(-dx, -dy);
				checkAndDisplay();
				// 拖到边缘后继续往外拖：交给父控件
				ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
				// dx is negative when the finger moves right. With the left edge showing, a
				// rightward drag of at least 1 px lets the parent intercept; with the right edge
				// showing, a leftward drag does. With EDGE_BOTH any drag does, and EDGE_NONE keeps
				// the drag.
				if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx <= -1f)
						|| (scrollEdge == EDGE_RIGHT && dx >= 1f))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击：原大->放大->最大->原大
				float scale = getScale();
				// Cycles through the steps: below 2 it goes to 2, from 2 up to just under 3 it
				// goes to 3, and at 3 it goes back to 1.
				float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
				// Post-scaling by target / scale reaches the target from the current scale, for
				// example 1 / 3 on the way back, around the tapped point; checkAndDisplay then
				// recentres the picture.
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				checkAndDisplay();
				return true;
			}
		});
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		this.viewTapListener = listener;
	}

	/** 图片换了之后调用：重新适配控件并取消缩放 */
	public void update() {
		// The user's zoom and pan are dropped before refitting, so a new picture always starts at
		// scale 1.
		suppMatrix.reset();
		updateBaseMatrix();
		checkAndDisplay();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no drawable the touch is not consumed, so it falls through to other handlers.
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先由图片处理拖动，拖到边缘再交给父控件
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed so both detectors see the whole gesture.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a size change refits; a move at the same size keeps the base matrix. The user
		// matrix is kept either way, and checkAndDisplay re-clamps it to the new size.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
			checkAndDisplay();
		}
	}

	/** 用户缩放的倍数（1为居中适配） */
	private float getScale() {
		suppMatrix.getValues(values);
		// The scale is the length of the matrix's first column, so it stays correct even with a
		// rotation; for a plain zoom it equals MSCALE_X.
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	/** 图片居中适配控件 */
	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// If the view is not laid out yet, as when the constructor calls update before the first
		// layout, the base matrix stays identity until onLayoutChange refits it.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0
				|| viewHeight <= 0) {
			return;
		}
		// CENTER scales uniformly so the whole picture fits, then centres it: an 800 x 600
		// drawable in a 400 x 400 area is scaled by 0.5 to 400 x 300 and moved down 50.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
	}

	/** 限制拖动范围：比控件小的方向居中，比控件大的方向不露出空白；然后显示 */
	private void checkAndDisplay() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		// displayRect now holds where the picture would land with the current zoom and pan.
		drawMatrix.mapRect(displayRect);
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		float deltaX = 0;
		float deltaY = 0;
		if (displayRect.height() <= viewHeight) {
			// A picture shorter than the view is centred: a height of 600 in a 1000 view with its
			// top at 100 gives deltaY = 200 - 100 = 100.
			deltaY = (viewHeight - displayRect.height()) / 2 - displayRect.top;
		} else if (displayRect.top > 0) {
			// A taller picture is pulled back so no gap shows at the top or the bottom.
			deltaY = -displayRect.top;
		} else if (displayRect.bottom < viewHeight) {
			deltaY = viewHeight - displayRect.bottom;
		}
		if (displayRect.width() <= viewWidth) {
			deltaX = (viewWidth - displayRect.width()) / 2 - displayRect.left;
			// A picture no wider than the view shows both edges, so any horizontal drag goes to
			// the parent.
			scrollEdge = EDGE_BOTH;
		} else if (displayRect.left >= 0) {
			deltaX = -displayRect.left;
			scrollEdge = EDGE_LEFT;
		} else if (displayRect.right <= viewWidth) {
			deltaX = viewWidth - displayRect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			// Both edges are off screen, so the image keeps every horizontal drag.
			scrollEdge = EDGE_NONE;
		}
		// The correction goes into the user matrix so it persists into the next gesture, and the
		// draw matrix is rebuilt from it before display.
		suppMatrix.postTranslate(deltaX, deltaY);
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
