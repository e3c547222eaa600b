/*
 * Writes an amount held in minor units into the caller's StringBuilder. The scale code picks the
 * number of decimals and the separators, and AmountFormatUtils.appendGrouped adds the thousands
 * grouping. A negative amount is written as its absolute value, either after '-' or inside
 * parentheses.
 */
package app.format;

/**
 * Formats an amount given in minor units into a StringBuilder with thousands grouping.
 * Negative amounts get a leading '-' or are wrapped in parentheses.
 */
public final class AmountFormat {
    // 2 decimals, ',' grouping, '.' decimal point
    public static final AmountFormat TWO_DECIMALS_DOT = new AmountFormat(0);
    // no decimals, ',' grouping
    public static final AmountFormat NO_DECIMALS_COMMA = new AmountFormat(1);
    // 2 decimals, '.' grouping, ',' decimal point
    public static final AmountFormat TWO_DECIMALS_COMMA = new AmountFormat(2);
    // no decimals, '.' grouping
    public static final AmountFormat NO_DECIMALS_DOT = new AmountFormat(3);
    // 1 decimal, ',' grouping, '.' decimal point
    public static final AmountFormat ONE_DECIMAL = new AmountFormat(4);

    public final int scale;

    public AmountFormat(int scale) {
        this.scale = scale;
    }

    public final StringBuilder appendAmount(long amount, boolean prefixNegative, StringBuilder sb) {
        boolean negative = amount < 0L;
        if (negative) {
            sb.append(prefixNegative ? '-' : '(');
            // From here on the amount is non-negative, so the division and remainder below give
            // non-negative digits.
            amount = -amount;
        }

        // Scales 0 and 2 split off two digits, and 4 or any other value splits off one: scale 0
        // turns 123456 into 1234 and 56, giving "1,234.56"; scale 4 turns 12345 into "1,234.5".
        switch (scale) {
            case 0: {
                AmountFormatUtils.appendGrouped(amount / 100, ',', sb).append('.');
                long cents = amount % 100;
                // Pads cents below 10, so 5 prints as ".05" and not ".5".
                if (cents < 10L) {
                    sb.append('0');
                }
                sb.append(cents);
                break;
            }
            case 1:
                AmountFormatUtils.appendGrouped(amount, ',', sb);
                break;
            case 2: {
                AmountFormatUtils.appendGrouped(amount / 100, '.', sb).append(',');
                long cents = amount % 100;
                if (cents < 10L) {
                    sb.append('0');
                }
                sb.append(cents);
                break;
            }
            case 3:
                AmountFormatUtils.appendGrouped(amount, '.', sb);
                break;
            default:
                AmountFormatUtils.appendGrouped(amount / 10, ',', sb).append('.').append(amount % 10);
                break;
        }

        // Closes the parenthesis only when one was opened at the start.
        if (negative && !prefixNegative) {
            sb.append(')');
        }

        return sb;
    }
}
