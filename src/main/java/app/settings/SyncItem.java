/*
 * Immutable record of one item as exchanged during sync: the date parts, category, amount, memo,
 * currency, two tag strings and an update timestamp, plus a packed date derived from year, month
 * and day. equals and hashCode cover every stored field except the packed date, which follows from
 * the three parts.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class SyncItem {
    public final int amount;
    public final String categoryName;
    public final String currencyName;
    public final int datePacked;
    public final int day;
    public final String memo;
    public final int month;
    public final String tag2Names;
    public final String tagNames;
    public final long updateDate;
    public final int year;

    public SyncItem(int i8, int i9, int i10, String str, int i11, String str2, String str3, String str4, String str5, long j8) {
        // Only these two strings are checked here. memo and both tag strings may be null; they
        // then hash as 0.
        Intrinsics.checkNotNullParameter(str, "categoryName");
        Intrinsics.checkNotNullParameter(str3, "currencyName");
        this.year = i8;
        this.month = i9;
        this.day = i10;
        this.categoryName = str;
        this.amount = i11;
        this.memo = str2;
        this.currencyName = str3;
        this.tagNames = str4;
        this.tag2Names = str5;
        this.updateDate = j8;
        // Day takes the low 5 bits and month the next 4, with year above. Year 100, month 3, day 7
        // packs to 51200 + 96 + 7 = 51303. A day above 31 or a month above 15 spills into the next
        // field.
        this.datePacked = (i8 << 9) | (i9 << 5) | i10;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncItem)) {
            return false;
        }
        SyncItem syncItem = (SyncItem) obj;
        // Intrinsics.areEqual treats two nulls as equal, so items with no memo or tags still
        // compare equal.
        if (this.year != syncItem.year || this.month != syncItem.month || this.day != syncItem.day || !Intrinsics.areEqual(this.categoryName, syncItem.categoryName) || this.amount != syncItem.amount || !Intrinsics.areEqual(this.memo, syncItem.memo) || !Intrinsics.areEqual(this.currencyName, syncItem.currencyName) || !Intrinsics.areEqual(this.tagNames, syncItem.tagNames) || !Intrinsics.areEqual(this.tag2Names, syncItem.tag2Names) || this.updateDate != syncItem.updateDate) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are combined with the multiplier 31 in the same order that equals compares
        // them.
        int i8 = ((this.year * 31 + this.month) * 31 + this.day) * 31;
        int i9 = ((this.categoryName.hashCode() + i8) * 31 + this.amount) * 31;
        int i10 = (java.util.Objects.hashCode(this.memo) + i9) * 31;
        int i11 = (this.currencyName.hashCode() + i10) * 31;
        int i12 = (java.util.Objects.hashCode(this.tagNames) + i11) * 31;
        int i13 = (java.util.Objects.hashCode(this.tag2Names) + i12) * 31;
        long j8 = this.updateDate;
        // The timestamp is folded as Long.hashCode does it, with its high 32 bits XORed into the
        // low ones.
        return i13 + ((int) (j8 ^ (j8 >>> 32)));
    }

    @Override
    public final String toString() {
        return "SyncItem(year=" + this.year + ", month=" + this.month + ", day=" + this.day + ", categoryName=" + this.categoryName + ", amount=" + this.amount + ", memo=" + this.memo + ", currencyName=" + this.currencyName + ", tagNames=" + this.tagNames + ", tag2Names=" + this.tag2Names + ", updateDate=" + this.updateDate + ")";
    }
}
