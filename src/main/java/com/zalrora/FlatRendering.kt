/*
 * Paints nodes as solid color fills in pass 0 and, for rectangles in pass 1, as raised boxes made
 * from a top face plus two darker side faces. Nodes hidden by the model's filter or search are
 * filled with the view's background in pass 0 and skipped in pass 1. paintBorder outlines
 * unfiltered leaf nodes in pass 0 with the column's border thickness and color, and drawBorder
 * gates both those outlines and the box edges of pass 1.
 */
package com.zalrora

import com.zalrora.crossplatform.TGraphics
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.geom.TextShape

/**
 * A rendering that fills each node with a solid color, optionally with a border.
 */
open class FlatRendering: AbstractRendering() {
    /**
     * Turns off both the leaf outlines in paintBorder and the dark gray box edges in pass 1.
     */
    var drawBorder: Boolean = true

    override fun <N, Row, Column> paintNode(g: TGraphics, view: TreeMapView<N, Row, Column>, node: N,
                                            pass: Int, bounds: Rectangle, shape: Shape): Boolean {
        val model = view.model!!
        when (pass) {
            0 -> {
                // A filtered node gets the view background, and when that is null nothing is
                // filled for the node.
                val color = if (model.filter.isFiltered(node) || model.search.isFiltered(node)) {
                    view.background
                } else {
                    model.getColor(node)
                }
                if (color != null) {
                    g.setFill(color)
                    if (shape is TextShape) {
                        // Outlined text is filled as a shape; otherwise the text is drawn with its
                        // baseline at the bottom of its bounds, or, turned a quarter, at the left.
                        if (shape.isTextOutline) {
                            g.fill(shape)
                        } else {
                            val bounds2D = shape.bounds2D
                            g.font = shape.font!!
                            g.fillText(shape.text, bounds2D.getX().toFloat(), (if (g.font.isTransformed) bounds2D.getY() else bounds2D.getMaxY()).toFloat())
                        }
                    } else {
                        g.fill(shape)
                    }
                }
            }
            // Pass 1 handles only unfiltered rectangles; a null model color here throws.
            1 -> if (!(model.filter.isFiltered(node) || model.search.isFiltered(node))) {
                val color = model.getColor(node)!!
                if (shape is Rectangle2D) {
                    val bottom = shape
                    // The as cast throws if getRenderedShape returns anything other than a
                    // Rectangle2D.
                    val top = getRenderedShape(view, model, node, shape) as Rectangle2D
                    g.setFill(color)
                    g.fillRect(top.getX(), top.getY(), top.getWidth(), top.getHeight())
                    // Side faces and edges are skipped for nodes one pixel or less in either
                    // direction.
                    if (bounds.width > 1.0 && bounds.height > 1.0) {
                        val g2 = g.getIGraphics()
                        // Darker bottom face joining the top shape to the original shape
                        g2.beginPath()
                        // For a top face at (10, 10, 80, 80) over an original at (10, 10, 100,
                        // 100), this face spans y 90 to 110 and narrows from x 10..110 at the
                        // bottom to 10..90 at the top.
                        g2.moveTo(top.getMinX(), top.getMaxY())
                        g2.lineTo(bottom.getX(), bottom.getMaxY())
                        g2.lineTo(bottom.getMaxX(), bottom.getMaxY())
                        g2.lineTo(top.getMaxX(), top.getMaxY())
                        g2.closePath()
                        g2.setColor(color.darker())
                        g2.fill()
                        // Darker right face joining the top shape to the original shape
                        g2.beginPath()
                        g2.moveTo(top.getMaxX(), top.getMaxY())
                        g2.lineTo(bottom.getMaxX(), bottom.getMaxY())
                        g2.lineTo(bottom.getMaxX(), bottom.getMinY())
                        g2.lineTo(top.getMaxX(), top.getMinY())
                        g2.closePath()
                        g2.setColor(color.darker())
                        g2.fill()
                        if (drawBorder) {
                            // Outlines the top face plus the three edges from its bottom-left,
                            // bottom-right and top-right corners to the matching corners of the
                            // original rectangle.
                            g.setStroke(g.getColorFactory().darkGray)
                            g.strokeRect(top.getX(), top.getY(), top.getWidth(), top.getHeight())
                            g.strokeLine(top.getMinX().toInt(), top.getMaxY().toInt(), bottom.getX().toInt(), bottom.getMaxY().toInt())
                            g.strokeLine(top.getMaxX().toInt(), top.getMaxY().toInt(), bottom.getMaxX().toInt(), bottom.getMaxY().toInt())
                            g.strokeLine(top.getMaxX().toInt(), top.getMinY().toInt(), bottom.getMaxX().toInt(), bottom.getMinY().toInt())
                        }
                    }
                }
            }
        }
        // Every pass reports true, whatever was painted.
        return true
    }

    override fun <N, Row, Column> paintBorder(g2: TGraphics, view: TreeMapView<N, Row, Column>,
                                              node: N, pass: Int, bounds: Rectangle, shape: Shape) {
        if (drawBorder && pass == 0 && bounds.width > 1.0 && bounds.height > 1.0) {
            val model = view.model!!
            // Only leaves that neither filter nor search hides get a border.
            if (model.hasNoChildren(node) && !model.filter.isFiltered(node) && !model.search.isFiltered(node)) {
                val columnSettings = model.settings.getColumnSettings(model.getGroupByColumn(node))
                val borderThickness = columnSettings.borderThickness.toFloat()
                // Zero or negative thickness and text shapes draw no border; save and restore keep
                // the line width and stroke from reaching later nodes.
                if (borderThickness > 0f && shape !is TextShape) {
                    g2.save()
                    g2.setLineWidth(borderThickness.toDouble())
                    g2.setStroke(columnSettings.borderColor)
                    g2.stroke(shape)
                    g2.restore()
                }
            }
        }
    }

    override fun toString(): String {
        return "Flat"
    }
}
