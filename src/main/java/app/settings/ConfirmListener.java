/*
 * Receives ConfirmDialog's choice: 0 from the negative button, 1 to 3 from its layout buttons.
 */
package app.settings;

public interface ConfirmListener {
    void onConfirm(int choice);
}
