// Stand-in for the maker's com.macrofocus.common library: a width and a height.
package com.macrofocus.common.geom

/**
 * A size in whole units, readable as [Int] ([iwidth], [iheight]) or as [Double] ([width], [height]).
 */
data class Dimension(val iwidth: Int, val iheight: Int) {
    val width: Double
        get() = iwidth.toDouble()

    val height: Double
        get() = iheight.toDouble()
}
