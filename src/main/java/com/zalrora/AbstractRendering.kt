/*
 * Holds the painting logic shared by treemap renderings: how many passes to draw, which nodes each
 * pass visits, and how parent fills, borders, highlights, background labels and leaf labels are
 * drawn. When the height column is numeric or temporal, a second pass draws only leaves, sorted by
 * that value, each shifted up and left in proportion to its normalized height. Leaves with larger
 * values are therefore painted over lower ones. getRenderedShape supplies the shifted shape and
 * computeBounds turns it into the label rectangle; paintBackground and paintLabel draw only on the
 * last pass. Each drawing step saves the graphics state and restores it afterwards.
 */
package com.zalrora

import androidx.compose.runtime.internal.StabilityInferred
import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.geom.PreferredSize
import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import java.awt.Font
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.mkui.font.deriveFontSize
import org.mkui.font.getFontSize
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.geom.TextShape
import org.mkui.labeling.EnhancedLabel

@StabilityInferred(parameters = 0)
abstract class AbstractRendering : Rendering {

    /**
     * Two passes only when a height column is set and holds numeric or temporal data; otherwise
     * everything is drawn in a single pass.
     */
    override fun <N, Row, Column> getPasses(model: TreeMapModel<N, Row, Column>): Int {
        val heightColumn: Column? = model.settings.heightColumn
        if ((heightColumn != null) && (model.isNumericType(heightColumn) || model.isTemporalType(heightColumn))) {
            return 2
        } else {
            return 1
        }
    }

    override fun <N, Row, Column> getParentOrder(
        view: TreeMapView<N, Row, Column>,
        root: N,
        pass: Int,
    ): Iterable<N> {

        // Parents are visited only in the first pass, so the empty list in the second pass keeps
        // parent fills from being repainted over raised leaves.
        if (pass == 0) {
            val model = view.model!!
            return model.parentPreorderEnumeration(root)
        } else {
            return emptyList()
        }
    }

    override fun <N, Row, Column> getOrder(
        view: TreeMapView<N, Row, Column>,
        root: N,
        pass: Int,
    ): Iterable<N> {
        val model = view.model!!
        // Pass 0 visits every node in preorder; later passes collect just the leaves, still in
        // preorder before sorting.
        if (pass == 0) {
            return model.preorderEnumeration(root)
        } else {
            val leaves = mutableListOf<N>()
            for (node in model.preorderEnumeration(root)) {
                if (model.hasNoChildren(node)) {
                    leaves.add(node)
                }
            }

            // Leaves are ordered by their value in the height column
            return leaves.sortedWith(object : Comparator<N> {
                override fun compare(first: N, second: N): Int {
                    val heightColumn: Column? = model.settings.heightColumn
                    // With no height column every pair compares equal, and since sortedWith is
                    // stable the leaves keep their preorder.
                    if (heightColumn == null) return 0
                    // Missing or non-numeric values count as 0.0, so they sort before any positive
                    // height.
                    val firstValue = (model.getValueAt(first, heightColumn) as? Number)?.toDouble() ?: 0.0
                    val secondValue = (model.getValueAt(second, heightColumn) as? Number)?.toDouble() ?: 0.0
                    return firstValue.compareTo(secondValue)
                }
            })
        }
    }

    override fun <N, Row, Column> paintParent(
        g: TGraphics,
        view: TreeMapView<N, Row, Column>,
        node: N,
        pass: Int,
        bounds: Rectangle,
        shape: Shape,
    ) {

        val model = view.model!!
        if (pass == 0) {
            if (!model.hasNoChildren(node)) {
                val nodeLevel: Int = model.getLevel(node)
                val currentRoot = model.currentRoot!!
                val currentLevel: Int = model.getLevel(currentRoot)
                // Level is measured from the current root: a node at level 3 under a root at level
                // 1 gives 2, and depth.display is asked about 3.
                val relativeLevel = nodeLevel - currentLevel

                val algorithm = model.settings.getColumnSettings(model.getGroupByColumn(node)).algorithm
                val depth = model.settings.depth!!
                // The nesting background (or the view background) fills the parent only when its
                // depth is displayed, the algorithm fits the node's shape, and the algorithm does
                // not color parents. Otherwise the parent is painted as an ordinary node, except
                // for the current root itself.
                if (depth.display(relativeLevel + 1) && algorithm.isCompatible(model.getShape(node)) && !algorithm.isColorParent) {
                    val c = getNestingBackground(node, model)
                    if (c != null) {
                        g.setFill(c)
                    } else {
                        g.setFill(view.background)
                    }
                    g.fill(shape)
                } else {
                    if (model.currentRoot != node)
                        paintNode(g,view, node, pass, bounds, shape)
                }
            }
        }
    }

