/*
 * Shows one tag as a chip: bind makes the view visible, sets the name, builds a new rounded
 * background in the tag colour and picks the text colour from that colour's opacity and weighted
 * brightness.
 */
package com.velbenor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tag chip: the tag's name on a rounded background in the tag's colour.
 */
public final class TagView extends TextView {

	public TagView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** Binds a new or reused chip; TagBinder hides chips left over, so a rebound one shows again. */
	public final void bind(final int color, final String text) {
		setVisibility(VISIBLE);
		setText(text);
		var background = new GradientDrawable();
		background.setCornerRadius(getResources().getDisplayMetrics().density * 8);
		background.setColor(color);
		setBackground(background);
		// dark text on light tags, light text on dark ones
		var luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// White text only for mostly opaque dark colours: opaque 0xFF202020 weighs 32 and gets
		// white, while any colour with alpha at or below 0x80 keeps black however dark it is.
		setTextColor(Color.alpha(color) > 0x80 && luminance < 140 ? Color.WHITE : Color.BLACK);
	}
}
