// Stand-in for the maker's org.mkui.colormap library: makes colour maps.
package org.mkui.colormap

import java.awt.Color

class ColorMapFactory {
    /**
     * A map from [min] (red) through yellow to [max] (green).
     */
    fun createContinuousColorMap(min: Double, max: Double): MutableColorMap =
        ContinuousColorMap(min, max, listOf(Color(215, 48, 39), Color(255, 255, 191), Color(26, 152, 80)))

    /**
     * A map giving each of [values], and any value met later, its own colour.
     */
    fun createCategoricalColorMap(values: Iterable<Any?>): MutableColorMap =
        CategoricalColorMap(values, PALETTE)

    private companion object {
        val PALETTE = listOf(
            Color(31, 119, 180), Color(255, 127, 14), Color(44, 160, 44), Color(214, 39, 40),
            Color(148, 103, 189), Color(140, 86, 75), Color(227, 119, 194), Color(127, 127, 127),
            Color(188, 189, 34), Color(23, 190, 207),
        )
    }
}
