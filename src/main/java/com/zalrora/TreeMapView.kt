package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.Headless
import java.awt.Color
import org.mkui.component.CPComponent
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape

/**
 * A view that shows a [TreeMapModel]. The model's shapes are in world coordinates; the view maps
 * them to the screen.
 *
 * @param N      the type of nodes.
 * @param Row    the type of row coordinate.
 * @param Column the type of column coordinate.
 */
interface TreeMapView<N, Row, Column> {
    /** The model shown, if any. */
    val model: TreeMapModel<N, Row, Column>?

    /** The background colour of the view, if any. */
    val background: Color?

    /** The size of the view on the screen. */
    val size: Dimension

    /** The component that displays the view. */
    val component: CPComponent

    /** Measures labels off-screen. */
    val headless: Headless

    /** The tooltip shown while probing, if any. */
    val toolTip: TreeMapToolTip<N, Row, Column>?

    val headerRenderer: TreeMapHeaderRenderer<N, Row, Column>?

    val labelRenderer: TreeMapLabelRenderer<N, Row, Column>?

    val tooltipRenderer: TreeMapTooltipRenderer<N, Row, Column>?

    /** Screen units per world unit. */
    val zoomFactor: Float

    /**
     * The node's shape on the screen, as painted by the model's rendering.
     * @return null if the node has no shape.
     */
    fun getRenderedShape(node: N): Shape?

    fun worldToScreenX(x: Double): Int

    fun worldToScreenY(y: Double): Int

    fun worldToScreenPrecise(r: Rectangle2D): Rectangle2D

    fun worldToScreenRectangle(r: Rectangle2D): Rectangle
}
