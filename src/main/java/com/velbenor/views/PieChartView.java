/*
 * Shows a pie chart with a legend. displayView sorts the slices, sums their values into total and
 * requests a redraw. onDraw draws each slice clockwise from the 3 o'clock position and puts its
 * label just outside the rim. Each slice also gets a legend row with a percent or formatted
 * amount; rows flow into a second column, then stop when the height runs out. onTouchEvent stores
 * a touch point, and on the next draw the slice under it is enlarged and its value written inside
 * the pie. displayView must run before the first draw, since onDraw reads mPieValues and
 * mCurrency.
 */
package com.velbenor.views;

import app.settings.Currency;
import app.settings.DecimalSeparator;

import app.format.AmountFormat;

import app.chart.PieSlice;
import app.settings.SortComparator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velbenor.VelbeNorApp;
import com.velbenor.R;

import java.util.List;

@SuppressLint({"ResourceType"})
public final class PieChartView extends View {

	// Colors are cast to int per slice and cycled modulo 20, so a chart with more than 20 slices
	// reuses colors.
	public static final long[] GRADIENT_COLORS = { 4289122019L, 4280252596L, 4289912714L, 4281573420L,
			4294679193L, 4293073436L, 4294819695L, 4294934272L, 4291474134L, 4285152666L, 4287484871L,
			4294967219L, 4290689754L, 4294672498L, 4286624211L, 4294816866L, 4289977961L, 4294757861L,
			4292467161L, 4290543805L };
	public List mPieValues;
	public long total;
	public final Rect textBounds = new Rect();
	public final Rect labelBounds = new Rect();
	public final RectF pieBounds = new RectF();
	public final Paint slicePaint = new Paint(1);
	public final Paint labelPaint = new Paint(1);
	public final Paint valuePaint = new Paint(1);
	public boolean useNegSign;
	public boolean showPercent;
	// Starts at 0,0, which lies above the pie because pieTop is positive, so nothing is
	// highlighted until a touch.
	public float touchX;
	public float touchY;
	public final int textColor;
	public Currency mCurrency;
	// The builder is reused for every amount and cleared before each format.
	public final StringBuilder formatBuilder = new StringBuilder();

