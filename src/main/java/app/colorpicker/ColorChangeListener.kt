/*
 * Contract with one readable and writable integer property, color2, for implementers to supply.
 */
package app.colorpicker

/**
 * Told the colour picked on a ColorPickerView.
 */
interface ColorChangeListener {
    var color2: Int
}
