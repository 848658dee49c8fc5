package com.zalrora

import com.macrofocus.common.geom.Dimension
import org.mkui.labeling.EnhancedLabel

/**
 * Gives the label that paints one column of a leaf.
 */
interface TreeMapLabelRenderer<N, Row, Column> {
    /** @return the label, or null if nothing is to be painted. */
    fun getTreeMapLabelRendererComponent(view: TreeMapView<N, Row, Column>, column: Column, node: N, dimension: Dimension): EnhancedLabel?
}
