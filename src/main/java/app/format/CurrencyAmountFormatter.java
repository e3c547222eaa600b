/*
 * Writes a currency amount into the caller's StringBuilder, with the currency name before the
 * number when kind is 0 and after it for any other kind. Both branches pick an AmountFormat from
 * the currency's id, its separator setting and its showDecimal flag, and that format appends the
 * digits. The prefix branch handles the sign itself: it writes a leading minus or an opening
 * parenthesis, then passes on the absolute value.
 */
package app.format;

import app.settings.Currency;
import app.settings.DecimalSeparator;

import kotlin.jvm.internal.Intrinsics;

public final class CurrencyAmountFormatter extends CurrencyFormatter {
    /**
     * 0 selects the name-first layout; every other value selects name-last.
     */
    public final int kind;

    public CurrencyAmountFormatter(int formatter) {
        super();
        this.kind = formatter;
    }

    @Override
    public final StringBuilder format(Currency currency, long amount, boolean useNegSign, StringBuilder sb) {
        AmountFormat fmt;
        switch (kind) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(currency, "currency");
                Intrinsics.checkNotNullParameter(sb, "sb");
                boolean neg = amount < 0;
                String curName = currency.name;
                if (neg) {
                    if (useNegSign) {
                        sb.append("-");
                        sb.append(curName);
                        // The hair space U+200A keeps the name visually close to the number.
                        sb.append("\u200a");
                    } else {
                        sb.append(curName);
                        sb.append("\u200a");
                        sb.append('(');
                    }
                    // The AmountFormat gets a non-negative value here; for Long.MIN_VALUE the
                    // negation overflows and stays negative.
                    amount = -amount;
                } else {
                    sb.append(curName);
                    sb.append("\u200a");
                }
                // Currency ids -101 and -102 always get one decimal, whatever the separator or
                // showDecimal say.
                if (currency.id == -101 || currency.id == -102) {
                    fmt = AmountFormat.ONE_DECIMAL;
                } else if (currency.format == DecimalSeparator.DOT_DEC) {
                    // With showDecimal off, the chosen format names the other separator, e.g.
                    // DOT_DEC gives NO_DECIMALS_COMMA.
                    fmt = currency.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA;
                } else {
                    fmt = currency.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
                }

                fmt.appendAmount(amount, useNegSign, sb);
                // This closes only the parenthesis opened above, which happens when the amount was
                // negative and useNegSign was false.
                if (neg && !useNegSign) {
                    sb.append(')');
                }
                return sb;
            }

            default -> {
                Intrinsics.checkNotNullParameter(currency, "currency");
                Intrinsics.checkNotNullParameter(sb, "sb");
                if (currency.id == -101 || currency.id == -102) {
                    fmt = AmountFormat.ONE_DECIMAL;
                } else if (currency.format == DecimalSeparator.DOT_DEC) {
                    fmt = currency.showDecimal ? AmountFormat.TWO_DECIMALS_DOT : AmountFormat.NO_DECIMALS_COMMA;
                } else {
                    fmt = currency.showDecimal ? AmountFormat.TWO_DECIMALS_COMMA : AmountFormat.NO_DECIMALS_DOT;
                }

                // The suffix branch passes the signed amount and useNegSign unchanged, so the
                // AmountFormat handles the sign.
                fmt.appendAmount(amount, useNegSign, sb);
                sb.append("\u200a");
                sb.append(currency.name);
                return sb;
            }
        }
    }
}
