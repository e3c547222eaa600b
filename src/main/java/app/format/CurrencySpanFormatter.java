/*
 * Formats a currency amount into a SpannableStringBuilder by delegating to ViewFormatter, with the
 * combination chosen by mode. Modes 0 and 1 call appendSignedAmount and return the builder passed
 * in. Mode 2 and any other value return whatever appendAmountWithCurrency returns. Modes 0 and 2
 * use the shortSpans ViewFormatter, and mode 1 and any other value use longSpans. The static block
 * creates the four shared instances and both span formatters.
 */
package app.format;

import app.settings.Currency;

import android.text.SpannableStringBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class CurrencySpanFormatter {
    public final int mode;
    public static final ViewFormatter shortSpans;
    public static final CurrencySpanFormatter prefixShort;
    public static final CurrencySpanFormatter prefixLong;
    public static final CurrencySpanFormatter suffixShort;
    public static final CurrencySpanFormatter suffixLong;
    public static final ViewFormatter longSpans;

    public CurrencySpanFormatter(int i) {
        this.mode = i;
    }

    /**
     * Only currency is null-checked here; l, b and ssb go to ViewFormatter as given.
     */
    public final SpannableStringBuilder format(Currency currency, long l, boolean b, SpannableStringBuilder ssb) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(currency, "currency");
                ViewFormatter.appendSignedAmount(currency, l, shortSpans, b, ssb);
                return ssb;
            case 1:
                Intrinsics.checkNotNullParameter(currency, "currency");
                ViewFormatter.appendSignedAmount(currency, l, longSpans, b, ssb);
                return ssb;
            case 2:
                Intrinsics.checkNotNullParameter(currency, "currency");
                return ViewFormatter.appendAmountWithCurrency(currency, l, shortSpans, b, ssb);
            default:
                Intrinsics.checkNotNullParameter(currency, "currency");
                return ViewFormatter.appendAmountWithCurrency(currency, l, longSpans, b, ssb);
        }
    }

    static {
        prefixShort = new CurrencySpanFormatter(0);
        prefixLong = new CurrencySpanFormatter(1);
        suffixShort = new CurrencySpanFormatter(2);
        suffixLong = new CurrencySpanFormatter(3);
        // format reads shortSpans and longSpans on each call, so creating them after the four
        // instances works once class initialization has finished.
        shortSpans = new ViewFormatter(9);
        longSpans = new ViewFormatter(10);
    }
}
