/*
 * Static helpers that read and write the app's settings in SharedPreferences and turn the stored
 * strings and ints into enums, currencies, calendars and numbers. The enum readers match the
 * stored string against each constant's prefValue and throw NoSuchElementException when none
 * matches, so an unknown stored value fails instead of falling back. Dates are one int packed as
 * year << 9 | month << 5 | day, written by putDate and read back by getDate. getCurrency needs
 * CurrencyRegistry.sCurrency to be set before it is called.
 */
package app.format;

import com.velbenor.R;
import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.settings.Currency;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class PrefsReader {
    /**
     * Date separators on offer are slash, dot and dash, held in a fixed-size list from
     * Arrays.asList.
     */
    public static final List SEPARATORS;

    public static void loadFilterTags(SharedPreferences sharedPreferences, SparseIntArray tagMap) {
        Intrinsics.checkNotNullParameter(tagMap, "tagMap");
        // Uses an empty string when the key is absent, and TagBinder.parseTagIds fills tagMap from
        // the stored id string.
        String filterTagIds = sharedPreferences.getString("filterTagIdsPref", "");
        Intrinsics.checkNotNull(filterTagIds);
        TagBinder.parseTagIds(tagMap, filterTagIds);
    }

    /** The sign filter of the lists: 0 all items, 1 expenses only, -1 incomes only. */
    public static int getViewSign(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt("viewSign", 0);
    }

    public static boolean isAllFilterTag(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        return sharedPreferences.getBoolean("all_filter_tag", false);
    }

    public static Currency getCurrency(SharedPreferences sharedPreferences) {
        int currencyId = sharedPreferences.getInt("currency", 0);
        // Id 0 means unset. It, and any lookup that yields a currency with id 0, falls back to
        // CurrencyDao.findFirstOrDefault().
        if (currencyId == 0) {
            return CurrencyDao.instance.findFirstOrDefault();
        }
        CurrencyRegistry registry = CurrencyRegistry.sCurrency;
        if (registry == null) {
            // Throws when the registry is unset, so the throw null below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("sCurrency");
            throw null;
        }
        // The cast result's id is read next, so a null lookup result would throw
        // NullPointerException there.
        Currency currency = (Currency) registry.get(currencyId);
        if (currency.id == 0) {
            currency = CurrencyDao.instance.findFirstOrDefault();
        }
        return currency;
    }

    public static DateOrder getDateOrder(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        // The default "dm" resolves to MDY.
        String dateFormatPref = sharedPreferences.getString("dateFormatPref", "dm");
        Intrinsics.checkNotNull(dateFormatPref);
        for (DateOrder order : DateOrder.values()) {
            if (Intrinsics.areEqual(order.prefValue, dateFormatPref)) {
                return order;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    public static char getDateSeparator(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        String separatorPref = sharedPreferences.getString("dateSeparatorPref", "/");
        Intrinsics.checkNotNull(separatorPref);
        // Only the first character is used; an empty stored string makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        return separatorPref.charAt(0);
    }

    public static FontSize getFontSize(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        // The default "fs" resolves to SMALL.
        String fontSizePref = sharedPreferences.getString("fontSizePref", "fs");
        Intrinsics.checkNotNull(fontSizePref);
        for (FontSize size : FontSize.values()) {
            if (Intrinsics.areEqual(size.prefValue, fontSizePref)) {
                return size;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    public static boolean isExcludeFilterTag(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        return sharedPreferences.getBoolean("exclude_filter_tag", false);
    }

    public static boolean isShowCurrencyAfterAmount(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        return sharedPreferences.getBoolean("showCurrencyAfterAmount", false);
    }

    public static SortOrder getSortOrder(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        // The default "as" resolves to ASC.
        String descPref = sharedPreferences.getString("descPref", "as");
        Intrinsics.checkNotNull(descPref);
        for (SortOrder order : SortOrder.values()) {
            if (Intrinsics.areEqual(order.prefValue, descPref)) {
                return order;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    public static SubtotalPeriod getSubtotalPeriod(SharedPreferences sharedPreferences) {
        // The default "all" resolves to ALL.
        String subtotalPref = sharedPreferences.getString("subtotalPref", "all");
        Intrinsics.checkNotNull(subtotalPref);
        for (SubtotalPeriod period : SubtotalPeriod.values()) {
            if (Intrinsics.areEqual(period.prefValue, subtotalPref)) {
                return period;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    public static double getTaxRate(SharedPreferences sharedPreferences) {
        // The rate is stored as a percent string, so "7.5" returns 0.075. A null or empty value
        // gives 0, and non-numeric text makes parseDouble throw NumberFormatException.
        String string = sharedPreferences.getString("taxRatePref", "0");
        if (string != null && string.length() != 0) {
            return Double.parseDouble(string) / 100.0;
        }
        return 0.0D;
    }

    public static GregorianCalendar getDate(SharedPreferences sharedPreferences, String str) {
        GregorianCalendar gregorianCalendar;
        int prefValue = sharedPreferences.getInt(str, 0);
        // Zero means unset and yields today at local midnight; any other value is unpacked.
        if (prefValue == 0) {
            gregorianCalendar = new GregorianCalendar();
            // Calendar fields 1, 2, 5 and 14 are YEAR, MONTH, DAY_OF_MONTH and MILLISECOND;
            // zeroing the time and milliseconds leaves local midnight.
            gregorianCalendar.set(gregorianCalendar.get(1), gregorianCalendar.get(2), gregorianCalendar.get(5), 0, 0, 0);
            gregorianCalendar.set(14, 0);
        } else {
            // Example: 1036367 is 2024 << 9 | 2 << 5 | 15 and unpacks to year 2024, zero-based
            // month 2 and day 15.
            gregorianCalendar = new GregorianCalendar((prefValue >> 9) & 4095, (prefValue >> 5) & 15, prefValue & 31);
        }
        return gregorianCalendar;
    }

    public static boolean isUseNegSign(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "<this>");
        return sharedPreferences.getBoolean("use_neg_sign", false);
    }

    public static int getWeekStart(SharedPreferences sharedPreferences) {
        String weekStartingPref = sharedPreferences.getString("weekStartingPref", "1");
        Intrinsics.checkNotNull(weekStartingPref);
        // A non-numeric stored string makes parseInt throw NumberFormatException.
        return Integer.parseInt(weekStartingPref);
    }

    public static int getWidgetLayoutId(SharedPreferences sharedPreferences, int i) {
        // Each widget id has its own key, e.g. widgetView_7.
        int viewMode = sharedPreferences.getInt("widgetView_" + i, 0);
        // View modes 1 week, 2 month, 3 year and 4 custom map to the ids updateWidget switches on;
        // any other value, including unset 0, gives 0.
        return viewMode != 1 ? viewMode != 2 ? viewMode != 3 ? viewMode != 4 ? 0 : R.id.theme_dark : R.id.radio_year : R.id.theme_mono : R.id.theme_light;
    }

    // Stores the date packed as year << 9 | month << 5 | day, or removes the key when null.
    public static void putDate(SharedPreferences prefs, String str, GregorianCalendar greCal) {
        SharedPreferences.Editor editor = prefs.edit();
        if (greCal == null) {
            editor.remove(str);
        } else {
            // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH. getDate
            // reads back only 12 bits of year, so years above 4095 do not round-trip.
            int year = greCal.get(1);
            int month = greCal.get(2);
            int encodedDate = year << 9 | month << 5 | greCal.get(5);
            editor.putInt(str, encodedDate);
        }

        // apply saves in the background and returns at once.
        editor.apply();
    }

    static {
        List list = Arrays.asList('/', '.', '-');
        Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
        SEPARATORS = list;
    }
}
