/*
 * Immutable value for one series definition: start and end dates as ints, a RecurrenceFrequency
 * with interval and day, category, amount, optional memo, currency id and a SparseIntArray of
 * tags. Equality compares every field in turn, hashCode mixes the same fields, and toString lists
 * them all. The tag map enters equals and hashCode only through its text form.
 */
package app.settings;

import android.util.SparseIntArray;

import app.format.RecurrenceFrequency;

import kotlin.jvm.internal.Intrinsics;

public final class Series {
    public final int amount;
    public final int categoryId;
    public final int currencyId;
    public final int day;
    public final int endDate;
    public final RecurrenceFrequency frequency;
    public final int id;
    public final int interval;
    public final String memo;
    public final int startDate;
    /**
     * The map is stored as passed, without a copy, so later changes to it change the results of
     * equals and hashCode.
     */
    public final SparseIntArray tagMap;

    /**
     * Only tagMap is null-checked here; memo may be null, and equals and hashCode both handle that
     * case.
     */
    public Series(int id, int startDate, int endDate, RecurrenceFrequency frequency, int interval, int day, int categoryId, int amount, String memo, int currencyId, SparseIntArray tagMap) {
        Intrinsics.checkNotNullParameter(tagMap, "tagMap");
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.frequency = frequency;
        this.interval = interval;
        this.day = day;
        this.categoryId = categoryId;
        this.amount = amount;
        this.memo = memo;
        this.currencyId = currencyId;
        this.tagMap = tagMap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Series)) {
            return false;
        }
        Series series = (Series) obj;
        if (this.id != series.id) {
            return false;
        }
        if (this.startDate != series.startDate) {
            return false;
        }
        if (this.endDate != series.endDate) {
            return false;
        }
        if (this.frequency != series.frequency) {
            return false;
        }
        if (this.interval != series.interval) {
            return false;
        }
        if (this.day != series.day) {
            return false;
        }
        if (this.categoryId != series.categoryId) {
            return false;
        }
        if (this.amount != series.amount) {
            return false;
        }
        // areEqual treats two null memos as equal and a null memo as different from any string.
        if (!Intrinsics.areEqual(this.memo, series.memo)) {
            return false;
        }
        if (this.currencyId != series.currencyId) {
            return false;
        }
        // SparseIntArray does not override equals, so tag maps are compared by their contents.
        if (!this.tagMap.toString().equals(series.tagMap.toString())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains fields with the multiplier 31 in the order id, startDate, endDate, frequency,
        // interval, then day, category, amount, memo and currency. frequency is dereferenced, so
        // hashing needs a non-null frequency.
        int hashCode = (((this.frequency.hashCode() + ((((this.id * 31) + this.startDate) * 31) + this.endDate) * 31) * 31) + this.interval) * 31;
        int day = this.day;
        int categoryId = this.categoryId;
        String memo = this.memo;
        // A null memo contributes 0 here instead of a string hash.
        int hashCode2 = (((((((hashCode + day) * 31) + categoryId) * 31) + this.amount) * 31) + (memo == null ? 0 : memo.hashCode())) * 31;
        // Hashing the tag map's toString keeps hashCode in step with equals, which compares that
        // same text, so equal objects get equal hashes.
        return this.tagMap.toString().hashCode() + ((hashCode2 + this.currencyId) * 31);
    }

    @Override
    public final String toString() {
        int id = this.id;
        int startDate = this.startDate;
        int endDate = this.endDate;
        RecurrenceFrequency frequency = this.frequency;
        int interval = this.interval;
        int day = this.day;
        int categoryId = this.categoryId;
        int amount = this.amount;
        String memo = this.memo;
        int currencyId = this.currencyId;
        SparseIntArray tagMap = this.tagMap;
        StringBuilder sb = new StringBuilder("Series(id=");
        sb.append(id);
        sb.append(", startDate=");
        sb.append(startDate);
        sb.append(", endDate=");
        sb.append(endDate);
        sb.append(", freq=");
        sb.append(frequency);
        sb.append(", interval=");
        sb.append(interval);
        sb.append(", day=");
        sb.append(day);
        sb.append(", categoryId=");
        sb.append(categoryId);
        sb.append(", amount=");
        sb.append(amount);
        sb.append(", memo=");
        sb.append(memo);
        sb.append(", currencyId=");
        sb.append(currencyId);
        sb.append(", tagMap=");
        sb.append(tagMap);
        sb.append(")");
        return sb.toString();
    }
}