    override fun <N, Row, Column> getRenderedShape(
        view: TreeMapView<N, Row, Column>,
        model: TreeMapModel<N, Row, Column>,
        node: N,
        shape: Shape,
    ): Shape {

        if (node != null && model.hasNoChildren(node)) {
            val heightColumn: Column? = model.settings.heightColumn
            if ((heightColumn != null) && (model.isNumericType(heightColumn) || model.isTemporalType(heightColumn))) {

                val min: Double? = model.getNumericMin(heightColumn)
                val max: Double? = model.getNumericMax(heightColumn)
                val rowValue: Any? = model.getValueAt(node, heightColumn)
                // All three values must be present; a non-Number cell value then falls back to
                // 0.0.
                if ((rowValue != null) and (max != null) and (min != null)) {
                    var value = 0.0
                    if (rowValue is Number) {
                        value = rowValue.toDouble()
                    }

                    // Normalizes the value into the column's range: min 10, max 50, value 30 gives
                    // t = 0.5. abs keeps values below min from producing a negative shift.
                    var t = (value - min!!) / (max!! - min!!)
                    t = abs(t)
                    if (shape is Rectangle2D) {
                        // The factor is negative, so the translation moves the shape up and left.
                        // For example, maximumHeight 0.1, zoom 1 and a 400x300 dimension give -30;
                        // with t = 0.5 the offset is -15 on both axes. Only Rectangle2D shapes are
                        // shifted; other shapes come back unchanged.
                        val factor =
                            (-model.settings.maximumHeight) * view.zoomFactor * Math.min(
                                model.settings.dimension!!.width,
                                model.settings.dimension!!.height
                            )

                        val offset = (factor * t).toInt()
                        val affineTransform = RectangularTransform()
                        affineTransform.translate(offset, offset)
                        return affineTransform.transform(shape)
                    }
                }
            }
        }
        return shape
    }

