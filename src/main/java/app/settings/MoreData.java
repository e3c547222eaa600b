/*
 * A mutable pair of an integer key and a possibly null title, with value equality and hashing over
 * both fields.
 */
package app.settings;

public final class MoreData {
    public int key;
    public CharSequence title;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof MoreData)) {
            return false;
        }

        MoreData moreData = (MoreData) other;
        if (this.key != moreData.key) {
            return false;
        }

        // A null title is allowed: two null titles compare equal, and the hash counts null as 0,
        // so key 3 with a null title hashes to 93.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, moreData.title)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = this.key * 31;
        CharSequence title = this.title;
        result += title == null ? 0 : title.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MoreData(key=" + this.key + ", title=" + this.title + ")";
    }
}
