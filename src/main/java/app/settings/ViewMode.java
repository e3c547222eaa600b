/*
 * A fixed set of three view modes: CUSTOM, ALL and SEGMENT.
 */
package app.settings;

public enum ViewMode {
    CUSTOM,
    ALL,
    SEGMENT;

    ViewMode() {
    }
}
