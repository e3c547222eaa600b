/*
 * LineGraphView draws a set of dated amounts as a line graph in the top half of the view and a
 * text legend in the bottom half. setGraphValues must run before the first draw: it stores the
 * values and computes their largest, smallest and mean yValue, a sorted copy and the point buffer.
 * The currency, currency formatter, date order and date style must also be set, or their getters
 * throw. onDraw maps each value into the plot box and draws the line, the average line, axes, date
 * labels and amount ticks, then the maximum, minimum, average and up to ten sorted rows.
 * onTouchEvent records a touch position and redraws, and onDraw then shows a cursor with the
 * nearest value.
 */
package com.velbenor;

import app.settings.Currency;
import app.settings.DecimalSeparator;
import app.settings.GraphValue;
import app.settings.SortComparator;

import app.format.AmountFormat;
import app.format.AmountFormatUtils;
import app.format.CurrencyFormatter;
import app.format.DateOrder;
import app.format.DateStyle;

import kotlin.collections.CollectionsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressLint({"ResourceType"})
public final class LineGraphView extends View {
    // Colour for the axes, ticks, average line, cursor and all graph text; the legend later
    // switches to textColor.
    public final int axisColor;

    public Currency currency;

    public CurrencyFormatter currencyFormatter;

    public DateOrder dateFormatPref;

    public DateStyle dateFormatter;
    // Float buffer of line segments (x0, y0, x1, y1 per segment) passed to drawLines;
    // setGraphValues sizes it.
    public float[] mPoints;

    public List<GraphValue> graphValues;
    public boolean reverse;
    public final int textColor;
    // Colour of the data line only.
    public final int lineColor;
    public char dateSeparator = '/';
    // Inset in pixels, 10dp, used on the left, right and top of the plot and as the touch margin.
    public final float padding = 10 * VelbeNorApp.screenDensity;

    // Reused for every text measurement so drawing allocates no Rect.
    public final Rect textBounds = new Rect();

    // Flag 1 is ANTI_ALIAS_FLAG; this paint strokes the data line, axes, ticks and cursor.
    public final Paint linePaint = new Paint(1);

    public final Paint textPaint = new Paint(1);

    // Legend row texts; the capacity of 10 caps how many sorted rows onDraw lists.
    public final String[] mLegendLabels = new String[10];

    // Pixel width of the amount part of each legend row, used to line the rows up on the dash.
    public final int[] mLegendWidths = new int[10];

    // Shared builder for all formatted text; each use clears it with setLength(0) first.
    public final StringBuilder textBuilder = new StringBuilder();

    public final Path path = new Path();
    public boolean smoothedGraph = false;
    public boolean useNegSign = false;
    // Largest yValue of the current values, despite the name; minTime holds the smallest.
    public long maxTime;
    public long minTime;
    // Mean yValue, rounded in setGraphValues.
    public long average;

    // Values sorted with SortComparator(1), read only by the legend list at the bottom.
    public List<GraphValue> sortedGraphValues;
    // Last touch position; both start at 0, which fails the "> padding" checks, so no cursor shows
    // until a touch.
    public float touchX;
    public float touchY;