	public PieChartView(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
		var slicePaint = this.slicePaint;
		slicePaint.setStyle(Paint.Style.FILL);
		var colors = new int[2];
		int[] textColorAttrs = { R.attr.pie_text_color, R.attr.pie_label_color };
		TypedArray typedArray = context.obtainStyledAttributes(new TypedValue().data, textColorAttrs);
		// If an attribute is missing, the color falls back to -1.
		colors[0] = typedArray.getColor(0, -1);
		colors[1] = typedArray.getColor(1, -1);
		typedArray.recycle();
		// Style 0 is Typeface.NORMAL.
		var typeface = Typeface.create("sans-serif-light", 0);
		this.textColor = colors[0];
		this.valuePaint.setColor(this.textColor);
		this.valuePaint.setTypeface(typeface);
		this.labelPaint.setColor(colors[1]);
		this.labelPaint.setTypeface(typeface);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		var screenDensity = VelbeNorApp.screenDensity;

		var width = (float) this.getWidth();
		// The pie is 5/8 of the width, centered horizontally, and 13dp from the top. A width of
		// 800 gives pieSize 500 and bounds from 150 to 650.
		var pieSize = width * 5.0F / 8.0F;
		var pieLeft = (width - pieSize) / 2.0F;
		var pieTop = 13.0F * screenDensity;
		var pieBottom = pieTop + pieSize;
		this.pieBounds.set(pieLeft, pieTop, width - pieLeft, pieBottom);
		var labelSize = 12.0F * screenDensity;
		this.valuePaint.setTextSize(labelSize);
		this.labelPaint.setTextSize(labelSize);
		if (this.mPieValues.isEmpty()) {
			var noData = this.getContext().getString(R.string.no_data);
			this.valuePaint.getTextBounds(noData, 0, noData.length(), this.textBounds);
			canvas.drawText(noData, (width - (float) this.textBounds.width()) / 2.0F,
					((pieBottom - pieTop) - (float) this.textBounds.height()) / 2.0F, this.valuePaint);
		} else {
			// The legend starts 8dp plus one text size below the pie.
			var yLabel1 = 8.0F * screenDensity + (labelSize + pieBottom);
			var legendIndent = 15.0F * screenDensity;
			var size2 = 10.0F * screenDensity;
			var maxY = (float) this.getHeight();
			var xLabelOffset = 5.0F * screenDensity;
			var lineHeight = 14.0F * screenDensity;
			var radius = pieSize / 2.0F;
			var centerX = this.pieBounds.centerX();
			var centerY = this.pieBounds.centerY();
			this.labelBounds.set(0, 0, 0, 0);
			var it = this.mPieValues.iterator();
			var yLabel = yLabel1;
			var colorIndex = 0;
			var label2IsBelow = false;
			String valueText = null;
			var xLabel = legendIndent;
			var drawLegend = true;
			var touchedAngle = 0.0;
			var angle = 0.0F;

			while (it.hasNext()) {
				var slice = (PieSlice) it.next();
				String label = slice.label;
				var slicePaint = this.slicePaint;
				slicePaint.setColor((int) GRADIENT_COLORS[colorIndex]);

				int touched;
				var sliceSize = 0.0F;

				var value = slice.value;
				// A value of 250 out of a total of 1000 gives 0.25, a 90° sweep, and a label angle
				// 45° past the slice's start.
				var fraction = (float) value / (float) this.total;
				var sliceAngle = fraction * 360.0F;
				var midAngle = Math.toRadians((double) ((sliceAngle / 2.0F + angle) % 360.0F));
				// The touch angle is brought into 0 to 360 degrees; since screen y grows downward,
				// it measures clockwise from 3 o'clock, like drawArc.
				if (this.pieBounds.contains(this.touchX, this.touchY)) {
					var touchedAngle2 = Math.atan2(
							(double) (this.touchY - centerY),
							(double) (this.touchX - centerX));
					if (touchedAngle2 < 0.0D) {
						touchedAngle2 += 6.28318530717958647692D;
					}

					var touchedAngleDeg = Math.toDegrees(touchedAngle2);
					if (angle <= touchedAngleDeg && touchedAngleDeg <= (double)(angle + sliceAngle)) {
						touched = 1;
						// A negative inset grows the bounds by 3dp on each side for the touched
						// slice; the bounds are restored after drawing.
						sliceSize = -3.0F * screenDensity;
						touchedAngle = midAngle;
					} else {
						touched = 0;
					}
				} else {
					touched = 0;
				}

				if (sliceSize != 0.0F) {
					this.pieBounds.inset(sliceSize, sliceSize);
				}

				canvas.drawArc(this.pieBounds, angle, sliceAngle, true, slicePaint);
				if (sliceSize != 0.0F) {
					this.pieBounds.inset(-sliceSize, -sliceSize);
				}

				// The label anchor sits 3dp outside the rim along the slice's mid angle. On the
				// left half it shifts left by the text width, and on the lower half it shifts down
				// by the text height, so the text stays outside the pie.
				var r = (double) (3.0F * screenDensity + radius);
				var x = centerX + (float) (Math.cos(midAngle) * r);
				var y = centerY + (float) (Math.sin(midAngle) * r);
				this.labelPaint.getTextBounds(label, 0, label.length(), this.textBounds);
				if (x < centerX) {
					x -= (float) this.textBounds.width();
				}

				if (y > centerY) {
					y += (float) this.textBounds.height();
				}

				this.textBounds.offset((int) x, (int) y);
				// Once an upper-right label overlaps the previous label, it and every later label
				// are pushed at least 2px below the previous one, because label2IsBelow never
				// resets.
				if (label2IsBelow
						|| (y < centerY && x > centerX && Rect.intersects(this.textBounds, this.labelBounds))) {
					y = Math.max(y, (float) (this.textBounds.height() + this.labelBounds.bottom + 2));
					this.textBounds.offset(0, (int) y - this.textBounds.bottom);
					label2IsBelow = true;
				}

				// The bounds of the label just drawn are kept for the next slice's overlap test.
				this.labelBounds.set(this.textBounds);
				canvas.drawText(label, x, y, this.labelPaint);
				angle += sliceAngle;
				++colorIndex;
				colorIndex %= GRADIENT_COLORS.length;
				if (drawLegend) {
					String valueLabel;
					if (this.showPercent) {
						// Percent is rounded to one decimal: 0.12345 gives (int)(123.45 + 0.5) =
						// 123, shown as 12.3%.
						valueLabel = (int) (1000 * fraction + 0.5) / 10.0F + "%";
					} else {
						var currency = this.mCurrency;
						this.formatBuilder.setLength(0);
						var format = AmountFormat.ONE_DECIMAL;
						// Two currency ids keep ONE_DECIMAL; for others, the format follows the
						// decimal separator and showDecimal.
						if (currency.id != -102 && currency.id != -101) {
							if (currency.format == DecimalSeparator.DOT_DEC) {
								format = currency.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA;
							} else {
								format = currency.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
							}
						}
						valueLabel = format.appendAmount(value, this.useNegSign, this.formatBuilder).toString();
					}

					if (touched != 0) {
						valueText = valueLabel;
					}
					// The touched slice's legend square grows by 2dp on each side.
					var boxInset = touched != 0 ? screenDensity + screenDensity : 0.0F;
					canvas.drawRect(-boxInset + xLabel, -boxInset + yLabel, boxInset + xLabel + size2,
							boxInset + yLabel + size2, slicePaint);
					canvas.drawText(valueLabel + " – " + label, xLabel + size2 + xLabelOffset, yLabel + size2,
							this.valuePaint);
					yLabel += lineHeight;
					// A row that would pass the bottom moves the legend to a second column at half
					// width, restarting at the first row. If the legend is already in that column,
					// the remaining rows are skipped, but slices and labels are still drawn.
					if (yLabel + size2 > maxY) {
						var halfWidth = width / 2.0F;
						if (xLabel < halfWidth) {
							xLabel = halfWidth + legendIndent;
							yLabel = yLabel1;
						} else {
							drawLegend = false;
						}
					}
				}
			}

			if (valueText != null) {
				// The touched value is placed at three quarters of the radius along the slice's
				// mid angle and roughly centered on that point. It is drawn in a fixed color, and
				// the theme text color is restored afterwards.
				var touchedR = radius * 0.75;
				var valueX = centerX + (float) (Math.cos(touchedAngle) * touchedR);
				var valueY = centerY + (float) (Math.sin(touchedAngle) * touchedR);
				this.valuePaint.getTextBounds(valueText, 0, valueText.length(), this.textBounds);
				var xValue = valueX - (float) this.textBounds.right / 2.0F;
				var yValue = valueY - (float) this.textBounds.bottom / 2.0F;
				this.valuePaint.setColor(-16777216);
				canvas.drawText(valueText, xValue, yValue, this.valuePaint);
				this.valuePaint.setColor(this.textColor);
			}

			var yTotal = yLabel;
			// The total row needs an extra third of a line, and it wraps by the same column rule.
			if (drawLegend && lineHeight / 3 + (yLabel + size2) > maxY) {
				var halfWidth = width / 2.0F;
				if (xLabel < halfWidth) {
					xLabel = halfWidth + legendIndent;
					yTotal = yLabel1;
				} else {
					drawLegend = false;
				}
			}

			if (drawLegend) {
				var xTotal = xLabel + size2 + xLabelOffset;
				// A separator line a third of the view width sits above the total.
				canvas.drawLine(xTotal, yTotal, width / 3 + xTotal, yTotal, this.valuePaint);
				String label2;
				if (this.showPercent) {
					label2 = "100%";
				} else {
					var currency = this.mCurrency;
					this.formatBuilder.setLength(0);
					var format = AmountFormat.ONE_DECIMAL;
					if (currency.id != -102 && currency.id != -101) {
						if (currency.format == DecimalSeparator.DOT_DEC) {
							format = currency.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA;
						} else {
							format = currency.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
						}
					}
					label2 = format.appendAmount(this.total, this.useNegSign, this.formatBuilder).toString();
				}
				canvas.drawText(label2, xTotal, lineHeight / 3 + yTotal + size2, this.valuePaint);
			}
		}
	}