    override fun <N, Row, Column> paintBackground(
        g: TGraphics,
        view: TreeMapView<N, Row, Column>,
        node: N,
        pass: Int,
        passes: Int,
        b: Rectangle,
        shape: Shape,
    ) {
        var b = b
        var shape = shape

        // Drawn only on the last pass, so with two passes the labels land on the raised shapes and
        // are not covered by later leaves.
        if (pass == passes - 1) {
            val model = view.model!!

            // Bounds are recomputed from the shifted shape so that the label follows the leaf's
            // offset.
            shape = getRenderedShape(view, model, node, shape)
            b = computeBounds(shape)

            g.save()
            g.clip(shape)

            val column: Column? = model.settings.backgroundColumn
            // Cells one pixel wide or high get no background label.
            if ((column != null) && (b.width > 1) && (b.height > 1)) {
                val cs = model.settings.getColumnSettings(column)
                val font: Font? = cs.labelingFont
                // The column must have a labeling font; the cell must be wider than 5 pixels and
                // at least as tall as that font's size.
                if ((b.width > 5 && (b.height >= getFontSize(font!!)))) {
                    val renderer = view.labelRenderer!!

                    val elabel: EnhancedLabel = renderer.getTreeMapLabelRendererComponent(
                        view,
                        column,
                        node,
                        Dimension(b.iwidth, b.iheight),
                    )!!

                    val pf = g.sizeLabel(elabel, b.iwidth, b.iheight)
                    // w and h are the content area left after removing the label's insets from the
                    // cell bounds.
                    val w = b.iwidth - elabel.insetRight - elabel.insetLeft
                    val h = b.iheight - elabel.insetTop - elabel.insetBottom

                    val bg = model.settings.getColumnSettings(column).labelingEffectColor
                    var fg = model.settings.getColumnSettings(column).labelingForeground

                    val nodeColor = model.getColor(node)

                    // Contrast adjustment applies only when a foreground is set, no effect color
                    // is used and the node has a color.
                    if ((fg != null) && (bg == null) && (nodeColor != null)) {
                        val contrastEnhancement = model.settings.getColumnSettings(column).labelingContrastEnhancement!!
                        fg = contrastEnhancement.adjustLabelColor(fg, nodeColor)
                    }

                    elabel.font = font
                    elabel.foreground = fg!!
                    elabel.background = bg

                    val preferredSize = pf.preferredSize
                    var scaleMax = 0.0

                    // Without word wrap, the scale is the ratio of available to preferred content
                    // size, and the tighter axis wins. For example, w 200 over 100 gives 2 and h
                    // 50 over 40 gives 1.25, so a 12-point font becomes 15. The result is never
                    // below the base size.
                    if (cs.labelingRendering != EnhancedLabel.Rendering.WordWrap) {
                        val sx = w.toFloat() / (preferredSize.width - elabel.insetRight - elabel.insetLeft).toFloat()
                        val sy = h.toFloat() / (preferredSize.height - elabel.insetTop - elabel.insetBottom).toFloat()
                        val s = min(sx, sy)
                        scaleMax = max(getFontSize(font), 1.0f * s * getFontSize(font))

                    } else {
                        // With word wrap the size comes from fitting the text into the content
                        // rectangle with a 0.9 factor, again floored at the base font size.
                        scaleMax = max(
                            getFontSize(font),
                            g.fitTextInsideRectangle(elabel, pf, font, Rectangle(0, 0, w, h), 0.9, true),
                        )
                    }

                    if ((scaleMax >= getFontSize(font) / 4)) {
                        var f2 = deriveFontSize(font, scaleMax)

                        elabel.font = f2

                        if (cs.labelingRendering != EnhancedLabel.Rendering.WordWrap) {
                            // Non-wrapped labels are refitted to the whole cell bounds, allowed to
                            // grow but not to shrink below scaleMax.
                            f2 = scaleFontToFit(b, font, elabel, pf, scaleMax, false, true)
                            elabel.font = f2
                        }

                        val d = pf.preferredSize

                        val y: Int
                        val labelingVerticalAlignment: Int? =
                            model.settings.getColumnSettings(column).labelingVerticalAlignment
                        // Alignment code 1 puts the label at the top of the cell, 0 centers it and
                        // 3 puts it at the bottom; null or any other code uses y = 0. For a cell
                        // at y 10 that is 100 high with a 20-high label, centered gives 50 and
                        // bottom gives 90.
                        if (labelingVerticalAlignment == null || labelingVerticalAlignment != 1) {
                            if (labelingVerticalAlignment != null && labelingVerticalAlignment == 0) {
                                y = if (b.iheight > d.height) (b.iy + (b.iheight - d.iheight) / 2) else b.iy
                            } else if (labelingVerticalAlignment != null && labelingVerticalAlignment == 3) {
                                y = if (b.iheight > d.iheight) (b.iy + (b.iheight - d.iheight)) else b.iy
                            } else y = 0
                        } else y = b.iy

                        // The label is painted into the rectangle returned for this shape at row y
                        // with the label's height.
                        val enclosedRect = AbstractLabeling.findEnclosedRectangle(shape, y, d.iheight)

                        g.paintLabel(elabel, enclosedRect.ix, enclosedRect.iy, enclosedRect.iwidth, enclosedRect.iheight)
                    }
                }
            }
            // Restores the state saved before clipping; the save and restore both sit inside the
            // last-pass branch, so they always pair up.
            g.restore()
        }
    }

    override fun <N, Row, Column> getNestingBackground(
        node: N,
        model: TreeMapModel<N, Row, Column>,
    ): Color? {
        // The nesting color comes from the settings of the node's group-by column; null leaves the
        // choice to the caller.
        val columnSettings = model.settings.getColumnSettings(model.getGroupByColumn(node))
        return columnSettings.nestingBackground
    }

    private fun computeBounds(shape: Shape): Rectangle {
        var b: Rectangle

        // Rectangular shapes use their bounds, truncated to whole pixels.
        if (shape is Rectangle2D) {
            val r: Rectangle2D = shape.bounds2D
            b = Rectangle(r.x.toInt(), r.y.toInt(), r.width.toInt(), r.height.toInt())
        } else {
            // Centered rectangle scaled down by sqrt(2) to fit inside non-rectangular shapes
            val r: Rectangle2D = shape.bounds2D
            // A 100x100 shape at the origin gives a 70x70 rectangle at (15, 15), centered inside
            // its bounds.
            val wdif = (r.width / Math.sqrt(2.0)).toInt()
            val hdif = (r.height / Math.sqrt(2.0)).toInt()
            val x = (r.x + (r.width - wdif) / 2).toInt()
            val y = (r.y + (r.height - hdif) / 2).toInt()
            b = Rectangle(x, y, wdif, hdif)
        }

        return b
    }

