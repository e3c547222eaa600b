/*
 * Two font sizes, each tied to its stored preference string, which PrefsReader.getFontSize
 * matches; isLarge tests for LARGE.
 */
package app.format;

public enum FontSize {
    SMALL("fs"),
    LARGE("fm");

    public static final ViewFormatter parser = new ViewFormatter(5);
    public final String prefValue;

    FontSize(String str) {
        this.prefValue = str;
    }

    public final boolean isLarge() {
        return this == LARGE;
    }
}
