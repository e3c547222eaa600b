/*
 * Holds a memo string with its count; two stats are equal only when both the memo text and the
 * count match.
 */
package app.data;

import java.util.Objects;

/**
 * A memo text and how often it occurs.
 */
public final class MemoStat {
    public String memo;
    public int count;

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MemoStat)) return false;
        MemoStat that = (MemoStat)other;
        if (!Objects.equals(this.memo, that.memo)) return false;
        return this.count == that.count;
    }

    @Override
    public final int hashCode() {
        // Combines the memo's hash with the count using multiplier 31, so stats that are equal
        // also hash alike.
        return this.memo.hashCode() * 31 + this.count;
    }

    @Override
    public final String toString() {
        return "MemoStat(memo=" + this.memo + ", count=" + this.count + ")";
    }
}
