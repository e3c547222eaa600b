/*
 * Receives the result of a single-choice dialog as a request key and a Bundle, and stores the
 * chosen entry in the settings fragment's SharedPreferences. The kind given at construction
 * decides which preference is written: week start, date format, font size, sort order or subtotal
 * period. Each branch reads the index under "checkedItem", maps it to a preference string and
 * saves it with apply(), which updates memory at once and writes to disk in the background. The
 * fragment's mPref must be set before a result arrives, or the call throws.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

import app.format.DateOrder;
import app.format.FontSize;
import app.format.PrefsReader;
import app.format.SortOrder;
import app.format.SubtotalPeriod;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Extends Kotlin's Lambda and implements Function2, so an instance can be passed wherever a
 * (String, Bundle) -> Unit function is expected.
 */
public final class SettingsChoiceListener extends Lambda<Unit> implements Function2<String, Bundle, Unit> {
    /**
     * 0 is week start, 1 date format, 2 font size, 3 sort order, and any other value the subtotal
     * period.
     */
    public final int kind;
    public final SettingsFragment owner;

    public SettingsChoiceListener(SettingsFragment settingsFragment, int i8) {
        // 2 is the lambda's arity, matching Function2.
        super(2);
        this.kind = i8;
        this.owner = settingsFragment;
    }

    @Override
    public final Unit invoke(String object, Bundle object2) {
        // These are the fallbacks: DMY for date order, ALL for subtotal period.
        DateOrder dateOrder = DateOrder.DMY;
        SubtotalPeriod subtotalPeriod = SubtotalPeriod.ALL;
        Unit unit = Unit.INSTANCE;
        SettingsFragment settingsFragment = this.owner;
        int i8 = this.kind;
        String str = (String) object;
        Bundle bundle = (Bundle) object2;
        switch (i8) {
            case 0:
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                // Bundle.getInt returns 0 when the key is missing, so a missing choice is stored
                // as entry 0.
                int i9 = bundle.getInt("checkedItem");
                List list = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences = settingsFragment.mPref;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // The raw index is stored as text; entry 1 is saved as "1".
                sharedPreferences.edit().putString("weekStartingPref", String.valueOf(i9)).apply();
                return unit;
            case 1:
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                int i10 = bundle.getInt("checkedItem");
                List list2 = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences2 = settingsFragment.mPref;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // Each run of three entries shares one field order and cycles through the
                // separators, so entry 7 uses separator index 1.
                char charValue = ((Character) PrefsReader.SEPARATORS.get(i10 % 3)).charValue();
                sharedPreferences2.edit().putString("dateSeparatorPref", String.valueOf(charValue)).apply();
                SharedPreferences sharedPreferences3 = settingsFragment.mPref;
                if (sharedPreferences3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // The checked item encodes the separator (remainder) and the field order (quotient).
                int i11 = i10 / 3;
                // Quotient 0 gives MDY, 1 DMY, 2 YMD, and anything larger DMY. Entry 7 has
                // quotient 2, so it selects YMD.
                sharedPreferences3.edit().putString("dateFormatPref", (i11 != 0 ? i11 != 1 ? i11 != 2 ? dateOrder : DateOrder.YMD : dateOrder : DateOrder.MDY).prefValue).apply();
                return unit;
            case 2:
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                int i12 = bundle.getInt("checkedItem");
                List list3 = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences4 = settingsFragment.mPref;
                if (sharedPreferences4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // Only entry 1 selects LARGE; every other index, including 0, selects SMALL.
                FontSize fontSize = i12 == 1 ? FontSize.LARGE : FontSize.SMALL;
                sharedPreferences4.edit().putString("fontSizePref", fontSize.prefValue).apply();
                return unit;
            case 3:
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                int i13 = bundle.getInt("checkedItem");
                List list4 = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences5 = settingsFragment.mPref;
                if (sharedPreferences5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // Only entry 0 selects ascending; any other index selects descending.
                SortOrder sortOrder = i13 == 0 ? SortOrder.ASC : SortOrder.DESC;
                sharedPreferences5.edit().putString("descPref", sortOrder.prefValue).apply();
                return unit;
            default:
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                int i14 = bundle.getInt("checkedItem");
                List list5 = PrefsReader.SEPARATORS;
                SharedPreferences sharedPreferences6 = settingsFragment.mPref;
                if (sharedPreferences6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPref");
                    throw null;
                }
                // Entry 0 keeps ALL, 1 gives MONTH, 2 WEEK, 3 DAY, and any other index also keeps
                // ALL.
                if (i14 != 0) {
                    if (i14 != 1) {
                        if (i14 != 2) {
                            if (i14 == 3) {
                                subtotalPeriod = SubtotalPeriod.DAY;
                            }
                        } else {
                            subtotalPeriod = SubtotalPeriod.WEEK;
                        }
                    } else {
                        subtotalPeriod = SubtotalPeriod.MONTH;
                    }
                }
                sharedPreferences6.edit().putString("subtotalPref", subtotalPeriod.prefValue).apply();
                return unit;
        }
    }
}