    override fun <N, Row, Column> paintLabel(
        g: TGraphics,
        view: TreeMapView<N, Row, Column>,
        node: N,
        pass: Int,
        passes: Int,
        bounds: Rectangle,
        shape: Shape,
    ) {
        var b2 = bounds
        var shape = shape
        if (pass == passes - 1) {
            val model = view.model!!
            // The node must have a parent; a root node here would throw.
            val parent: N = model.getParent(node)!!


            val parentColumn: Column? = model.getGroupByColumn(parent)

            // The leaf's algorithm is taken from its parent's group-by column, falling back to the
            // default column settings.
            val algorithm: Algorithm? =
                if (parentColumn != null)
                    model.settings.getColumnSettings(parentColumn).algorithm
                else
                    model.settings.defaultColumnSettings.algorithm

            // Leaf labels are drawn when no algorithm is set or the algorithm supports them, and
            // the labeling of the node's own group-by column paints into the shifted shape's
            // bounds.
            if (algorithm == null || algorithm.isRenderingLeafLabelsSupported) {
                shape = getRenderedShape(view, model, node, shape)
                g.save()
                g.clip(shape)
                b2 = computeBounds(shape)

                val labeling = model.settings.getColumnSettings(model.getGroupByColumn(node)).labeling!!
                labeling.paintLeaf(g, shape, b2, node, view)

                g.restore()
            }
        }
    }

    override fun <N, Row, Column> paintParentBorder(
        g: TGraphics,
        node: N,
        bounds: Rectangle,
        shape: Shape,
        model: TreeMapModel<N, Row, Column>,
    ) {
        // Borders are drawn only for non-root parents larger than one pixel that are not hidden by
        // the filter or the search.
        if (bounds.width > 1.0 && bounds.height > 1.0 && !model.isRoot(node) && !model.hasNoChildren(node) && !model.filter.isFiltered(
                node
            ) && !model.search.isFiltered(node)
        ) {
            val thickness = model.settings.getColumnSettings(model.getGroupByColumn(node)).borderThickness.toFloat()

            // A zero thickness or a text shape skips the border.
            if (thickness > 0 && shape !is TextShape) {
                g.save()
                g.setLineWidth(thickness.toDouble())
                val c = model.settings.getColumnSettings(model.getGroupByColumn(node)).borderColor
                g.setStroke(c)

                g.stroke(shape)
                g.restore()
            }
        }
    }

    override fun <N, Row, Column> paintParentHighlight(
        g2: TGraphics,
        view: TreeMapView<N, Row, Column>,
        node: N,
        pass: Int,
        bounds: Rectangle,
        shape: Shape?,
    ) {
        val model = view.model!!
        // Non-root nodes that pass the filter and the search get a 2-pixel outline in the probing
        // color while highlighting is active and the node is selected.
        if (!model.isRoot(node) && !model.filter.isFiltered(node) && !model.search.isFiltered(node)) {
            if (model.highlighting.isActive && model.highlighting.isSelected(node)) {
                g2.save()
                g2.setLineWidth(2.0)
                g2.setStroke(model.settings.probingColor)
                g2.stroke(shape)
                g2.restore()
            }
        }
    }

    companion object {
        protected const val COLOR_SIMILARITY_THRESHOLD = 0.5f

        /**
         * Computes the font size that fills the bounds. For each axis it scales fontSize by the
         * ratio of bounds to preferred content size, takes the smaller result and keeps 90% of it.
         * shrink false forbids going below fontSize and expand false forbids going above it. For
         * example, bounds 200x60, fontSize 10 and preferred content 100x20 give 20 and 30, so the
         * result is 18.
         */
        fun scaleFontToFit(
            bounds: Rectangle,
            font: Font,
            elabel: EnhancedLabel, pf: PreferredSize,
            fontSize: Double,
            shrink: Boolean,
            expand: Boolean,
        ): Font {
            // The ratios below assume a preferred size measured at fontSize, so the label's font
            // is set before that size is read.
            elabel.font = deriveFontSize(font, fontSize)

            val dim = pf.preferredSize
            val preferredWidth = (dim.width - elabel.insetLeft - elabel.insetRight)
            val preferredHeight = (dim.height - elabel.insetTop - elabel.insetBottom)

            val wFactorForFit: Double = bounds.width.toFloat() * fontSize / preferredWidth.toFloat()
            val hFactorForFit: Double = bounds.height.toFloat() * fontSize / preferredHeight.toFloat()

            var factorForFit: Double = Math.min(wFactorForFit, hFactorForFit)

            factorForFit *= 0.9f

            if (!shrink) {
                factorForFit = Math.max(fontSize, factorForFit)
            }
            if (!expand) {
                factorForFit = Math.min(fontSize, factorForFit)
            }

            return deriveFontSize(font, factorForFit)
        }
    }
}
