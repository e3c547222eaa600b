/*
 * Value key pairing a series id with an item date; equality compares both ints.
 */
package app.settings;

public final class SeriesItemKey {
    public final int itemDate;
    public final int seriesId;

    public SeriesItemKey(int seriesId, int itemDate) {
        this.seriesId = seriesId;
        this.itemDate = itemDate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeriesItemKey)) {
            return false;
        }
        SeriesItemKey key = (SeriesItemKey) other;
        if (this.seriesId != key.seriesId) {
            return false;
        }
        if (this.itemDate != key.itemDate) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, seriesId 2 and itemDate 10 hash to 2*31 + 10 = 72. Different pairs can
        // share a hash, but equals still tells them apart.
        return this.seriesId * 31 + this.itemDate;
    }

    @Override
    public final String toString() {
        return "SeriesItemKey(seriesId=" + this.seriesId + ", itemDate=" + this.itemDate + ')';
    }
}
