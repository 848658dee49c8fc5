package com.zalrora

import com.zalrora.crossplatform.TGraphics
import org.mkui.geom.Rectangle
import org.mkui.geom.Shape

/**
 * Labels a treemap: the headers of the parents and the labels of the leaves. A labeling may also
 * take space from a parent's shape for its header ([subtract]).
 */
interface Labeling {
    /** The part of a parent's shape (world coordinates) left for its children. */
    fun <N, Row, Column> subtract(model: TreeMapModel<N, Row, Column>?, shape: Shape?, node: N): Shape?

    fun <N, Row, Column> getTopHeaderSpacing(parent: N, node: N, view: TreeMapView<N, Row, Column>, model: TreeMapModel<N, Row, Column>): Double

    fun <N, Row, Column> getTopSpace(model: TreeMapModel<N, Row, Column>?): Double

    fun <N, Row, Column> getLeftSpace(model: TreeMapModel<N, Row, Column>?): Double

    /** Paints the labels of a leaf inside its screen shape. */
    fun <N, Row, Column> paintLeaf(g2: TGraphics, shape: Shape, bounds: Rectangle, node: N, view: TreeMapView<N, Row, Column>)

    /** Paints the header of a parent; never called for the root. */
    fun <N, Row, Column> paintParent(g2: TGraphics, bounds: Rectangle, node: N, view: TreeMapView<N, Row, Column>, pass: Int, passes: Int)
}
