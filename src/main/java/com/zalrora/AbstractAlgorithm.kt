package com.zalrora

import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape

/**
 * Defaults for a space-filling algorithm over rectangles that shows leaf and parent labels.
 */
abstract class AbstractAlgorithm : Algorithm {
    override fun isCompatible(shape: Shape?): Boolean = shape is Rectangle2D

    override val isRenderingLeafLabelsSupported: Boolean
        get() = true

    override val isRenderingParentLabelSupported: Boolean
        get() = true

    override fun isSpaceFilling(): Boolean = true

    override val isColorParent: Boolean
        get() = false
}
