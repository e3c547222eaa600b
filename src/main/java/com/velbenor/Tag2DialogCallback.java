/*
 * Runs as a two-argument Kotlin lambda when a color picker dialog closes. It marks the dialog's
 * tag id as enabled in the second tag map, recomputes whether either map has an enabled tag, and
 * refreshes the tag boxes. On the positive button it also calls the second tag box handler with a
 * null view.
 */
package com.velbenor;

import app.format.TagBinder;
import app.settings.ColorPickerDialog;

import kotlin.Unit;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

public final class Tag2DialogCallback extends Lambda implements Function2 {

	public final VelbeNor expense;

	public Tag2DialogCallback(final VelbeNor expense) {
		super(2);
		this.expense = expense;
	}

	@Override
	public final Object invoke(final Object arg1, final Object arg2) {
		var dialog = (ColorPickerDialog) arg1;
		var which = ((Number) arg2).intValue();
		var expense = this.expense;
		var map = expense.mTag2Map;
		// A tag id of -1 is skipped, which leaves the map unchanged.
		if (dialog.getTagId() != -1) map.put(dialog.getTagId(), 1);
		// This is recomputed on every close, so a cancel still syncs hasTags with both maps.
		expense.hasTags = TagBinder.isEnabled(expense.mTag1Map) || TagBinder.isEnabled(expense.mTag2Map);
		expense.updateTagBoxes();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Positive button pressed.
			expense.onTagBox2Clicked(null);
		}
		return Unit.INSTANCE;
	}
}
