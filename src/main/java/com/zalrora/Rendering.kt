package com.zalrora

import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import org.mkui.geom.Rectangle
import org.mkui.geom.Shape

/**
 * Paints the nodes of a treemap, in one or more passes. The view calls, for each pass, the parents
 * ([paintParent]), the leaves ([paintNode], [paintBorder], [paintBackground], [paintLabel]), then
 * the parent borders and highlights. Bounds and shapes are in screen coordinates.
 */
interface Rendering {
    /** The number of passes the view runs. */
    fun <N, Row, Column> getPasses(model: TreeMapModel<N, Row, Column>): Int

    /** The parents to paint in the given pass, in paint order. */
    fun <N, Row, Column> getParentOrder(view: TreeMapView<N, Row, Column>, root: N, pass: Int): Iterable<N>

    /** The nodes to paint in the given pass, in paint order. */
    fun <N, Row, Column> getOrder(view: TreeMapView<N, Row, Column>, root: N, pass: Int): Iterable<N>

    fun <N, Row, Column> paintParent(g: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, bounds: Rectangle, shape: Shape)

    /**
     * Paints one node.
     * @return false if the node could not be painted completely.
     */
    fun <N, Row, Column> paintNode(g: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, bounds: Rectangle, shape: Shape): Boolean

    fun <N, Row, Column> paintBorder(g2: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, bounds: Rectangle, shape: Shape)

    /** The shape as painted, e.g. moved by the node's height. */
    fun <N, Row, Column> getRenderedShape(view: TreeMapView<N, Row, Column>, model: TreeMapModel<N, Row, Column>, node: N, shape: Shape): Shape

    fun <N, Row, Column> paintBackground(g: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, passes: Int, b: Rectangle, shape: Shape)

    fun <N, Row, Column> getNestingBackground(node: N, model: TreeMapModel<N, Row, Column>): Color?

    fun <N, Row, Column> paintLabel(g: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, passes: Int, bounds: Rectangle, shape: Shape)

    fun <N, Row, Column> paintParentBorder(g: TGraphics, node: N, bounds: Rectangle, shape: Shape, model: TreeMapModel<N, Row, Column>)

    fun <N, Row, Column> paintParentHighlight(g2: TGraphics, view: TreeMapView<N, Row, Column>, node: N, pass: Int, bounds: Rectangle, shape: Shape?)
}
