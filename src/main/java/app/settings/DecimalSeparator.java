package app.settings;

import app.util.ColorMathKt;

public enum DecimalSeparator {
    /**
     * Each constant carries a fixed code: 1 for dot, 2 for comma.
     */
    DOT_DEC(1),
    COMMA_DEC(2);

    public static final ColorMathKt companion = new ColorMathKt(1);
    public final int code;

    DecimalSeparator(int code) {
        this.code = code;
    }
}
