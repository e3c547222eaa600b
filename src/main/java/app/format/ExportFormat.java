/*
 * Export file formats, CSV or QIF, each tied to the string stored for it in preferences.
 */
package app.format;

public enum ExportFormat {
    CSV("csv"),
    QIF("qif");

    public static final ViewFormatter parser = new ViewFormatter(3);
    public final String prefValue;

    ExportFormat(String str) {
        this.prefValue = str;
    }
}
