/*
 * Enumerates four calculator input states; EnumIndexMaps maps their ordinals to switch cases.
 */
package app.settings;

public enum CalcState {
    STATE_ZERO,
    STATE_ONE_OPERAND,
    STATE_OPERAND_OPERATOR,
    STATE_TWO_OPERANDS,
}
