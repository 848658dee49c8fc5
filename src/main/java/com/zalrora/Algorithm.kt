package com.zalrora

import org.mkui.geom.Shape

/**
 * Lays out the children of one parent inside the parent's nested shape.
 */
interface Algorithm {
    /**
     * Gives each of [children] a shape inside [shape] through [accessor]; [sumSizes] is the total
     * of their sizes. Returns true when [worker] was cancelled before the layout finished.
     */
    fun <N, Row, Column> breadthFirstLayout(
        shape: Shape,
        parent: N,
        children: Array<N>,
        sumSizes: Double,
        horizontalVanishingPoint: Int,
        verticalVanishingPoint: Int,
        accessor: TreeMapAccessor<in N>,
        worker: TreeMapWorker?,
    ): Boolean

    fun isCompatible(shape: Shape?): Boolean

    val isRenderingLeafLabelsSupported: Boolean

    val isRenderingParentLabelSupported: Boolean

    fun isSpaceFilling(): Boolean

    /**
     * True when a parent laid out by this algorithm is painted in its own colour rather than as a
     * nesting background.
     */
    val isColorParent: Boolean
}
