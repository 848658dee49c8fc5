// Stand-in for the maker's org.mkui.colormap library: maps values to colours.
package org.mkui.colormap

import java.awt.Color

interface MutableColorMap {
    /**
     * The colour of [value], or null when it has none.
     */
    fun getColor(value: Any?): Color?
}
