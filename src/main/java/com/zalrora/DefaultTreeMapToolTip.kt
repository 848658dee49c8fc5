package com.zalrora

import com.macrofocus.common.geom.Dimension
import org.mkui.geom.Point

/**
 * The tooltip of a view, placed near the centre of its node.
 */
class DefaultTreeMapToolTip<N, Row, Column>(view: TreeMapView<N, Row, Column>) : AbstractTreeMapToolTip<N, Row, Column>(view) {
    override var size: Dimension = Dimension(0, 0)

    override val width: Int
        get() = size.iwidth

    override val height: Int
        get() = size.iheight

    override val preferredLocation: Point?
        get() = getPreferredLocation(null)
}
