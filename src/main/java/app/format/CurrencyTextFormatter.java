/*
 * Contract for appending text about a currency to a SpannableStringBuilder and returning the
 * builder.
 */
package app.format;

import app.settings.Currency;

import android.text.SpannableStringBuilder;

public interface CurrencyTextFormatter {
    SpannableStringBuilder format(Currency currency, SpannableStringBuilder ssb);
}
