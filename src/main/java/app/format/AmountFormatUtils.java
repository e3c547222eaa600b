package app.format;

import app.database.CurrencyRegistry;
import app.settings.Currency;
import app.settings.DecimalSeparator;
import app.settings.Tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velbenor.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public abstract class AmountFormatUtils {
    /**
     * Build a description of the sign filter and the selected tags.
     */
    public static final StringBuilder buildDescription(Context context,
                                                       SharedPreferences prefs,
                                                       SparseIntArray tagArray) {
        int viewSign = prefs.getInt("viewSign", 0);
        StringBuilder sb = new StringBuilder();
        boolean isExpenseNegative = prefs.getBoolean("is_expense_negative", false);
        // Shows the positive text when viewSign > 0 with is_expense_negative false, or viewSign <
        // 0 with it true. Otherwise shows the negative text, or nothing when viewSign is 0.
        if ((viewSign <= 0 || isExpenseNegative) && (viewSign >= 0 || !isExpenseNegative)) {
            if (viewSign != 0) {
                CharSequence sn = context.getText(R.string.neg);
                sb.append(sn);
            }
        } else {
            CharSequence sp = context.getText(R.string.pos);
            sb.append(sp);
        }

        boolean excludeFilter = PrefsReader.isExcludeFilterTag(prefs);
        boolean isFirst = true;
        int i = 0;

        // SparseIntArray keys iterate in ascending order, so tags are listed by ascending id.
        for(int size = tagArray.size(); i < size; ++i) {
            int tagId = tagArray.keyAt(i);
            int selected = tagArray.valueAt(i);
            // Every selected id must be a key in CurrencyRegistry.sTag; a missing one fails at
            // tag.id.
            if(selected != 0) {
                // The tag with id -1 is not listed
                Tag tag = (Tag)CurrencyRegistry.sTag.get(tagId);
                if(tag.id != -1) {
                    if(isFirst) {
                        isFirst = false;
                        // The title is written once, before the first listed tag; " · " appears
                        // only after sign text.
                        if(sb.length() > 0) {
                            sb.append(" · ");
                        }

                        sb.append((CharSequence)context.getText(excludeFilter ? R.string.tag_exclude : R.string.tag_title));

                        sb.append(": ");
                    } else {
                        sb.append(", ");
                    }

                    sb.append(tag.name);
                }
            }
        }

        return sb;
    }

    /**
     * Append formatted amounts to a StringBuilder, separated by " · "; "--" when there are none.
     */
    public static final void appendAmounts( SparseArray amounts,  boolean prefixNegative,  boolean showSeparator,  StringBuilder sb) {
        if (amounts != null && amounts.size() != 0) {
            // prefixNegative picks suffixStyle, and false picks prefixStyle.
            CurrencyFormatter formatter = prefixNegative ? CurrencyFormatter.suffixStyle : CurrencyFormatter.prefixStyle;
            int i = 0;

            for(int size = amounts.size(); i < size; ++i) {
                if(i > 0) {
                    sb.append(" · ");
                }

                // Every key must be present in CurrencyRegistry.sCurrency.
                Currency currency = (Currency)CurrencyRegistry.sCurrency.get(amounts.keyAt(i));
                // Only element 0 of each long[] holds the amount.
                long amount = ((long[])amounts.valueAt(i))[0];
                formatter.format(currency, amount, showSeparator, sb);
            }
        } else {
            sb.append("--");
        }
    }

    /**
     * Build a SpannableStringBuilder from a currencyId -&gt; long[] SparseArray, separated by " · ";
     * "--" when there are no amounts.
     *
     * @param amounts SparseArray of currency amounts to format
     * @param decoratorMode -2 uses the long formatters, 0 is invalid, any other value the short ones
     * @param showDecimal passed on to the formatter for every currency
     */
    public static final SpannableStringBuilder buildAmountText(SparseArray amounts,
                                                               boolean prefixNegative,
                                                               int decoratorMode,
                                                               boolean showDecimal) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (amounts == null || amounts.size() == 0) {
            SpannableStringBuilder sn = ssb.append("--");
            return sn;
        }

        CurrencySpanFormatter formatter;
        // -2 is tested first, so only other values reach the zero check.
        if (decoratorMode == -2) {
            formatter = prefixNegative ? CurrencySpanFormatter.suffixLong : CurrencySpanFormatter.prefixLong;
        } else {
            if (decoratorMode == 0) {
                throw new IllegalArgumentException("Invalid size=0");
            }
            formatter = prefixNegative ? CurrencySpanFormatter.suffixShort : CurrencySpanFormatter.prefixShort;
        }

        int i = 0;

        for(int size = amounts.size(); i < size; ++i) {
            if(i > 0) {
                ssb.append(" · ");
            }

            Currency currency = (Currency)CurrencyRegistry.sCurrency.get(amounts.keyAt(i));
            long amount = ((long[])amounts.valueAt(i))[0];
            formatter.format(currency, amount, showDecimal, ssb);
        }

        return ssb;
    }

    /**
     * Read amounts by category and currency from cursor.
     * Returns SparseArray&lt;SparseArray&lt;long[]&gt;&gt; mapping categoryId -&gt; currencyId -&gt; summed amount in long[0]
     */
    public static final SparseArray readAmountsByCategory(Cursor cursor) {
        SparseArray amounts = new SparseArray();
        int catCol = cursor.getColumnIndex("category_id");
        int amtCol = cursor.getColumnIndex("amount");
        int currCol = cursor.getColumnIndex("currency_id");

        // Rewinds so every row is read, wherever the cursor was left.
        cursor.moveToPosition(-1);

        while(cursor.moveToNext()) {
            int catId = cursor.getInt(catCol);
            int currId = cursor.getInt(currCol);
            // Creates inner maps and holders lazily, only for ids that occur.
            SparseArray currAmounts = (SparseArray)amounts.get(catId);
            if(currAmounts == null) {
                currAmounts = new SparseArray();
                amounts.put(catId, currAmounts);
            }

            long[] amountRef = (long[])currAmounts.get(currId);
            if(amountRef == null) {
                amountRef = new long[]{0};
                currAmounts.put(currId, amountRef);
            }

            // Adds each row into its category and currency total; repeated pairs accumulate.
            amountRef[0] += cursor.getLong(amtCol);
        }

        return amounts;
    }

    /**
     * Check if two dates represent the same day
     */
    public static final boolean isSameDay( GregorianCalendar cal1,  GregorianCalendar cal2) {
        // Two nulls count as the same day, and one null never matches. Only fields 1, 2 and 5
        // (YEAR, MONTH, DAY_OF_MONTH) are compared, so time of day is ignored.
        if (cal1 == null && cal2 == null) {
            return true;
        } else {
            return cal1 != null && cal2 != null
                    && cal1.get(1) == cal2.get(1)
                    && cal1.get(2) == cal2.get(2)
                    && cal1.get(5) == cal2.get(5);
        }
    }

    /**
     * Append formatted currency amount to a StringBuilder.
     */
    public static final StringBuilder appendCurrencyAmount( Currency currency,
                                                            long amount,
                                                            boolean prefixNegative,
                                                            StringBuilder sb) {
        AmountFormat formatter;
        // Currency ids -102 and -101 always use one decimal. Others choose by separator format and
        // showDecimal.
        if (currency.id != -102 && currency.id != -101) {
            formatter = currency.format == DecimalSeparator.DOT_DEC
                    ? (currency.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA)
                    : (currency.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT);
        } else {
            formatter = AmountFormat.ONE_DECIMAL;
        }

        return formatter.appendAmount(amount, prefixNegative, sb);
    }

    /**
     * Extract distinct category IDs from cursor.
     */
    public static final String[] distinctCategoryIds(Cursor cursor) {
        int catCol = cursor.getColumnIndex("category_id");
        // Rewinds so every row is read.
        cursor.moveToPosition(-1);
        SparseIntArray catMap = new SparseIntArray();
        while(cursor.moveToNext()) {
            // Putting the same id again overwrites, so each category appears once.
            catMap.put(cursor.getInt(catCol), 1);
        }

        ArrayList<String> catList = new ArrayList<>(catMap.size());
        int i = 0;

        // Keys come out in ascending id order.
        for(int size = catMap.size(); i < size; ++i) {
            int catId = catMap.keyAt(i);
            catMap.valueAt(i);
            catList.add(String.valueOf(catId));
        }

        return catList.toArray(new String[0]);
    }

    /**
     * Get today's date with time set to zero
     */
    public static final GregorianCalendar today() {
        GregorianCalendar cal = new GregorianCalendar();
        // set() with hours leaves milliseconds untouched, hence the separate clear of field 14
        // (MILLISECOND).
        cal.set(cal.get(1), cal.get(2), cal.get(5), 0, 0, 0);
        cal.set(14, 0);
        return cal;
    }

    /**
     * Convert GregorianCalendar to int representation.
     * Format: (year << 9) | (month << 5) | day
     */
    public static final int toDateInt( GregorianCalendar date) {
        // Month is 0-based, 0..11 fits 4 bits; day 1..31 fits 5. Example: month 11, day 31 adds
        // 11*32 + 31 = 383 to year*512.
        return date.get(1) << 9 | (date.get(2) << 5) | date.get(5);
    }

    /**
     * Get or create amount array for given key
     */
    public static final long[] getOrCreateAmount( SparseArray arr, int key){
        long[] amount = (long[])arr.get(key);
        if (amount == null){
            amount = new long[]{0L};
            arr.put(key, amount);
        }

        return amount;
    }

    /**
     * Flatten nested SparseArray&lt;SparseArray&lt;long[]&gt;&gt; into a long array.
     *
     * Format:
     *   [key1, innerSize1, sub_key1, amount1, sub_key2, amount2, ..., key2, innerSize2, ...]
     */
    public static final long[] flattenAmounts( SparseArray amounts){
        // Two slots per outer key (key, size) plus two per inner entry. Example: two outer keys
        // holding 3 and 1 entries need 4 + 8 = 12 longs.
        int capacity = amounts.size() << 1;
        int k = 0;

        for(int size = amounts.size(); k < size; ++k) {
            capacity += ((SparseArray)amounts.valueAt(k)).size() << 1;
        }

        long[] flat = new long[capacity];
        int index = 0;
        int i = 0;

        for(int size = amounts.size(); i < size; ++i) {
            // Each group is laid out as key, entry count, then that many (key, amount) pairs.
            int subIndex = index++;
            int currencyId = amounts.keyAt(i);
            flat[subIndex] = (long)currencyId;
            SparseArray dates = (SparseArray)amounts.valueAt(i);
            int datesSize = dates.size();
            flat[index++] = (long)datesSize;
            int j = 0;

            for(; j < datesSize; ++j) {
                flat[index++] = (long)dates.keyAt(j);
                flat[index++] = ((long[])dates.valueAt(j))[0];
            }
        }

        return flat;
    }

    /**
     * Store the end date in the bundle as a packed int
     */
    public static final void putEndDate( Bundle extras,  GregorianCalendar cal) {
        // Same packing as toDateInt; read back with fromDateInt.
        int dateInt = cal.get(1) << 9 | (cal.get(2) << 5) | cal.get(5);
        extras.putInt("end_date", dateInt);
    }

    /**
     * Store the start date in the bundle as a packed int
     */
    public static final void putStartDate( Bundle extras,  GregorianCalendar cal) {
        // Same packing as toDateInt; read back with fromDateInt.
        int dateInt = cal.get(1) << 9 | (cal.get(2) << 5) | cal.get(5);
        extras.putInt("start_date", dateInt);
    }

    /**
     * Helper function to append a long value with thousands separator to StringBuilder.
     * The sign is handled by the caller.
     */
    public static final StringBuilder appendGrouped(long value, char separator, StringBuilder sb) {
        // Recurses on the upper digits first, so 1234567 prints "1" then ",234" then ",567".
        long high = value / 1000L;
        long low = value % 1000L;
        if (high != 0L) {
            appendGrouped(high, separator, sb).append(separator);
            // Inner groups are padded to three digits: 1005 prints "1,005", not "1,5".
            if (low < 100L) {
                sb.append('0');
            }

            if (low < 10L) {
                sb.append('0');
            }
        }

        sb.append(low);
        return sb;
    }

    /**
     * Sum all amounts from nested SparseArray into currencyId -> long[]
     * Aggregates amounts across all outer keys.
     *
     * @param amounts SparseArray of outer key -&gt; SparseArray of currencyId -&gt; long[] amounts
     * @return SparseArray mapping currencyId -&gt; long[] with summed amounts
     */
    public static final SparseArray sumAmounts(SparseArray amounts) {
        SparseArray result = new SparseArray();
        int i = 0;

        for(int size = amounts.size(); i < size; ++i) {
            SparseArray currencies = (SparseArray)amounts.valueAt(i);
            int j = 0;

            for(int currSize = currencies.size(); j < currSize; ++j) {
                int currencyId = currencies.keyAt(j);
                // Outer keys collapse: {a: {USD 5}, b: {USD 7}} yields USD 12.
                long[] amount = getOrCreateAmount(result, currencyId);
                long[] currencyAmount = (long[])currencies.valueAt(j);
                amount[0] += currencyAmount[0];
            }
        }

        return result;
    }

    /**
     * Set calendar fields from int representation
     */
    public static final void fromDateInt(int dateInt, GregorianCalendar cal) {
        // Masks keep 12 bits of year, 4 of month and 5 of day, so only years 0..4095 round-trip.
        cal.set(dateInt >> 9 & 4095, dateInt >> 5 & 15, dateInt & 31);
    }
}
