/*
 * Draws rows of text from a StrericWheelAdapter around currentItem and lets the user drag them
 * vertically. Dragging adds to a pixel offset. Each time the offset passes half a row, the
 * selection moves one item and the offset is pulled back by a row. On release, an animator brings
 * the offset back to zero. isCyclic decides whether indices wrap or stop at the ends. An adapter
 * must be set before setCurrentItem is called, since it reads the count.
 */
package com.drarivel.xinhuape.timepicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 滚轮选择器：上下拖动选择，松手后回到选中项
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private Interpolator interpolator;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the wrap or clamp to the kept index under the new adapter's count.
		setCurrentItem(currentItem);
	}

	/**
	 * 超出范围时：可循环则绕回，否则取最近的一项
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Adding count before the second modulo turns Java's negative remainder positive; with
			// count 10, -1 becomes 9 and 23 becomes 3.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred height is two text sizes per visible row, so 18dp text asks for 180dp over
		// five rows.
		int h = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	private float itemHeight() {
		// The rows share the measured height equally.
		return (float) getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		float center = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		// Two lines mark the middle row, half a row above and below the centre.
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, paint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, paint);
		int count = adapter.getItemsCount();
		// i runs from -3 to 3, one row beyond each visible edge, so a row sliding in during a drag
		// is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i rows from the centre, shifted by the drag offset. Ascent is negative,
			// so subtracting half of descent plus ascent centres the glyphs on that line.
			float y = center + i * h + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive offset means the finger moved down, which reveals earlier items.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换到相邻一项
			float h = itemHeight();
			// Example with 40-pixel rows: offset 50 exceeds 20, so it becomes 10 and the selection
			// moves up one item. When not cyclic, the loop stops at the first item and the offset
			// may keep growing.
			while (offset > h / 2 && (isCyclic || currentItem > 0)) {
				offset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2 && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
				offset += h;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Animates from wherever the drag left the offset back to 0, using the default
			// interpolator when none was set.
			ValueAnimator anim = ValueAnimator.ofFloat(offset, 0);
			if (interpolator != null) {
				anim.setInterpolator(interpolator);
			}
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			anim.start();
			break;
		}
		// Returning true after ACTION_DOWN keeps the move and up events coming to this view.
		return true;
	}
}
