/*
 * Ascending or descending order, tied to the stored strings "as" and "ds" that
 * PrefsReader.getSortOrder matches; isAscending tests for ASC.
 */
package app.format;

public enum SortOrder {
    ASC("as"),
    DESC("ds");

    public static final ViewFormatter parser = new ViewFormatter(7);
    public final String prefValue;

    SortOrder(String str) {
        this.prefValue = str;
    }

    public final boolean isAscending() {
        return this == ASC;
    }
}
