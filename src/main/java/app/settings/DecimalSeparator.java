/*
 * Two separator choices, each holding a fixed integer code, 1 or 2.
 */
package app.settings;

public enum DecimalSeparator {
    DOT_DEC(1),
    COMMA_DEC(2);

    public final int code;

    DecimalSeparator(int code) {
        this.code = code;
    }
}
