/*
 * Holds tables that map enum ordinals to switch case numbers, filled once in the static
 * initializer. Each entry is stored in its own try block that catches NoSuchFieldError, so one
 * failing entry does not stop the others. Entries not set stay at the int default of 0.
 */
package app.settings;

import app.format.SortOrder;

public abstract class EnumIndexMaps {
    // Maps CalcState ordinals to switch case numbers
    public static final int[] $SwitchMap$app$settings$CalcState;

    static {
        // CalcState ordinals map 1→1, 3→2 and 2→3; ordinal 0, STATE_ZERO, keeps the default 0.
        int[] calcStateMap = new int[CalcState.values().length];
        try {
            calcStateMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            calcStateMap[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            calcStateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$settings$CalcState = calcStateMap;
        int[] operatorMap = new int[Operator.values().length];
        try {
            operatorMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            operatorMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            operatorMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            operatorMap[4] = 4;
        } catch (NoSuchFieldError e) {}
        // Indices 0 to 3 are written, so SortOrder needs at least four constants. Otherwise the
        // store throws ArrayIndexOutOfBoundsException, which these catches do not handle, during
        // class initialization.
        int[] sortOrderMap = new int[SortOrder.values().length];
        try {
            sortOrderMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrderMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrderMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrderMap[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
