/*
 * Date field orders, each tied to the string stored under dateFormatPref, which
 * PrefsReader.getDateOrder matches.
 */
package app.format;

public enum DateOrder {
    MDY("dm"),
    DMY("dd"),
    YMD("dy");

    public final String prefValue;
    public static final ViewFormatter parser = new ViewFormatter(2);

    DateOrder(String str) {
        this.prefValue = str;
    }
}