	// Shows the slices largest first; the total of their values is the whole pie.
	public final void displayView(List<PieSlice> slices, boolean showPercent, Currency currency, boolean negSign) {
		// The caller's list is sorted in place and kept by reference. Values are summed as long.
		slices.sort(new SortComparator(3));
		var sum = 0L;
		for (var slice : slices) {
			sum += slice.value;
		}
		this.mPieValues = slices;
		this.total = sum;
		this.showPercent = showPercent;
		this.mCurrency = currency;
		this.useNegSign = negSign;
		this.invalidate();
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		var x = event.getX();
		var y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			var width = (float) this.getWidth();
			var pieSize = 5 * width / 8;
			var pieLeft = (width - pieSize) / (float) 2;
			var pieTop = 13 * VelbeNorApp.screenDensity;
			// Press, move and cancel update the point only inside the pie's square, which matches
			// the bounds onDraw computes.
			if (x > pieLeft && x < width - pieLeft && y > pieTop && y < pieSize + pieTop) {
				this.touchX = x;
				this.touchY = y;
				this.invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release is stored wherever it lands, so lifting outside the pie clears the
			// highlight on the next draw.
			this.touchX = x;
			this.touchY = y;
			this.invalidate();
			break;
		default:
			break;
		}

		return true;
	}
}
