/*
 * Draws a hue ring around a center dot. A touch on the ring sets the dot's color from the touch
 * angle and passes it to the listener, which is cast to ColorPickerDialog so that it stores the
 * color and updates its preview. The view is a fixed square sized from screen density. setListener
 * and setColor set the listener and the starting dot color.
 */
package com.velbenor.views;

import app.settings.ColorPickerDialog;

import app.colorpicker.ColorChangeListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velbenor.VelbeNorApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import colors.ColorMathKt;

public final class ColorPickerView extends View {

	public static final int[] GRADIENT_COLORS;

	static {
		// ARGB values are kept as long because they exceed int range. The int cast keeps the low
		// 32 bits, giving a negative int with the same bit pattern. The first and last entries are
		// equal, so the sweep joins where it starts and ends.
		long[] argbColors = { 4278190080L, 4288256409L, 4288217088L, 4288256256L, 4278229248L, 4278190233L,
				4278229401L, 4288217241L, 4278190080L };
		Collection<Integer> colors = new ArrayList<>(9);
		for (int i = 0; i < 9; i++) {
			colors.add((int) argbColors[i]);
		}
		var result = new int[colors.size()];
		var index = 0;
		Iterator<Integer> it = colors.iterator();
		while (it.hasNext()) {
			result[index] = it.next();
			index++;
		}
		GRADIENT_COLORS = result;
	}

	public ColorChangeListener listener;
	/**
	 * Paint flag 1 is ANTI_ALIAS_FLAG.
	 */
	public final Paint ringPaint = new Paint(1);
	public final Paint dotPaint = new Paint(1);
	public final RectF ringBounds = new RectF();
	public final int centerX;
	public final int centerY;
	public final int dotRadius;

	public ColorPickerView(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
		var ringPaint = this.ringPaint;
		// The gradient is centered on the origin; onDraw translates the canvas to the view center
		// so the sweep wraps around the ring.
		ringPaint.setShader(new SweepGradient(0.0F, 0.0F, GRADIENT_COLORS, (float[]) null));
		var screenDensity = VelbeNorApp.screenDensity;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(32.0F * screenDensity);
		var dotPaint = this.dotPaint;
		dotPaint.setStrokeWidth(5.0F * screenDensity);

		// Adding 0.5 rounds to the nearest pixel: at density 2, centerX is 150 and the view
		// measures 300 by 300.
		this.centerX = (int) (75 * screenDensity + 0.5);
		this.centerY = this.centerX;
		this.dotRadius = (int) (screenDensity * 18 + 0.5);
	}

	public final void setListener(final ColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		// Half the stroke is subtracted so the ring stays inside the view: at density 2 the stroke
		// is 64, giving radius 150 - 32 = 118.
		var ringRadius = (float) this.centerX - 0.5F * this.ringPaint.getStrokeWidth();
		canvas.translate((float) this.centerX, (float) this.centerY);
		this.ringBounds.set(-ringRadius, -ringRadius, ringRadius, ringRadius);
		canvas.drawOval(this.ringBounds, this.ringPaint);
		// dotPaint keeps Paint's default FILL style, so the dot is a solid circle in the current
		// color.
		canvas.drawCircle(0.0F, 0.0F, (float) this.dotRadius, this.dotPaint);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(this.centerX * 2, this.centerY * 2);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		var x = event.getX() - (float) this.centerX;
		var y = event.getY() - (float) this.centerY;
		// Touches within dotRadius of the center change no color.
		var inCenter = Math.sqrt((double)(y * y + x * x)) <= (double) this.dotRadius;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!inCenter) {
				// atan2 divided by 2π gives a value from -0.5 to 0.5, and negatives wrap by +1
				// into a 0 to 1 hue. Straight up on screen (y negative) gives -0.25, which becomes
				// 0.75.
				var angle = (float) Math.atan2((double) y, (double) x) / 6.2831855F;
				var color = angle < 0.0F ? angle + 1.0F : angle;
				this.dotPaint.setColor(ColorMathKt.hueToColor(color));
				var listener = this.listener;
				if (listener != null) {
					var dialog = (ColorPickerDialog) listener;
					dialog.setColor2(this.dotPaint.getColor());
					dialog.updatePreview();
				}
			}
			this.invalidate();
			break;
		// 2 is ACTION_MOVE; unlike a press, it redraws only when the color changed.
		case 2:
			if (!inCenter) {
				var angle = (float) Math.atan2((double) y, (double) x) / 6.2831855F;
				var color = angle < 0.0F ? angle + 1.0F : angle;
				this.dotPaint.setColor(ColorMathKt.hueToColor(color));
				var listener = this.listener;
				if (listener != null) {
					var dialog = (ColorPickerDialog) listener;
					dialog.setColor2(this.dotPaint.getColor());
					dialog.updatePreview();
				}
				this.invalidate();
			}
			break;
		// On release or cancel, the current dot color is reported again even if the touch ended on
		// the center.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			var listener = this.listener;
			if (listener != null) {
				var dialog = (ColorPickerDialog) listener;
				dialog.setColor2(this.dotPaint.getColor());
				dialog.updatePreview();
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so move and up events keep arriving after the press.
		return true;
	}

	public final void setColor(final int color) {
		this.dotPaint.setColor(color);
	}
}