    // Getters of lateinit-style fields throw if the setter has not run; onDraw calls these, so the
    // setters must run before the view draws.
    public final Currency getCurrency() {
        Currency currency = this.currency;
        if (currency != null) {
            return currency;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currency");
        throw null;
    }

    public final CurrencyFormatter getCurrencyFormatter() {
        CurrencyFormatter currencyFormatter = this.currencyFormatter;
        if (currencyFormatter != null) {
            return currencyFormatter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currencyFormatter");
        throw null;
    }

    public final DateOrder getDateFormatPref() {
        DateOrder dateOrder = this.dateFormatPref;
        if (dateOrder != null) {
            return dateOrder;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dateFormatPref");
        throw null;
    }

    public final DateStyle getDateFormatter() {
        DateStyle dateStyle = this.dateFormatter;
        if (dateStyle != null) {
            return dateStyle;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dateFormatter");
        throw null;
    }

    // Reads the three colours from the context's theme; a missing attribute falls back to -1,
    // which is opaque white.
    public LineGraphView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.textPaint.setTypeface(Typeface.create("sans-serif-light", 0));
        int[] iArr = {R.attr.text_color, R.attr.axis_color, R.attr.line_color};
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(new TypedValue().data, iArr);
        Intrinsics.checkNotNull(typedArrayObtainStyledAttributes);
        int color = typedArrayObtainStyledAttributes.getColor(0, -1);
        this.textColor = color;
        int color2 = typedArrayObtainStyledAttributes.getColor(1, -1);
        this.axisColor = color2;
        int color3 = typedArrayObtainStyledAttributes.getColor(2, -1);
        // The colours are read into locals before recycle, so recycling the TypedArray first is
        // safe.
        typedArrayObtainStyledAttributes.recycle();
        this.lineColor = color3;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float density = VelbeNorApp.screenDensity;
        int width = getWidth();
        int height = getHeight();
        // The plot uses the top half of the view; the integer division drops a half pixel on odd
        // heights.
        float axisY = height / 2;
        float widthF = width;
        float padding = this.padding;
        float right = widthF - padding;
        // The plot box runs from top (two paddings) to bottom (one padding above the axis); with
        // density 1 and a 400px height: top 20, bottom 190, graphHeight 170.
        float top = padding + padding;
        float bottom = axisY - padding;
        float graphHeight = bottom - top;
        float graphWidth = right - padding;
        List<GraphValue> values = this.graphValues;
        if (values == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mGraphValues");
            throw null;
        }
        int size = values.size();
        long range = this.maxTime - this.minTime;
        float[] points = this.mPoints;
        if (points == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPoints");
            throw null;
        }
        float stepX;
        // A single value gets step 0, so its point sits at the left edge; with 5 values over a
        // 480px width the step is 120px.
        if (size == 1) {
            stepX = 0.0f;
        } else {
            stepX = graphWidth / (size - 1);
        }
        Paint paint = this.linePaint;
        paint.setStrokeWidth(1 * density);
        paint.setColor(this.lineColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Smoothed mode builds a Path of cubic curves; otherwise the points are written into
        // mPoints as straight segments.
        if (this.smoothedGraph) {
            Path path = this.path;
            long min = this.minTime;
            boolean reverse = this.reverse;
            path.reset();
            int count = values.size();
            float prevX = 0.0f;
            float prevY = 0.0f;
            float prevPrevX = 0.0f;
            float prevPrevY = 0.0f;
            for (int i = 0; i < count; i++) {
                float pointX = i * stepX + padding;
                double offset;
                // When every value is equal the range is 0, and all points sit on the bottom line
                // instead of dividing by zero.
                if (range == 0L) {
                    offset = 0.0d;
                } else {
                    offset = (double) (values.get(i).yValue - min) / range * graphHeight;
                }
                float pointY = (float) (bottom - offset);
                // Mirrors the point inside the box: with top 20 and bottom 190, a point at 190
                // moves to 20 and one at 20 moves to 190.
                if (reverse) {
                    pointY = bottom - pointY + top;
                }
                if (i == 0) {
                    path.moveTo(pointX, pointY);
                } else if (i == 1) {
                    // The first step is a straight line to the midpoint, because a curve needs the
                    // point before the previous one.
                    path.lineTo((pointX + prevX) / 2, (pointY + prevY) / 2);
                } else {
                    // curve towards the midpoint between the previous and the current point
                    path.cubicTo(prevX - (prevX - prevPrevX) / 128.0f, prevY - (prevY - prevPrevY) / 128.0f,
                            (pointX - prevX) / 128.0f + prevX, (pointY - prevY) / 128.0f + prevY,
                            (pointX + prevX) / 2, (pointY + prevY) / 2);
                }
                // Shift the history so the next curve can use the previous and the
                // one-before-previous points as control bases.
                prevPrevY = prevY;
                prevPrevX = prevX;
                prevY = pointY;
                prevX = pointX;
            }
            // Curves only reach midpoints, so this line closes the path at the last real point; a
            // single value yields a zero-length line.
            path.lineTo(prevX, prevY);
            canvas.drawPath(path, paint);
        } else {
            long min = this.minTime;
            boolean reverse = this.reverse;
            int count = values.size();
            int index = 0;
            // For 3 values this writes indices 0–1 for the first point, 2–5 for the inner point
            // and 6–7 for the last, filling 4 × (3 − 1) = 8 floats.
            for (int i = 0; i < count; i++) {
                float pointX = i * stepX + padding;
                points[index] = pointX;
                double offset;
                if (range == 0L) {
                    offset = 0.0d;
                } else {
                    offset = (double) (values.get(i).yValue - min) / range * graphHeight;
                }
                float pointY = (float) (bottom - offset);
                if (reverse) {
                    pointY = bottom - pointY + top;
                }
                points[index + 1] = pointY;
                // inner points end one segment and start the next one
                if (i > 0 && i + 1 < values.size() || values.size() == 1) {
                    points[index + 2] = pointX;
                    points[index + 3] = pointY;
                    index += 4;
                } else {
                    index += 2;
                }
            }
            canvas.drawLines(points, paint);
        }
        // The average line reuses the first four slots of mPoints; that is why the buffer always
        // holds at least 4 floats.
        long average = this.average;
        long min = this.minTime;
        boolean reverse = this.reverse;
        points[0] = padding;
        float averageY = bottom - (range == 0L ? 0.0f : (float) (average - min) / range * graphHeight);
        if (reverse) {
            averageY = bottom - averageY + top;
        }
        points[1] = averageY;
        points[2] = right;
        points[3] = averageY;
        // A width of 1 pixel, not scaled by density, thinner than the data line.
        paint.setStrokeWidth(1.0f);
        int axisColor = this.axisColor;
        paint.setColor(axisColor);
        canvas.drawLines(points, 0, 4, paint);
        float textSize = 12 * density;
        paint.setTextSize(textSize);
        paint.setColor(axisColor);
        paint.setStrokeWidth(1.0f);
        paint.setXfermode(null);
        Paint paint2 = this.textPaint;
        paint2.setTextSize(textSize);
        paint2.setColor(axisColor);
        Currency currency = getCurrency();
        long averageValue = this.average;
        boolean negSign = this.useNegSign;
        StringBuilder sb = this.textBuilder;
        Intrinsics.checkNotNullParameter(sb, "sb");
        sb.setLength(0);
        String averageText = AmountFormatUtils.appendCurrencyAmount(currency, averageValue, negSign, sb).toString();
        Intrinsics.checkNotNullExpressionValue(averageText, "toString(...)");
        Rect bounds = this.textBounds;
        paint2.getTextBounds(averageText, 0, averageText.length(), bounds);
        float gap = 2 * density;
        // The average amount sits right-aligned at the right edge, 2dp above the average line.
        canvas.drawText(averageText, right - bounds.right, points[1] - gap, paint2);
        // Draws the vertical axis at the left inset and the horizontal axis across the middle of
        // the view.
        canvas.drawLine(padding, axisY, padding, padding, paint);
        canvas.drawLine(padding, axisY, right, axisY, paint);
        float lineHeight = textSize + gap;
        // Rotated date labels each take one line height of horizontal room: at 480px and 14px per
        // line at most 34 labels fit, and never more than there are values.
        int labelCount = Math.min(size, (int) (graphWidth / lineHeight));
        float touchX = this.touchX;
        // The cursor shows only while the stored touch lies inside the plot area.
        if (touchX > padding && touchX < right) {
            float touchY = this.touchY;
            if (touchY > padding && touchY < axisY) {
                canvas.drawLine(touchX, padding, touchX, axisY, paint);
                // Maps the touch to the nearest value: with graphWidth 480, 5 values and touchX
                // 250 at padding 10, 240/480 × 4 = 2.
                int index = MathKt.roundToInt((this.touchX - padding) / graphWidth * (size - 1));
                Currency currency2 = getCurrency();
                long value = values.get(index).yValue;
                boolean negSign2 = this.useNegSign;
                sb.setLength(0);
                String valueText = AmountFormatUtils.appendCurrencyAmount(currency2, value, negSign2, sb).toString();
                Intrinsics.checkNotNullExpressionValue(valueText, "toString(...)");
                paint2.getTextBounds(valueText, 0, valueText.length(), bounds);
                float textWidth = bounds.right;
                float textX = this.touchX;
                // The value text goes 3dp right of the cursor, or 3dp left of it when it would
                // pass the right edge of the view.
                canvas.drawText(valueText, textWidth + textX > widthF ? textX - textWidth - 3 * density : textX + 3 * density,
                        ((points[1] - padding) * 2 < graphHeight ? 0.85f : 0.15f) * graphHeight + top, paint2);
            }
        }
        float labelStep = labelCount == 1 ? 0.0f : graphWidth / (labelCount - 1);
        int maxLabelWidth = -1;
        for (int i = 0; i < labelCount; i++) {
            // Spreads the labels evenly over the values: with 3 labels and 9 values, label 1 uses
            // index round(0.5 × 8) = 4.
            int valueIndex = labelCount == 1 ? 0 : MathKt.roundToInt((float) i / (labelCount - 1) * (size - 1));
            DateStyle dateFormatter = getDateFormatter();
            int date = values.get(valueIndex).xValue;
            DateOrder dateFormatPref = getDateFormatPref();
            char separator = this.dateSeparator;
            sb.setLength(0);
            String dateText = dateFormatter.format(date, dateFormatPref, separator, sb).toString();
            Intrinsics.checkNotNullExpressionValue(dateText, "toString(...)");
            paint2.getTextBounds(dateText, 0, dateText.length(), bounds);
            float labelX = i * labelStep + padding;
            canvas.drawLine(labelX, axisY, labelX, 3 * density + axisY, paint);
            canvas.save();
            int labelWidth = bounds.width();
            // After rotating by −90 the text runs upward and ends 8dp below the axis; subtracting
            // centerY centres the glyphs on the tick mark.
            canvas.translate(labelX - bounds.centerY(), 8 * density + (axisY + labelWidth));
            canvas.rotate(-90.0f);
            canvas.drawText(dateText, 0.0f, 0.0f, paint2);
            canvas.restore();
            // The widest date label sets how far below the axis the legend must start.
            maxLabelWidth = Math.max(maxLabelWidth, labelWidth);
        }
        // Five evenly spaced amount ticks from minimum to maximum, or one tick at the value when
        // there is only one.
        int tickCount = size == 1 ? 1 : 5;
        float tickStep = tickCount == 1 ? 0.0f : graphHeight / (tickCount - 1);
        for (int i = 0; i < tickCount; i++) {
            long tickValue = this.minTime;
            if (tickCount != 1) {
                // With minimum 100 and maximum 500, tick 2 gets 0.5 × 400 + 100 = 300.
                tickValue = (long) ((float) i / (tickCount - 1) * range + tickValue);
            }
            Currency currency3 = getCurrency();
            boolean negSign3 = this.useNegSign;
            sb.setLength(0);
            Intrinsics.checkNotNullParameter(currency3, "currency");
            int id = currency3.id;
            // Chooses the amount format from the currency id, its separator setting and
            // showDecimal, and appends the amount with appendAmount instead of
            // appendCurrencyAmount.
            AmountFormat amountFormat = (id == -102 || id == -101) ? AmountFormat.ONE_DECIMAL : currency3.format == DecimalSeparator.DOT_DEC ? currency3.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA : currency3.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
            String tickText = amountFormat.appendAmount(tickValue, negSign3, sb).toString();
            Intrinsics.checkNotNullExpressionValue(tickText, "toString(...)");
            paint2.getTextBounds(tickText, 0, tickText.length(), bounds);
            float tickY = bottom - i * tickStep;
            if (this.reverse) {
                // Ticks mirror like the data points, so in reverse mode the minimum tick sits at
                // the top.
                tickY = bottom - tickY + top;
            }
            canvas.drawLine(padding, tickY, padding - 3 * density, tickY, paint);
            // Tick labels sit 5dp right of the axis, vertically centred on the tick.
            canvas.drawText(tickText, 5 * density + padding, tickY - bounds.centerY(), paint2);
        }
        paint2.setColor(this.textColor);
        // The legend starts below the rotated date labels: the axis, the widest label, two text
        // heights and 10dp.
        float legendY = 10 * density + (2 * textSize + (axisY + maxLabelWidth));
        float legendX = 20 * density;
        sb.setLength(0);
        sb.append(getContext().getText(R.string.maximum));
        // textBuilder is the same object as sb, so the formatter appends the amount after the
        // label; in reverse mode the labels swap, so "maximum" shows the smallest value.
        getCurrencyFormatter().format(getCurrency(), this.reverse ? this.minTime : this.maxTime, this.useNegSign, this.textBuilder);
        canvas.drawText(sb, 0, sb.length(), legendX, legendY, paint2);
        float nextY = legendY + lineHeight;
        sb.setLength(0);
        sb.append(getContext().getText(R.string.minimum));
        getCurrencyFormatter().format(getCurrency(), this.reverse ? this.maxTime : this.minTime, this.useNegSign, this.textBuilder);
        canvas.drawText(sb, 0, sb.length(), legendX, nextY, paint2);
        sb.setLength(0);
        sb.append(getContext().getText(R.string.average));
        getCurrencyFormatter().format(getCurrency(), this.average, this.useNegSign, this.textBuilder);
        canvas.drawText(sb, 0, sb.length(), legendX, nextY + lineHeight, paint2);
        List<GraphValue> sortedValues = this.sortedGraphValues;
        if (sortedValues == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSortedGraphValues");
            throw null;
        }
        // Walks the sorted list from its end, or from its start in reverse mode, filling the
        // second legend column.
        int sortedIndex = sortedValues.size() - 1;
        float rowY = legendY;
        int rowCount = 0;
        int maxAmountWidth = -1;
        String[] strArr = this.mLegendLabels;
        int[] iArr = this.mLegendWidths;
        // Stops when the list runs out or the next row would pass the bottom of the view; the
        // ten-row cap is checked below.
        while (-1 < sortedIndex && rowY + textSize <= height) {
            int valueIndex;
            if (this.reverse) {
                valueIndex = sortedValues.size() - sortedIndex - 1;
            } else {
                valueIndex = sortedIndex;
            }
            GraphValue graphValue = sortedValues.get(valueIndex);
            Currency currency6 = getCurrency();
            long value = graphValue.yValue;
            boolean negSign6 = this.useNegSign;
            sb.setLength(0);
            Intrinsics.checkNotNullParameter(currency6, "currency");
            int id2 = currency6.id;
            AmountFormat amountFormat2 = (id2 == -102 || id2 == -101) ? AmountFormat.ONE_DECIMAL : currency6.format == DecimalSeparator.DOT_DEC ? currency6.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA : currency6.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
            // Only the width of the amount plus dash is measured, so the rows can be aligned on
            // the dash.
            String amountText = amountFormat2.appendAmount(value, negSign6, sb).append(" – ").toString();
            Intrinsics.checkNotNullExpressionValue(amountText, "toString(...)");
            paint2.getTextBounds(amountText, 0, amountText.length(), bounds);
            iArr[rowCount] = bounds.right;
            DateStyle dateFormatter2 = getDateFormatter();
            DateOrder dateFormatPref2 = getDateFormatPref();
            char separator2 = this.dateSeparator;
            sb.setLength(0);
            strArr[rowCount] = amountText + dateFormatter2.format(graphValue.xValue, dateFormatPref2, separator2, sb);
            maxAmountWidth = Math.max(maxAmountWidth, bounds.right);
            rowY += lineHeight;
            // Matches the capacity of mLegendLabels and mLegendWidths.
            if (++rowCount >= 10) {
                break;
            }
            sortedIndex--;
        }
        // The second column starts 20dp right of the middle of the view, on the same first row as
        // the maximum line.
        float columnX = width / 2 + legendX;
        for (int i = 0; i < rowCount; i++) {
            // right-align the amounts so the dashes line up
            float rowX = maxAmountWidth + columnX - iArr[i];
            String label = strArr[i];
            Intrinsics.checkNotNull(label);
            canvas.drawText(label, rowX, legendY, paint2);
            legendY += lineHeight;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        int width = getWidth();
        // Touches only count in the plot region, which ends at half the view height.
        float bottom = getHeight() / 2;
        float padding = this.padding;
        float right = width - padding;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        // Actions 0–3 are DOWN, UP, MOVE and CANCEL; DOWN falls through to the bounds check below.
        if (action != 0) {
            // UP stores the position even outside the plot, so lifting a finger outside hides the
            // cursor on the next draw.
            if (action == 1) {
                this.touchX = x;
                this.touchY = y;
                invalidate();
                return true;
            }
            // Any other action is consumed without a change.
            if (action != 2 && action != 3) {
                return true;
            }
        }
        // DOWN, MOVE or CANCEL outside the plot keep the last cursor position.
        if (!(x > padding) || !(x < right) || !(y > padding) || !(y < bottom)) {
            return true;
        }
        this.touchX = x;
        this.touchY = y;
        invalidate();
        return true;
    }

    public final void setCurrency(Currency currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setCurrencyFormatter(CurrencyFormatter currencyFormatter) {
        Intrinsics.checkNotNullParameter(currencyFormatter, "<set-?>");
        this.currencyFormatter = currencyFormatter;
    }

    public final void setDateFormatPref(DateOrder dateOrder) {
        Intrinsics.checkNotNullParameter(dateOrder, "<set-?>");
        this.dateFormatPref = dateOrder;
    }

    public final void setDateFormatter(DateStyle dateStyle) {
        Intrinsics.checkNotNullParameter(dateStyle, "<set-?>");
        this.dateFormatter = dateStyle;
    }

    public final char getDateSeparatorPref() {
        return this.dateSeparator;
    }

    public final boolean getReverse() {
        return this.reverse;
    }

    public final boolean getSmoothedGraph() {
        return this.smoothedGraph;
    }

    public final boolean getUseNegSign() {
        return this.useNegSign;
    }

    public final void setDateSeparatorPref(char c) {
        this.dateSeparator = c;
    }

    // Also builds every derived field onDraw reads, so it must run before the view draws.
    public final void setGraphValues(List<GraphValue> list) {
        Intrinsics.checkNotNullParameter(list, "graphValues");
        // An empty list becomes one value at today with amount 0; Calendar counts months from 0,
        // and maximum, minimum and average all become 0.
        if (list.isEmpty()) {
            Calendar calendar = new GregorianCalendar();
            // today's date packed as year << 9 | month << 5 | day
            list = CollectionsKt.listOf(new GraphValue((((calendar.get(1) << 9) | (calendar.get(2) << 5)) | calendar.get(5)), 0L));
        }
        this.graphValues = list;
        Iterator<GraphValue> it2 = list.iterator();
        // The list is non-empty at this point, so neither NoSuchElementException throw is reached.
        if (!it2.hasNext()) {
            throw new NoSuchElementException();
        }
        long yValue = it2.next().yValue;
        while (it2.hasNext()) {
            long yValue2 = it2.next().yValue;
            if (yValue < yValue2) {
                yValue = yValue2;
            }
        }
        this.maxTime = yValue;
        Iterator<GraphValue> it3 = this.graphValues.iterator();
        if (!it3.hasNext()) {
            throw new NoSuchElementException();
        }
        long yValue3 = it3.next().yValue;
        while (it3.hasNext()) {
            long yValue4 = it3.next().yValue;
            if (yValue3 > yValue4) {
                yValue3 = yValue4;
            }
        }
        this.minTime = yValue3;
        Iterator<GraphValue> it4 = this.graphValues.iterator();
        long yValue5 = 0L;
        while (it4.hasNext()) {
            yValue5 += it4.next().yValue;
        }
        // Adds 0.5 before truncating, which rounds a positive mean half up: values 1 and 2 give
        // 1.5 + 0.5 = 2.
        this.average = (long) ((double) yValue5 / this.graphValues.size() + 0.5d);
        this.sortedGraphValues = CollectionsKt.sortedWith(this.graphValues, new SortComparator(1));
        // Line mode needs 4 floats per segment, 4 × (n − 1); the minimum of 4 covers a single
        // value and the average line.
        this.mPoints = new float[Math.max(4, (this.graphValues.size() - 1) * 4)];
    }

    public final void setReverse(boolean z) {
        this.reverse = z;
    }

    public final void setSmoothedGraph(boolean z) {
        this.smoothedGraph = z;
    }

    public final void setUseNegSign(boolean z) {
        this.useNegSign = z;
    }
}
