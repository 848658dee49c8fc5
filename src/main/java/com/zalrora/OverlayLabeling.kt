/*
 * Paints each parent node's header label over its tiles and reserves matching space above top-row
 * children. paintParent draws on the last paint pass only, using the node's group-by column
 * settings and a font scaled by part of the view zoom; arc shapes get a label centred on their
 * centroid, and other shapes use the bounds of their nested shape. getTopHeaderSpacing applies the
 * same font formula, so the space it reserves equals the font size the label is painted with.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.TGraphics
import org.mkui.font.deriveFontSize
import org.mkui.font.fontSize
import org.mkui.geom.Arc2D
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle

public class OverlayLabeling : AbstractLabeling() {
    override fun <N, Row, Column> paintParent(g2: TGraphics, bounds: Rectangle, node: N, view: TreeMapView<N, Row, Column>, pass: Int, passes: Int) {
        if (pass == passes - 1) {
            val model = view.model!!
            val columnSettings = model.settings.getColumnSettings(model.getGroupByColumn(node))
            val font = columnSettings.headerFont!!
            val foregroundColor = columnSettings.headerForeground
            val effectColor = columnSettings.headerEffectColor

            // Only a share of the zoom beyond 1 is applied, weighted by SHARE_OF_ZOOM_FACTOR. At
            // zoomFactor 1 the result equals the base size, so the original font is kept instead
            // of a derived one.
            val zoomedFontSize = font.fontSize * (1f + (view.zoomFactor - 1f) * SHARE_OF_ZOOM_FACTOR)

            // render label
            val labelRenderer = view.headerRenderer!!
            val labelComponent = labelRenderer.getTreeMapHeaderRendererComponent(model, node, Dimension(bounds.iwidth, bounds.iheight))

            labelComponent.font = if (zoomedFontSize != font.fontSize) font.deriveFontSize(zoomedFontSize) else font
            labelComponent.foreground = foregroundColor!!
            if (effectColor != null) {
                labelComponent.background = effectColor.brighter()
            }

            var centralPoint: Point2D? = null
            val shape = model.getShape(node)
            // Only arc shapes get a centroid; every other shape falls through to the nested-shape
            // bounds further down.
            if (shape is Arc2D) {
                centralPoint = getCentroid(shape)
            }

            val labelBounds: Rectangle = if (centralPoint != null) {
                val preferredLabelSize = g2.sizeLabel(labelComponent, bounds.iwidth, bounds.iheight).preferredSize
                var width = preferredLabelSize.iwidth
                val height = preferredLabelSize.iheight

                if (shape is Arc2D) {
                    val startPoint = shape.startPoint
                    val endPoint = shape.endPoint
                    val startPointDestination = Point2D.Double(view.worldToScreenX(startPoint.x).toDouble(), view.worldToScreenY(startPoint.y).toDouble())
                    val endPointDestination = Point2D.Double(view.worldToScreenX(endPoint.x).toDouble(), view.worldToScreenY(endPoint.y).toDouble())
                    // Caps the label width at the screen distance between the arc's start and end
                    // points, e.g. a preferred width of 120 with a 90-pixel chord gives 90.
                    width = Math.min(startPointDestination.distance(endPointDestination).toInt(), width)
                }

                // Centres the label on the centroid and then clips it to the node bounds, so the
                // final rectangle can be smaller than the preferred size.
                val x = view.worldToScreenX(centralPoint.x) - width / 2
                val y = view.worldToScreenY(centralPoint.y) - height / 2
                Rectangle(x, y, width, height).intersection(bounds)
            } else {
                val nestedShape = model.getNestedShape(node)!!
                view.worldToScreenRectangle(nestedShape.bounds2D)
            }

            g2.paintLabel(labelComponent, labelBounds.ix, labelBounds.iy, labelBounds.iwidth, labelBounds.iheight)
        }
    }

    /**
     * Reserves space only when parent is not the root, its header vertical alignment is 1 and node
     * starts at the same y as the parent's nested shape, i.e. it sits in the top row. The value is
     * the zoomed header font size; in every other case it is 0.0.
     */
    override fun <N, Row, Column> getTopHeaderSpacing(parent: N, node: N, view: TreeMapView<N, Row, Column>, model: TreeMapModel<N, Row, Column>): Double {
        if (!model.isRoot(parent)) {
            val columnSettings = model.settings.getColumnSettings(model.getGroupByColumn(parent))
            val verticalAlignment = columnSettings.headerVerticalAlignment
            if (verticalAlignment != null && verticalAlignment == 1) {
                val parentShape = model.getNestedShape(parent)!!
                if (parentShape.bounds2D.y == model.getBounds(node).y) {
                    var labelFont = columnSettings.headerFont!!

                    val zoomedFontSize = labelFont.fontSize * (1f + (view.zoomFactor - 1f) * SHARE_OF_ZOOM_FACTOR)
                    if (labelFont.fontSize != zoomedFontSize) {
                        labelFont = labelFont.deriveFontSize(zoomedFontSize)
                    }

                    return labelFont.fontSize
                }
            }
        }

        return 0.0
    }

    override fun toString(): String {
        return "Overlay"
    }
}
