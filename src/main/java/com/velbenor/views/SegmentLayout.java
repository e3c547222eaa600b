/*
 * Lets a RelativeLayout's horizontal position be read and set as a fraction of its own width.
 * Width 400 with x 100 reads 0.25, and setXRatio(0.25) restores x 100; a zero width reads as 0.
 */
package com.velbenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class SegmentLayout extends RelativeLayout {

	public SegmentLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public final float getXRatio() {
		var width = this.getWidth();
		return width == 0 ? 0.0F : this.getX() / (float) width;
	}

	public final void setXRatio(final float ratio) {
		this.setX(ratio * (float) this.getWidth());
	}
}
