package com.zalrora

import org.mkui.geom.Shape

/**
 * Gives algorithms the sizes of the nodes they lay out and takes the shapes they compute.
 */
interface TreeMapAccessor<N> {
    fun getSize(node: N): Double

    /**
     * A null shape leaves the node, and its subtree, out of the layout.
     */
    fun setShape(node: N, shape: Shape?)
}
