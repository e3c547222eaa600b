/*
 * Builds display text for money amounts and packed dates, and offers small view helpers. An
 * instance is a CurrencyTextFormatter that appends the currency name with a superscript and a
 * reduced size. The companion picks an AmountFormat from the currency and joins sign, name, a hair
 * space and the amount in a fixed order. Dates are unpacked from a bit-packed int for display and
 * parsed back with SimpleDateFormat instances cached per pattern.
 */
package app.format

import app.settings.Currency
import app.settings.DecimalSeparator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.velbenor.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ViewFormatter(val style: Int) : CurrencyTextFormatter {

    /**
     * Style 9 uses ScaledSuperscriptSpan(6) and a 0.8 size; any other style uses
     * ScaledSuperscriptSpan(4) and 0.64. len marks where the name starts, so both spans cover only
     * the appended name. INCLUSIVE_EXCLUSIVE lets text later inserted at its start join the span,
     * but not text added after it.
     */
    override fun format(currency: Currency, builder: SpannableStringBuilder): SpannableStringBuilder {
        val len: Int
        when (style) {
            9 -> {
                len = builder.length
                builder.append(currency.name)
                builder.setSpan(ScaledSuperscriptSpan(6), len, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(RelativeSizeSpan(0.8f), len, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            else -> {
                len = builder.length
                builder.append(currency.name)
                builder.setSpan(ScaledSuperscriptSpan(4), len, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(RelativeSizeSpan(0.64f), len, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }

    companion object {

        @JvmField
        val NAME_COLUMNS = arrayOf("name")

        @JvmField
        val NAME_PROJECTION = arrayOf("name")

        @JvmField
        val TEXT1_IDS = intArrayOf(android.R.id.text1)

        /**
         * Puts the currency name before the amount, separated by a hair space (U+200A). A negative
         * amount is formatted as its positive value. With signFirst this reads "-", name, amount;
         * otherwise -500 gives name, hair space, "(", the formatted 500 and ")".
         */
        @JvmStatic
        fun appendSignedAmount(currency: Currency, amount: Long,
                               formatter: CurrencyTextFormatter, signFirst: Boolean,
                               builder: SpannableStringBuilder) {
            val amount2: Long
            if (amount < 0) {
                if (signFirst) {
                    builder.append("-")
                    formatter.format(currency, builder)
                    builder.append("\u200A")
                } else {
                    formatter.format(currency, builder)
                    builder.append("\u200A")
                    builder.append('(')
                }
                amount2 = -amount
            } else {
                formatter.format(currency, builder)
                builder.append("\u200A")
                amount2 = amount
            }
            // Ids -101 and -102 get ONE_DECIMAL. Otherwise DOT_DEC maps to TWO_DECIMALS_DOT or
            // NO_DECIMALS_COMMA, and any other separator maps to TWO_DECIMALS_COMMA or
            // NO_DECIMALS_DOT, by showDecimal. The same choice is repeated in
            // appendAmountWithCurrency and getAmountFormat, so a change must be made in all three.
            val amtFormat =
                if (currency.id != -102 && currency.id != -101)
                    if (currency.format == DecimalSeparator.DOT_DEC)
                        if (currency.showDecimal) AmountFormat.TWO_DECIMALS_DOT else AmountFormat.NO_DECIMALS_COMMA
                    else
                        if (currency.showDecimal) AmountFormat.TWO_DECIMALS_COMMA else AmountFormat.NO_DECIMALS_DOT
                else
                    AmountFormat.ONE_DECIMAL

            builder.append(amtFormat.appendAmount(amount2, signFirst, StringBuilder()))

            // Closes the parenthesis opened before the amount in the negative, sign-last case.
            if (amount < 0 && !signFirst) {
                builder.append(')')
            }
        }

        /**
         * Reverses the order used by appendSignedAmount: amount, hair space, then the currency
         * name. The amount goes to AmountFormat still signed, so any sign comes from appendAmount.
         * The builder the formatter returns is returned.
         */
        @JvmStatic
        fun appendAmountWithCurrency(currency: Currency, amount: Long, formatter: CurrencyTextFormatter,
                                     signFirst: Boolean, builder: SpannableStringBuilder): SpannableStringBuilder {
            val amtFormat: AmountFormat
            if (currency.id != -102 && currency.id != -101)
                amtFormat = if (currency.format == DecimalSeparator.DOT_DEC)
                    if (currency.showDecimal) AmountFormat.TWO_DECIMALS_DOT else AmountFormat.NO_DECIMALS_COMMA
                else
                    if (currency.showDecimal) AmountFormat.TWO_DECIMALS_COMMA else AmountFormat.NO_DECIMALS_DOT
            else
                amtFormat = AmountFormat.ONE_DECIMAL
            builder.append(amtFormat.appendAmount(amount, signFirst, StringBuilder()))
            builder.append("\u200A")
            return formatter.format(currency, builder)
        }

        @JvmStatic
        fun collapseView(v: View) {
            // Animates from the current measured height over 200 ms with an accelerating curve.
            // Collapse passes 0 as HeightAnimation's last argument, while expand passes 1.
            val initialHeight = v.measuredHeight
            val animation = HeightAnimation(v, initialHeight, 0)
            animation.duration = 200
            animation.interpolator = AccelerateInterpolator()
            v.startAnimation(animation)
        }

        @JvmStatic
        fun expandView(v: View) {
            val parent = v.parent as View
            // Measures at the parent's exact width with an unspecified height (mode 0) to get the
            // full content height. It then sets the height to 0 and shows the view so it grows
            // from nothing. The parent must be a View, or the cast throws.
            v.measure(View.MeasureSpec.makeMeasureSpec(parent.measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0))
            val initialHeight = v.measuredHeight
            v.layoutParams.height = 0
            v.visibility = View.VISIBLE
            val animation = HeightAnimation(v, initialHeight, 1)
            animation.duration = 200
            animation.interpolator = DecelerateInterpolator()
            v.startAnimation(animation)
        }

        // date is packed as (year << 9) | ((month - 1) << 5) | day
        @JvmStatic
        fun appendDate(date: Int, dateFormatPref: DateOrder,
                       separator: Char, yearForm: YearFormat, sb: StringBuilder) {
            // The day takes the low 5 bits, the zero-based month the next 4 and the year 12 bits
            // above them. For example, 1034 = (2 shl 9) or 10 unpacks to year 2, month 1, day 10.
            val year = date shr 9 and 0xFFF
            val day = date and 0x1F
            val month = (date shr 5 and 0xF) + 1
            var yearBuffer = ""

            var year2 = year
            // A short year keeps its last two digits and gets a leading "0" below 10, so a year
            // ending in 05 prints "05". Day and month are never padded.
            if (yearForm == YearFormat.YEAR_FORMAT_SHORT) {
                year2 %= 100
                if (year2 < 10) yearBuffer = "0"
            }

            // MDY and DMY put the year last, and any other order puts it first. YEAR_FORMAT_NONE
            // drops the year together with its separator.
            when (dateFormatPref) {
                DateOrder.MDY -> {
                    sb.append(month)
                    sb.append(separator)
                    sb.append(day)
                    if (yearForm != YearFormat.YEAR_FORMAT_NONE) {
                        sb.append(separator)
                        sb.append(yearBuffer)
                        sb.append(year2)
                    }
                }
                DateOrder.DMY -> {
                    sb.append(day)
                    sb.append(separator)
                    sb.append(month)
                    if (yearForm != YearFormat.YEAR_FORMAT_NONE) {
                        sb.append(separator)
                        sb.append(yearBuffer)
                        sb.append(year2)
                    }
                }
                else -> {
                    if (yearForm != YearFormat.YEAR_FORMAT_NONE) {
                        sb.append(yearBuffer)
                        sb.append(year2)
                        sb.append(separator)
                    }
                    sb.append(month)
                    sb.append(separator)
                    sb.append(day)
                }
            }
        }

        @JvmStatic
        fun formatDate(date: Int, dateFormatPref: DateOrder, separator: Char): StringBuilder {
            val sb = StringBuilder()
            appendDate(date, dateFormatPref, separator, YearFormat.YEAR_FORMAT_LONG, sb)
            return sb
        }

        /**
         * The amount format of a currency: one decimal for ids -101 and -102, otherwise by its
         * separator format and showDecimal, as in appendAmount.
         */
        @JvmStatic
        fun getAmountFormat(currency: Currency): AmountFormat =
            if (currency.id == -102 || currency.id == -101) AmountFormat.ONE_DECIMAL
            else if (currency.format == DecimalSeparator.DOT_DEC)
                if (currency.showDecimal) AmountFormat.TWO_DECIMALS_DOT else AmountFormat.NO_DECIMALS_COMMA
            else if (currency.showDecimal) AmountFormat.TWO_DECIMALS_COMMA else AmountFormat.NO_DECIMALS_DOT

        @Throws(ParseException::class)
        @JvmStatic
        fun parseDate(s: String, dateFormatPref: DateOrder, separator: Char): Date {
            // The pattern for the order is filled with the separator and cached in
            // MemoCache.memoCache by its text, so each order and separator pair builds its
            // SimpleDateFormat once. The pattern always expects a four-digit year, and text that
            // does not match throws ParseException.
            val cache = MemoCache.memoCache
            val format: String
            when (dateFormatPref) {
                DateOrder.MDY -> format = "MM%sdd%syyyy"
                DateOrder.DMY -> format = "dd%sMM%syyyy"
                else -> format = "yyyy%sMM%sdd"
            }
            val df = String.format(format, separator, separator)
            var sdf: SimpleDateFormat? = cache[df] as SimpleDateFormat?
            if (sdf == null) {
                sdf = SimpleDateFormat(df, Locale.US)
                cache.put(df, sdf)
            }
            return sdf!!.parse(s)
        }

        @JvmStatic
        fun setInitialLetter(v: View) {
            val tv1 = v.findViewById(R.id.iv1) as TextView
            val tv2 = v.findViewById(R.id.name) as TextView
            // Copies only the first character of the R.id.name text into R.id.iv1; an empty name
            // makes the index throw.
            tv1.text = tv2.text[0].toString()
        }

        @JvmStatic
        fun setInitialLetterById(v: View, id: Int) {
            // The child found by id must itself contain both iv1 and name.
            setInitialLetter(v.findViewById(id))
        }
    }
}
