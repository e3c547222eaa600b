/*
 * Writes a date packed as year << 9 | month << 5 | day into a StringBuilder in one of three styles
 * chosen by kind. Kind 0 passes the full date to ViewFormatter.appendDate with a long year. Kind 1
 * writes the short month name and the year, ordered by the date preference. Any other kind writes
 * only the year. Each branch returns the same builder it was given.
 */
package app.format;

import java.text.DateFormatSymbols;

import kotlin.jvm.internal.Intrinsics;

public final class DateStyleFormatter extends DateStyle {
    public final int kind;

    public DateStyleFormatter(int formatter) {
        super();
        this.kind = formatter;
    }

    @Override
    public final StringBuilder format(int encodedDate, DateOrder dateFormatPref, char dateSeparator, StringBuilder sb) {
        switch (kind) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(dateFormatPref, "dateFormatPref");
                ViewFormatter.appendDate(encodedDate, dateFormatPref, dateSeparator, YearFormat.YEAR_FORMAT_LONG, sb);
                return sb;
            }

            case 1 -> {
                Intrinsics.checkNotNullParameter(dateFormatPref, "dateFormatPref");
                // Twelve bits of year start at bit 9 and four bits of month start at bit 5. The
                // month is zero-based, as stored by PrefsReader.putDate, so it indexes
                // getShortMonths directly: 2024 << 9 | 2 << 5 | 15 gives year 2024 and month index
                // 2.
                int year = (encodedDate >> 9) & 0xfff;
                int month = (encodedDate >> 5) & 15;
                String monthStr = DateFormatSymbols.getInstance().getShortMonths()[month];
                // Only YMD puts the year first; MDY and DMY both put the month name first. A year
                // below 10 gets one leading zero.
                if (DateOrder.MDY != dateFormatPref && DateOrder.DMY != dateFormatPref) {
                    if (year < 10) {
                        sb.append('0');
                    }

                    sb.append(year);
                    sb.append(' ');
                    sb.append(monthStr);
                } else {
                    sb.append(monthStr);
                    sb.append(' ');
                    if (year < 10) {
                        sb.append('0');
                    }

                    sb.append(year);
                }
                return sb;
            }

            default -> {
                Intrinsics.checkNotNullParameter(dateFormatPref, "dateFormatPref");
                // Writes the year bits alone; dateFormatPref and dateSeparator do not change this
                // output.
                sb.append((encodedDate >> 9) & 0xfff);
                return sb;
            }
        }
    }
}
