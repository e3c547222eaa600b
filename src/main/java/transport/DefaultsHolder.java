package transport;

import util.ColorMathKt;

/**
 * Created once when the class loads; every reader shares this single instance.
 */
public abstract class DefaultsHolder {
    public static final ColorMathKt defaultEncoder = new ColorMathKt(13);
}
