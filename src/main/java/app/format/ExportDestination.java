/*
 * Export destinations, each tied to the string stored for it in preferences.
 */
package app.format;

public enum ExportDestination {
    EMAIL("email"),
    SD("sd");

    public static final ViewFormatter parser = new ViewFormatter(4);
    public final String prefValue;

    ExportDestination(String str) {
        this.prefValue = str;
    }
}
