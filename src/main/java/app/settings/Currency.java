/*
 * Immutable value for a currency: id, name, whether decimals are shown, and its decimal separator.
 * Equality and hashing use all four fields.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class Currency {
    public final int id;
    public final String name;
    public final DecimalSeparator format;
    public final boolean showDecimal;

    public Currency(int id, String name, boolean showDecimal, DecimalSeparator format) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.showDecimal = showDecimal;
        this.format = format;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Currency)) {
            return false;
        }
        Currency currency = (Currency) other;
        if (this.id != currency.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, currency.name)) {
            return false;
        }
        if (this.showDecimal != currency.showDecimal) {
            return false;
        }
        if (this.format != currency.format) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains fields as ((id*31 + name hash)*31 + b)*31 + format hash, where b is 1231 for true
        // and 1237 for false, as in Boolean.hashCode. format is dereferenced here, so hashing
        // needs a non-null format.
        return this.format.hashCode() + ((((this.name.hashCode() + (this.id * 31)) * 31) + (this.showDecimal ? 1231 : 1237)) * 31);
    }

    @Override
    public final String toString() {
        return "Currency(id=" + this.id + ", name=" + this.name + ", showDecimal=" + this.showDecimal + ", format=" + this.format + ')';
    }
}
