/*
 * Calculator operator constants; EnumIndexMaps maps ordinals 1 to 4 to switch cases.
 */
package app.settings;

public enum Operator {
    NONE,
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    EQUAL,
}
