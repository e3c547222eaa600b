/*
 * An immutable pair of a numeric id and a non-null name, compared by value: two instances are
 * equal only when both the id and the name match, and the hash combines both fields to agree with
 * that.
 */
package app.settings;

public final class Category {
    public final int id;
    public final String name;

    public Category(int id, String name) {
        super();
        // A null name throws here, which lets hashCode call name.hashCode() without a null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if(this == other) {
        }
        else if(!(other instanceof Category)) {
            result = false;
        }
        else if(this.id != ((Category) other).id) {
            result = false;
        }
        else if(!kotlin.jvm.internal.Intrinsics.areEqual(this.name, ((Category) other).name)) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Example: id 2 with a name hash of 5 gives 2 * 31 + 5 = 67.
        return this.id * 0x1F + this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "Category(id=" + this.id + ", name=" + this.name + ')';
    }
}
