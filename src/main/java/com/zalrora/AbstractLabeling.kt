/*
 * Draws a tree-map leaf's text labels, one label per configured column, and supplies geometry
 * helpers for shapes. paintLeaf sorts the label columns into top, center and bottom bands by their
 * vertical alignment. For the center and bottom bands it first calls paintColumns with paint=false
 * to measure the band's height, then calls it again with paint=true at the computed y.
 * paintColumns sizes each label in one of two ways: it fits the text to the leaf bounds, or it
 * scales the font with the view zoom. It then draws the label in a strip found by
 * findEnclosedRectangle. The companion object also computes a shape's signed area and centroid
 * from its path points.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.AbstractTGraphics
import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import javax.swing.SwingConstants
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import org.mkui.font.deriveFontSize
import org.mkui.font.fontSize
import org.mkui.geom.Area
import org.mkui.geom.PathIterator
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.labeling.EnhancedLabel
import org.mkui.labeling.EnhancedLabel.Rendering.WordWrap

abstract class AbstractLabeling : Labeling {

    /**
     * By default the given shape is returned unchanged, including null.
     */
    override fun <N, Row, Column> subtract(model: TreeMapModel<N, Row, Column>?, shape: Shape?, node: N): Shape? {
        return shape
    }

    /**
     * paintLeaf adds the parent labeling's value to bounds.iy. Zero means labels start at the
     * leaf's top edge.
     */
    override fun <N, Row, Column> getTopHeaderSpacing(parent: N, node: N, view: TreeMapView<N, Row, Column>, model: TreeMapModel<N, Row, Column>): Double {
        return 0.0
    }

    override fun <N, Row, Column> getTopSpace(model: TreeMapModel<N, Row, Column>?): Double {
        return 0.0
    }

    override fun <N, Row, Column> getLeftSpace(model: TreeMapModel<N, Row, Column>?): Double {
        return 0.0
    }

    override fun <N, Row, Column> paintLeaf(
        g2: TGraphics,
        shape: Shape,
        bounds: Rectangle,
        node: N,
        view: TreeMapView<N, Row, Column>,
    ) {
        // The view must have a model; otherwise this throws.
        val model = view.model!!

        // Nodes hidden by the filter or by the search get no labels at all.
        if (model.filter.isFiltered(node) || model.search.isFiltered(node)) {
            return
        }

        val columns = model.settings.getLabelsColumns()
        if (columns != null && columns.size > 0) {
            // The node must have a parent. Children of the root start at bounds.iy. Other nodes
            // are offset by the header spacing of the parent's group-by column, rounded to the
            // nearest integer: for example, iy 10 with spacing 12.6 gives 23.
            val parent = model.getParent(node)!!
            val initialY: Int = if (model.isRoot(parent)) {
                bounds.iy
            } else {
                model.settings.getColumnSettings(model.getGroupByColumn(parent)!!).labeling!!
                    .getTopHeaderSpacing(parent, node, view, model)
                    .let { bounds.iy + kotlin.math.round(it).toInt() }
            }
            var yy: Int = initialY
            // Counts the columns not yet placed by an earlier band, so the center and bottom
            // passes are skipped once every column has been handled.
            var remainingColumns = columns.size

            // top
            val topColumns = getTreeMapColumnByVerticalAlignment(model, columns, SwingConstants.TOP)
            if (topColumns != null) {
                val height = paintColumns(g2, shape, bounds, node, view, model, topColumns, true, yy)
                // If the top band contributes no height, nothing else is drawn for this leaf. This
                // includes the case where no top label fitted and the case where all top labels
                // are floating.
                if (height <= 0) {
                    return
                }
                yy += height
                remainingColumns -= topColumns.size
            }

            // center
            if (remainingColumns > 0) {
                val centerColumns = getTreeMapColumnByVerticalAlignment(model, columns, SwingConstants.CENTER)
                if (centerColumns != null) {
                    // This is a measuring pass only. The y value still matters, because in zoom
                    // mode a label that would extend past the bottom of the bounds stops the
                    // measurement.
                    val centerHeight = paintColumns(g2, shape, bounds, node, view, model, centerColumns, false, initialY)
                    if (centerHeight <= 0) {
                        return
                    }

                    // Centers the band vertically. For example, iy 0, height 100 and band height
                    // 20 give 40. If the top labels already reach below that point, the band is
                    // placed after them so it does not overlap.
                    val newYY = bounds.iy + (bounds.iheight - centerHeight) / 2
                    if (yy < newYY) {
                        yy = newYY
                    }
                    paintColumns(g2, shape, bounds, node, view, model, centerColumns, true, yy)

                    yy += centerHeight
                    remainingColumns -= centerColumns.size
                }
            }

            // bottom
            if (remainingColumns > 0) {
                val bottomColumns = getTreeMapColumnByVerticalAlignment(model, columns, SwingConstants.BOTTOM)
                if (bottomColumns != null) {
                    val bottomHeight = paintColumns(g2, shape, bounds, node, view, model, bottomColumns, false, initialY)
                    if (bottomHeight <= 0) {
                        return
                    }

                    // Aligns the band to the bottom edge. For example, iy 0, height 100 and band
                    // height 20 give 80, unless earlier bands already extend past it.
                    val newYY = bounds.iy + (bounds.iheight - bottomHeight)
                    if (yy < newYY) {
                        yy = newYY
                    }
                    paintColumns(g2, shape, bounds, node, view, model, bottomColumns, true, yy)

                    yy += bottomHeight
                }
            }
        }
    }

    /**
     * Returns null instead of an empty list when no column matches, and callers test for null to
     * skip the band. Matching columns keep their input order.
     */
    protected fun <N, Row, Column> getTreeMapColumnByVerticalAlignment(
        model: TreeMapModel<N, Row, Column>,
        columns: List<Column>,
        alignment: Int,
    ): List<Column>? {
        var result: MutableList<Column>? = null
        for (c in columns) {
            if (model.settings.getColumnSettings(c).labelingVerticalAlignment == alignment) {
                if (result == null) result = ArrayList()
                result.add(c)
            }
        }
        return result
    }

    /**
     * Stacks one label per column downward from y. It returns the total height of the non-floating
     * labels drawn, or of those that would be drawn when paint is false.
     */
    protected fun <N, Row, Column> paintColumns(
        g2: TGraphics,
        shape: Shape,
        bounds: Rectangle,
        node: N,
        view: TreeMapView<N, Row, Column>,
        model: TreeMapModel<N, Row, Column>,
        columns: List<Column>,
        paint: Boolean,
        y: Int,
    ): Int {
        var height = 0
        for (column in columns) {
            // Null columns are skipped, as are columns without a foreground colour (next lines).
            if (column == null) continue

            val columnSettings = model.settings.getColumnSettings(column)
            val effectColor = columnSettings.labelingEffectColor
            var textColor = columnSettings.labelingForeground ?: continue
            val font = columnSettings.labelingFont
            // Both fit flags must be set in the column settings; a null value throws.
            val promiseShrinkToFit = columnSettings.labelingShrinkTextToFitShape!!
            val promiseResizeToFit = columnSettings.labelingResizeTextToFitShape!!

            if (promiseShrinkToFit || promiseResizeToFit) {
                // Fit mode needs bounds wider and taller than 5. Resize-only fitting also needs
                // bounds at least as tall as the base font size; shrink fitting does not.
                if (bounds.width > 5 && bounds.height > 5) { // enough space for label?
                    if (promiseResizeToFit && bounds.height >= font!!.fontSize ||
                        promiseShrinkToFit
                    ) {
                        val labelRenderer = view.labelRenderer!!
                        // A null component from the renderer skips the column. Inside run, this
                        // refers to the label component.
                        labelRenderer.getTreeMapLabelRendererComponent(view, column, node, Dimension(bounds.iwidth, bounds.iheight))
                            ?.run {
                                val insetWidth = insetRight + insetLeft
                                val insetHeight = insetTop + insetBottom
                                val iw = bounds.iwidth - insetWidth
                                val ih = bounds.iheight - insetHeight

                                this.font = font!!
                                // Adjust the label foreground so that it is most readable
                                val nodeColor = model.getColor(node)
                                if (effectColor == null && nodeColor != null) {
                                    textColor = adjustLabelColor(columnSettings, textColor, nodeColor)
                                }
                                this.foreground = textColor
                                this.background = effectColor

                                // Zooming
                                val pf = g2.sizeLabel(this, bounds.iwidth, bounds.iheight)

                                var savedSize: Double = 0.0
                                val wiggleFactor = 0.9
                                var success = true
                                if (columnSettings.labelingRendering != WordWrap) {
                                    // Adjust to width and height of rectangle
                                    val preferredSize = pf.preferredSize
                                    // Example: bounds 200x50, preferred size 100x20 and font 10
                                    // give ratios 2 and 2.5, so the new size is 10 × 2 × 0.9 = 18.
                                    val widthRatio = bounds.width.toFloat() / preferredSize.width.toFloat()
                                    val heightRatio = bounds.height.toFloat() / preferredSize.height.toFloat()

                                    savedSize = font.fontSize * min(widthRatio, heightRatio) * wiggleFactor
                                } else {
                                    // For word-wrapped text, fitting is left to the graphics
                                    // object, because wrapping changes the height as the width
                                    // changes.
                                    savedSize = g2.fitTextInsideRectangle(this, pf, font, bounds, wiggleFactor, promiseResizeToFit)
                                }

                                // create zoomed font and preferred size
                                if (!promiseShrinkToFit) {
                                    savedSize = max(font.fontSize.toDouble(), savedSize)
                                }
                                if (!promiseResizeToFit) {
                                    savedSize = min(font.fontSize.toDouble(), savedSize)
                                }
                                // A label below the minimum readable size is neither drawn nor
                                // counted, and the next column is still tried.
                                if (savedSize >= AbstractTGraphics.MINIMUM_FONT_SIZE_TO_DISPLAY) {
                                    this.font = font.deriveFontSize(savedSize)
                                    if (columnSettings.labelingRendering != WordWrap) {
                                    }
                                    val preferredSize = pf.preferredSize

                                    // render
                                    if (paint) {
                                        // The drawing strip starts below the labels already
                                        // stacked and spans the shape's horizontal extent.
                                        val drawingBounds =
                                            findEnclosedRectangle(shape, y + height, preferredSize.iheight)
                                        paintLabel(g2, node, column, this, bounds, drawingBounds)
                                    }

                                    // update height
                                    val floating = columnSettings.labelingFloat!!
                                    // A floating label is drawn, but later labels are not pushed
                                    // down by it.
                                    if (!floating) {
                                        height += preferredSize.iheight
                                    } else {
                                        // don't change height
                                    }
                                }
                            }
                    }
                }
            } else {
                // if this is a very small rectangle we won't display any texts.
                if (font!!.fontSize <= bounds.height && bounds.width > 4) {
                    // Zoom mode: the font grows with the square root of the zoom, damped by
                    // SHARE_OF_ZOOM_FACTOR. For example, font 12 at zoom 4 gives 12 × (1 + (2 − 1)
                    // × 0.15) = 13.8, and at zoom 0.25 it gives 11.1.
                    val zoomFactor = view.zoomFactor
                    val actualFont = if (zoomFactor != 1.0f) {
                        val zoomSize = font.fontSize * (1 + (sqrt(zoomFactor.toDouble()).toFloat() - 1) * SHARE_OF_ZOOM_FACTOR)
                        if (zoomSize != font.fontSize) {
                            font.deriveFontSize(zoomSize)
                        } else font
                    } else
                        font

                    // make sure this font still fits inside the bounds
                    if (actualFont.fontSize <= bounds.height) {
                        val labelRenderer = view.labelRenderer!!
                        labelRenderer.getTreeMapLabelRendererComponent(view, column, node, Dimension(bounds.iwidth, bounds.iheight))
                            ?.run {
                                // Adjust the label foreground so that it is most readable
                                val nodeColor = model.getColor(node)
                                if (effectColor == null && nodeColor != null) {
                                    textColor = adjustLabelColor(columnSettings, textColor, nodeColor)
                                }

                                this.font = actualFont
                                this.foreground = textColor
                                this.background = effectColor

                                val size = g2.sizeLabel(this, bounds.iwidth, bounds.iheight)
                                val h = size.preferredHeight
                                // Unlike fit mode, a label that would extend past the bottom of
                                // the bounds ends the loop, and the remaining columns are not
                                // tried.
                                if (y + height + h <= (bounds.y + bounds.height)) {
                                    if (paint) {
                                        val drawingBounds =
                                            findEnclosedRectangle(shape, y + height, h.toInt())
                                        paintLabel(g2, node, column, this, bounds, drawingBounds)
                                    }

                                    // update height
                                    val floating = columnSettings.labelingFloat!!
                                    if (!floating) {
                                        height += h.toInt()
                                    } else {
                                        // don't change height
                                    }
                                } else {
                                    return height // return what we have so far
                                }
                            }
                    }
                }
            }
        }

        return height
    }

    /**
     * Only the label and the drawing area are used; node, column and bounds are ignored here.
     */
    protected fun <N, Column> paintLabel(
        g2: TGraphics,
        node: N,
        column: Column?,
        label: EnhancedLabel,
        bounds: Rectangle?,
        drawingArea: Rectangle
    ) {
        g2.paintLabel(label, drawingArea.ix, drawingArea.iy, drawingArea.iwidth, drawingArea.iheight)
    }

    protected fun adjustLabelColor(
        settings: TreeMapColumnSettings,
        foreground: Color,
        nodeColor: Color
    ): Color {
        // The column must have a contrast enhancement configured; a null value throws.
        val contrastEnhance = settings.labelingContrastEnhancement!!
        return contrastEnhance.adjustLabelColor(foreground, nodeColor)
    }

    companion object {
        /**
         * This is the fraction of the square-root zoom change that is applied to the font size in
         * zoom mode.
         */
        const val SHARE_OF_ZOOM_FACTOR = 0.15f

        const val COLOR_SIMILARITY_THRESHOLD = 0.5f

        /**
         * Find a rectangle that is enclosed by the specified <code>shape</code>
         * between <code>y</code> and <code>y + height</code>
         */
        fun findEnclosedRectangle(shape: Shape, y: Int, height: Int): Rectangle {
            // An integer Rectangle keeps its own x and width, with the requested vertical band.
            return if (shape is Rectangle) {
                val bounds = shape
                Rectangle(
                    bounds.ix,
                    y,
                    bounds.iwidth,
                    height,
                )
            } else if (shape is Rectangle2D) {
                // A fractional rectangle has its x rounded up and its width rounded down to
                // integers.
                val bounds = shape
                val x = ceil(bounds.x).toInt()
                val w = floor(bounds.width).toInt()
                Rectangle(
                    x,
                    y,
                    w,
                    height,
                )
            } else {
                // For other shapes, the shape is intersected with thin strips, 0.001 high, at the
                // top and bottom of the band. The overlap of their x ranges is used, so the
                // rectangle lies inside the shape at both edges. For example, a top span of 10–90
                // and a bottom span of 20–80 give x 20 and width 60. Only the two edges are
                // tested.
                val bounds = shape.bounds2D
                val eps = 0.001
                val rectT1 = Rectangle2D.Double(bounds.x, y.toDouble(), bounds.width, eps)
                val shapeB = Rectangle2D.Double(
                    bounds.x,
                    y + height - eps,
                    bounds.width,
                    eps
                )
                val shapeA = Area(shape)
                val areaT = Area(rectT1)
                areaT.intersect(shapeA)
                val areaB = Area(shapeB)
                areaB.intersect(shapeA)
                val b1 = areaT.bounds2D
                val b2 = areaB.bounds2D
                val x = ceil(max(b1.minX, b2.minX)).toInt()
                val w = floor(min(b1.maxX, b2.maxX)).toInt() - x
                Rectangle(
                    x,
                    y,
                    w,
                    height
                )
            }
        }

        /**
         * Returns the signed area of the specified shape, or 0 if there is no shape
         */
        fun getArea(shape: Shape?): Double {
            // A null shape gives 0.
            return if (shape != null) calcSignedPolygonArea(getPoints(shape)) else 0.0
        }

        /**
         * Calculates the signed area of a polygon
         */
        private fun calcSignedPolygonArea(vertices: Array<Point2D>): Double {
            // Uses the shoelace sum, with j wrapping to 0 to close the polygon. Counter-clockwise
            // vertices in y-up axes give a positive result. For example, (0,0), (1,0), (1,1),
            // (0,1) gives 1. An empty array gives 0, and a repeated closing point adds a zero
            // term. Curve control points from getPoints are treated as vertices.
            val n = vertices.size
            var area = 0.0
            var j: Int
            for (i in 0..<n) {
                j = (i + 1) % n
                area += (vertices[i].x).toDouble() * vertices[j].y
                area -= (vertices[i].y).toDouble() * vertices[j].x
            }
            area /= 2.0
            return area
        }

        /**
         * Uses the polygon centroid formula, summing the cross terms and dividing by 6 × signed
         * area. For example, the square (0,0), (2,0), (2,2), (0,2) gives (1,1). A zero-area
         * polygon makes the factor infinite, so the result is not finite.
         */
        fun calcCenterOfMass(vertices: Array<Point2D>): Point2D {
            val n = vertices.size
            var cx = 0.0
            var cy = 0.0
            var area = calcSignedPolygonArea(vertices)
            var j = 0
            var factor = 0.0
            for (i in 0..<n) {
                j = (i + 1) % n
                factor = (vertices[i].x.toDouble() * vertices[j].y - vertices[j].x.toDouble() * vertices[i].y)
                cx += (vertices[i].x + vertices[j].x) * factor
                cy += (vertices[i].y + vertices[j].y) * factor
            }
            area *= 6.0
            factor = 1 / area
            cx *= factor
            cy *= factor
            return Point2D.Double(cx, cy)
        }

        fun getCentroid(shape: Shape): Point2D {
            val points = getPoints(shape)
            return calcCenterOfMass(points)
        }

        /**
         * Returns the points of the specified shape, including curve control points
         */
        fun getPoints(shape: Shape): Array<Point2D> {
            // Note: phantom points for close() operations are duplicates
            val p = ArrayList<Point2D>(32)
            // MOVETO records where the current subpath starts, and CLOSE repeats that starting
            // point. Quadratic and cubic segments add their control points as well as their end
            // points. A CLOSE that comes before any MOVETO adds nothing.
            val pi = shape.pathIterator
            var closePos = -1
            while (!pi.isDone) {
                // Each segment gets a new array, because the point objects created from it are
                // kept in the list.
                val point = DoubleArray(6)
                when (pi.currentSegment(point)) {
                    PathIterator.SEG_MOVETO -> {
                        closePos = p.size
                        p.add(Point2D.Double(point[0], point[1]))
                    }

                    PathIterator.SEG_LINETO -> p.add(Point2D.Double(point[0], point[1]))
                    PathIterator.SEG_QUADTO -> {
                        p.add(Point2D.Double(point[0], point[1]))
                        p.add(Point2D.Double(point[2], point[3]))
                    }

                    PathIterator.SEG_CUBICTO -> {
                        p.add(Point2D.Double(point[0], point[1]))
                        p.add(Point2D.Double(point[2], point[3]))
                        p.add(Point2D.Double(point[4], point[5]))
                    }

                    PathIterator.SEG_CLOSE -> if (closePos >= 0) {
                        p.add(p[closePos])
                    }
                }
                pi.next()
            }
            return p.toTypedArray()
        }
    }
}
