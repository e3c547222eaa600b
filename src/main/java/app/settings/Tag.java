/*
 * Immutable value holding a tag's id, name and color; equality, hash and string form are all built
 * from these three fields.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class Tag {
    /**
     * The arguments come in the order id, color, name, while toString prints id, name, color.
     */
    public Tag(int id, int color, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Tag)) {
            return false;
        } else {
            final Tag otherTag = (Tag)other;
            if (this.id != otherTag.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, otherTag.name)) {
                return false;
            } else {
                return this.color == otherTag.color;
            }
        }
    }

    public final int hashCode() {
        // Combines the fields as (id*31 + name hash)*31 + color, so tags that are equal hash
        // alike. For example, id 1, name hash 10 and color 2 give (31+10)*31+2 = 1273.
        return (this.id * 31 + this.name.hashCode()) * 31 + this.color;
    }

    public final String toString() {
        String result = "Tag(id=" + this.id + ", name=" + this.name + ", color=" + this.color + ")";
        return result;
    }

    public final int id;
    public final String name;
    public final int color;
}
