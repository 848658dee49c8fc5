package com.zalrora

import com.macrofocus.common.geom.Dimension
import org.mkui.labeling.EnhancedLabel

/**
 * Gives the label that paints one column of a node's tooltip.
 */
interface TreeMapTooltipRenderer<N, Row, Column> {
    /** @return the label, or null if the column is left out. */
    fun getTooltipRendererComponent(view: TreeMapView<N, Row, Column>, column: Column, node: N, dimension: Dimension): EnhancedLabel?
}
