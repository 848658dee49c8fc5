/*
 * Draws a parent node's header label over its area at half opacity, only in the last paint pass
 * and only for bounds wider than 20 and taller than 16. The header renderer's component is
 * measured, given the column's header font, enlarged so the label fills the bounds, then measured
 * again. For arc shapes the label is centred on the arc's centroid and its width is capped by the
 * chord between the arc ends; other shapes use the whole node bounds.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.TGraphics
import org.mkui.font.deriveFontSize
import org.mkui.font.getFontSize
import org.mkui.geom.Arc2D
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle

class ExpandLabeling : AbstractLabeling() {

    override fun <N, Row, Column> paintParent(g: TGraphics, bounds: Rectangle, node: N, view: TreeMapView<N, Row, Column>, pass: Int, passes: Int) {
        if (pass == passes - 1) {
            if (bounds.width > 20 && bounds.height > 16) {
                val model = view.model!!

                // save and restore keep the 0.5 alpha from reaching later painting.
                g.save()
                g.setGlobalAlpha(0.5)

                val elabel = view.headerRenderer!!.getTreeMapHeaderRendererComponent(model, node, Dimension(bounds.iwidth, bounds.iheight))
                val pf = g.sizeLabel(elabel, bounds.iwidth, bounds.iheight)
                val column = model.getGroupByColumn(node)
                val headerFont = model.settings.getColumnSettings(column).headerFont
                // Set before preferredSize is read below, so the first measurement uses the
                // unscaled header font.
                elabel.font = headerFont!!
                var size = pf.preferredSize

                val width = size.width
                val height = size.height

                // Scale the font so that the label fills the available space
                val scalex = bounds.width.toFloat() / width.toFloat()
                val scaley = bounds.height.toFloat() / height.toFloat()
                // The smaller ratio keeps both dimensions inside the bounds; e.g. bounds 200 x 40
                // and a 100 x 20 label give min(2, 2) = 2, turning a 12 pt font into 24 pt.
                val scale = Math.min(scalex, scaley)

                val fontSizeOld = getFontSize(headerFont)
                // The font only grows: with bounds 50 x 40 the scale is 0.5, and max keeps 12 pt,
                // so such a label may overflow and is clipped later.
                val fontSize = Math.max(fontSizeOld, getFontSize(headerFont) * scale)

                val foreground = model.settings.getColumnSettings(column).headerForeground
                val background = model.settings.getColumnSettings(column).headerEffectColor
                elabel.setFont(headerFont.deriveFontSize(fontSize))
                elabel.setForeground(foreground!!)
                elabel.setBackground(background!!)

                // Measured again because the font size changed.
                size = pf.preferredSize

                var position: Point2D? = null
                val shape = model.getShape(node)
                if (shape is Arc2D) {
                    position = getCentroid(shape)
                }

                val labelBounds = if (position != null) {
                    var w: Int = size.iwidth
                    if (shape is Arc2D) {
                        // Keep the label within the chord of the arc
                        val startPoint = shape.startPoint
                        val endPoint = shape.endPoint
                        val s = Point2D.Double(view.worldToScreenX(startPoint.x).toDouble(), view.worldToScreenY(startPoint.y).toDouble())
                        val e = Point2D.Double(view.worldToScreenX(endPoint.x).toDouble(), view.worldToScreenY(endPoint.y).toDouble())
                        // Chord length in screen pixels, truncated to an int; a label wider than
                        // this is narrowed to it.
                        val i = s.distance(e).toInt()
                        w = Math.min(i, w)
                    }

                    val h: Int = size.iheight
                    // Centres the label on the centroid and then clips it to the node bounds, e.g.
                    // a 60 x 14 label at screen point (100, 50) starts at (70, 43).
                    val x: Int = (view.worldToScreenX(position.x) - w / 2)
                    val y: Int = (view.worldToScreenY(position.y) - h / 2)
                    Rectangle(x, y, w, h).intersection(bounds)
                } else {
                    bounds
                }
                g.paintLabel(elabel, labelBounds.ix, labelBounds.iy, labelBounds.iwidth, labelBounds.iheight)

                g.restore()
            }
        }
    }

    override fun toString(): String {
        return "Expand"
    }
}
