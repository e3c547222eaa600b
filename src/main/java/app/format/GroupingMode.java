/*
 * Grouping choices, by payee or none, each tied to its stored preference string.
 */
package app.format;

public enum GroupingMode {
    PAYEE("payee"),
    NONE("none");

    public static final ViewFormatter parser = new ViewFormatter(6);
    public final String prefValue;

    GroupingMode(String str) {
        this.prefValue = str;
    }
}
