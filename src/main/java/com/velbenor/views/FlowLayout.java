/*
 * Places visible children in rows and moves a child to a new row when it would cross the right
 * padding edge. onMeasure runs the row-wrapping walk to size the group from the widest row and the
 * summed row heights. onLayout repeats the walk with the measured sizes.
 */
package com.velbenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out left to right and starts a new row where the next one does not
 * fit.
 */
public final class FlowLayout extends ViewGroup {

	public FlowLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		var maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unspecified width mode the size is no limit, so measuring keeps every child on
		// one row.
		var unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			var child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			var w = child.getMeasuredWidth();
			// The x > 0 check leaves an over-wide child alone on its row instead of leaving an
			// empty row. With maxWidth 100 and widths 60 and 50, the second child wraps.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row is added here because the loop adds a row's height only when the next row
		// starts.
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		var maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			var child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			var w = child.getMeasuredWidth();
			var h = child.getMeasuredHeight();
			// Checking x past the left padding does what x > 0 does in onMeasure.
			if (x > getPaddingLeft() && x + w > maxX) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
