/*
 * Holds one record in nine final fields (id, date, category, amount, memo, currency, two tag maps
 * and series id), with equality, hashing and text form all covering every field.
 */
package app.settings;

import android.util.SparseIntArray;

import kotlin.jvm.internal.Intrinsics;

public final class Item {
    public final int amount;
    public final String memo;
    public final int currencyId;
    public final int categoryId;
    public final int date;
    public final int id;
    public final SparseIntArray tag2Map;
    public final SparseIntArray tagMap;
    public final int seriesId;

    /**
     * The two SparseIntArray maps are stored by reference, so later changes to them show through
     * this Item.
     */
    public Item(final int id, final int date, final int categoryId, final int amount, final String memo, final int currencyId, final SparseIntArray tagMap, final SparseIntArray tag2Map, final int seriesId) {
        this.id = id;
        this.date = date;
        this.categoryId = categoryId;
        this.amount = amount;
        this.memo = memo;
        this.currencyId = currencyId;
        this.tagMap = tagMap;
        this.tag2Map = tag2Map;
        this.seriesId = seriesId;
    }

    /**
     * Two Items are equal only when all nine fields match. Ints are compared by value. memo and
     * the two maps go through Intrinsics.areEqual, which treats two nulls as equal and otherwise
     * calls equals.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Item item)) {
            return false;
        }
        if (this.id != item.id) {
            return false;
        }
        if (this.date != item.date) {
            return false;
        }
        if (this.categoryId != item.categoryId) {
            return false;
        }
        if (this.amount != item.amount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.memo, item.memo)) {
            return false;
        }
        if (this.currencyId != item.currencyId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tagMap, item.tagMap)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tag2Map, item.tag2Map)) {
            return false;
        }
        return this.seriesId == item.seriesId;
    }

    /**
     * Folds the same nine fields that equals compares, multiplying by 31 at each step, so equal
     * Items hash alike. memo, tagMap and tag2Map are dereferenced directly here and must not be
     * null.
     */
    @Override
    public final int hashCode() {
        return (this.tag2Map.hashCode() + (this.tagMap.hashCode() + ((this.memo.hashCode() + (((this.id * 31 + this.date) * 31 + this.categoryId) * 31 + this.amount) * 31) * 31 + this.currencyId) * 31) * 31) * 31 + this.seriesId;
    }

    @Override
    public final String toString() {
        return "Item(id=" + this.id + ", date=" + this.date + ", categoryId=" + this.categoryId + ", amount=" + this.amount + ", memo=" + this.memo + ", currencyId=" + this.currencyId + ", tagMap=" + this.tagMap + ", tag2Map=" + this.tag2Map + ", seriesId=" + this.seriesId + ")";
    }

}
