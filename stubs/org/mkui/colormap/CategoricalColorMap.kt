// Stand-in for the maker's org.mkui.colormap library: one colour per distinct value.
package org.mkui.colormap

import java.awt.Color

/**
 * Gives each distinct value its own colour: first the [palette] in order of first appearance
 * ([values] first), then hues a golden angle apart.
 */
class CategoricalColorMap(values: Iterable<Any?>, private val palette: List<Color>) : MutableColorMap {
    private val colors = LinkedHashMap<Any?, Color>()

    init {
        for (value in values) getColor(value)
    }

    @Synchronized
    override fun getColor(value: Any?): Color? = colors.getOrPut(value) {
        val n = colors.size
        if (n < palette.size) palette[n] else Color.getHSBColor((n * 0.618034f) % 1f, 0.6f, 0.85f)
    }
}
