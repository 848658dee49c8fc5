// Stand-in for the maker's org.mkui.colormap library: a gradient over a numeric range.
package org.mkui.colormap

import java.awt.Color

/**
 * Maps a number between [min] and [max] onto the gradient through [colors]; numbers outside are
 * clamped, and anything else has no colour.
 */
class ContinuousColorMap(private val min: Double, private val max: Double, private val colors: List<Color>) : MutableColorMap {
    override fun getColor(value: Any?): Color? {
        val v = (value as? Number)?.toDouble() ?: return null
        if (v.isNaN()) return null
        val t = if (max > min) ((v - min) / (max - min)).coerceIn(0.0, 1.0) else 0.5
        val scaled = t * (colors.size - 1)
        val i = scaled.toInt().coerceAtMost(colors.size - 2)
        val f = scaled - i
        val a = colors[i]
        val b = colors[i + 1]
        fun mix(x: Int, y: Int) = (x + (y - x) * f).toInt()
        return Color(mix(a.red, b.red), mix(a.green, b.green), mix(a.blue, b.blue))
    }
}
