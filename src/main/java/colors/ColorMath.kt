/*
 * Linearly interpolates each ARGB channel between the two neighbouring stops of
 * ColorPickerView.GRADIENT_COLORS.
 */
package colors

import android.graphics.Color
import com.velbenor.views.ColorPickerView

/**
 * The colour at [unit] (0..1) of the way round the picker's ring, between its gradient stops.
 */
fun hueToColor(unit: Float): Int {
    val colors = ColorPickerView.GRADIENT_COLORS
    if (unit <= 0f) return colors[0]
    if (unit >= 1f) return colors[colors.size - 1]
    // Scales unit to a stop index. With five stops, unit 0.6 gives p 2.4, so i is 2 and the colour
    // lies 40% of the way from stop 2 to stop 3; unit below 1 keeps i + 1 in range.
    var p = unit * (colors.size - 1)
    val i = p.toInt()
    p -= i
    val c0 = colors[i]
    val c1 = colors[i + 1]
    fun ave(s: Int, d: Int) = s + Math.round(p * (d - s))
    return Color.argb(
        ave(Color.alpha(c0), Color.alpha(c1)), ave(Color.red(c0), Color.red(c1)),
        ave(Color.green(c0), Color.green(c1)), ave(Color.blue(c0), Color.blue(c1)),
    )
}
