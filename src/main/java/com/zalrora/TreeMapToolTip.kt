package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.TGraphics
import org.mkui.geom.Point

/**
 * A tooltip that describes one node of a view.
 */
interface TreeMapToolTip<N, Row, Column> {
    /** The node described, or null if none. */
    var node: N?

    var preferredWidth: Int

    /** The size of the tooltip. */
    var size: Dimension

    val width: Int

    val height: Int

    /** Where the tooltip goes for the current node, or null if it has no place. */
    val preferredLocation: Point?

    /** Where the popup was last shown. */
    val popupLocation: Point?

    /** @return the size the current node's tooltip needs, or null if there is nothing to show. */
    fun getPreferredSize(g: TGraphics?): Dimension?

    fun paintBackground(g: TGraphics)

    fun paintText(g: TGraphics)

    /** Shows the tooltip of the node in a popup, or hides it when the node is null. */
    fun showNode(node: N?)
}
