/*
 * Base for writing a currency amount into a StringBuilder, with two shared instances: name before
 * the amount (kind 0) and name after (kind 1).
 */
package app.format;

import app.settings.Currency;

public abstract class CurrencyFormatter {
    public static final CurrencyAmountFormatter prefixStyle;
    public static final CurrencyAmountFormatter suffixStyle;

    public abstract StringBuilder format(Currency currency, long amount, boolean useNegSign, StringBuilder sb);

    static {
        prefixStyle = new CurrencyAmountFormatter(0);
        suffixStyle = new CurrencyAmountFormatter(1);
    }
}
