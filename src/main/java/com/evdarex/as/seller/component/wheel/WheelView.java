package com.evdarex.as.seller.component.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdarex.as.seller.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的条目，中间一行为当前条目，上下拖动切换。
 * 当前条目真正改变时（setCurrentItem或拖动）通知changing监听。
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素）。使用方在setAdapter、setCurrentItem之后才赋值，所以测量、绘制时才读取 */
	public int textSize;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 拖动中还没换到相邻条目的偏移（向下为正） */
	private int scrollingOffset = 0;
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = DisplayUtils.sp2px(context, 15f);
	}

	/** 设置数据；同一个adapter的数据换了以后再设一次，滚轮重新测量和绘制 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 设置当前条目；越界的忽略，和原来相同的不通知 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		int width = (maxLength + 1) * textSize + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// 中间选中行的上下两条线
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += (int) (event.getY() - lastTouchY);
			lastTouchY = event.getY();
			scroll(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollingOffset += (int) (event.getY() - lastTouchY);
			scroll(true);
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/** 偏移每满一行换到相邻条目（手指向下是前一个）；松手时剩下的偏移过半行再换一个，然后归位 */
	private void scroll(boolean justify) {
		int itemHeight = getItemHeight();
		int items = scrollingOffset / itemHeight;
		if (justify) {
			int rest = scrollingOffset % itemHeight;
			if (Math.abs(rest) > itemHeight / 2) {
				items += rest > 0 ? 1 : -1;
			}
		}
		int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - items));
		scrollingOffset -= (currentItem - target) * itemHeight;
		if (justify) {
			scrollingOffset = 0;
		}
		setCurrentItem(target);
	}
}
