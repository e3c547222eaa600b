/*
 * Immutable pair of an int x and a long y with value equality, so two points with the same
 * coordinates compare equal and hash alike.
 */
package app.settings;

public final class GraphValue {
    public final int xValue;
    public final long yValue;

    public GraphValue(int i8, long j8) {
        this.xValue = i8;
        this.yValue = j8;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GraphValue)) {
            return false;
        }
        GraphValue graphValue = (GraphValue) obj;
        if (this.xValue != graphValue.xValue) {
            return false;
        }
        return this.yValue == graphValue.yValue;
    }

    @Override
    public final int hashCode() {
        int i8 = this.xValue * 31;
        long j8 = this.yValue;
        // The long is folded as Long.hashCode does it. x=2, y=5 gives 62+5=67, and y=2^32 folds to
        // 1, giving 31*x+1.
        return i8 + ((int) (j8 ^ (j8 >>> 32)));
    }

    @Override
    public final String toString() {
        return "GraphValue(x=" + this.xValue + ", y=" + this.yValue + ")";
    }
}
