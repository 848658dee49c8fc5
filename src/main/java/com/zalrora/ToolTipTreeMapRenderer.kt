/*
 * Draws a tooltip for a treemap node as a vertical stack of lines, one per configured tooltip
 * column, each optionally prefixed by the column name. drawToolTip makes two passes over the same
 * columns: the first sizes each value label to total the height, and the second lays the labels
 * out top to bottom within a box of that height. It paints them only when asked to and when a
 * graphics context is given, so it can also just measure. The single labelRenderer is reconfigured
 * for every column's name prefix, so calls must not overlap.
 */
package com.zalrora

import com.macrofocus.common.command.Future
import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.TGraphics
import java.awt.Font
import org.mkui.font.Weight
import org.mkui.font.deriveFontWeight
import org.mkui.geom.Rectangle
import org.mkui.labeling.EnhancedLabel

class ToolTipTreeMapRenderer<N, Row, Column> {
    /**
     * Reused for every column's "Name: " prefix; its font, colors and text are overwritten before
     * each measure or paint.
     */
    val labelRenderer = EnhancedLabel()

    init {
        // Applies the default tooltip border's insets as the prefix label's padding, once, at
        // construction.
        labelRenderer.setInsets(
            DefaultTreeMapTooltipRenderer.DEFAULT_BORDER.top,
            DefaultTreeMapTooltipRenderer.DEFAULT_BORDER.left,
            DefaultTreeMapTooltipRenderer.DEFAULT_BORDER.bottom,
            DefaultTreeMapTooltipRenderer.DEFAULT_BORDER.right
        )
    }

    /**
     * Draws the tooltip for node with its top-left corner at (0,0). It returns without drawing
     * when node is null or the view has no rendered shape for the current root.
     */
    fun paint(
        g: TGraphics,
        view: TreeMapView<N, Row, Column>,
        node: N?,
        width: Int,
        leftShift: Int,
        topShift: Int,
        progress: Future<*>?
    ) {
        // The model must be set: a null model throws here, even before the null-node check.
        val model = view.model!!

        if (node == null) {
            return
        }

        val currentRoot = model.currentRoot!!
        val shape = view.getRenderedShape(currentRoot) ?: return

        drawToolTip(g, view, model, node, width, leftShift, topShift, true)
    }

    /**
     * Returns bounds at (0,0) with the given width and a height equal to the summed preferred
     * heights of the value labels. It returns null when no tooltip columns are configured or that
     * height is zero. With paint false or g null, nothing is drawn and the call only measures.
     */
    fun drawToolTip(
        g: TGraphics?,
        view: TreeMapView<N, Row, Column>,
        model: TreeMapModel<N, Row, Column>,
        node: N,
        width: Int,
        leftShift: Int,
        topShift: Int,
        paint: Boolean
    ): Rectangle? {
        val toolTipColumns = model.settings.getToolTipColumns()
        if (toolTipColumns != null && toolTipColumns.size >= 0) {
            var height = 0
            for (column in toolTipColumns) {
                if (column != null) {
                    // Each value label is requested at the given width with a height cap of 1000.
                    val valueLabel = view.tooltipRenderer!!.getTooltipRendererComponent(
                        view,
                        column,
                        node,
                        Dimension(width, 1000)
                    )
                    if (valueLabel != null) {
                        val font: Font = model.settings.getColumnSettings(column).tooltipFont!!
                        // Values use the bold variant of the column's tooltip font, while the name
                        // prefix keeps the plain font.
                        valueLabel.font = font.deriveFontWeight(Weight.BOLD)
                        valueLabel.foreground = model.settings.getColumnSettings(column).tooltipForeground!!
                        valueLabel.background = null

                        // Example: a width of 200 leaves 197 pixels after the 2-pixel left margin
                        // and the 1-pixel right margin.
                        val valueWidth = width - leftMargin - rightMargin
                        // In this sizing pass the prefix takes width only when it is shown and the
                        // column renders word-wrapped; otherwise the value is measured against the
                        // full width.
                        val labelSize = if (model.settings.getColumnSettings(column).showLabel!! &&
                            model.settings.getColumnSettings(column)
                                .tooltipRendering === EnhancedLabel.Rendering.WordWrap
                        ) {
                            labelRenderer.font = font
                            labelRenderer.foreground = model.settings.getColumnSettings(column).tooltipForeground!!
                            labelRenderer.background = null
                            labelRenderer.text = model.getColumnName(column) + ": "

                            view.headless.sizeLabel(labelRenderer, g, valueWidth, 1000).preferredSize
                        } else {
                            Dimension(0, 0)
                        }
                        // Only the value's height adds to the total, so a prefix taller than its
                        // value does not grow the box.
                        val pf = view.headless.sizeLabel(valueLabel, g, valueWidth - labelSize.iwidth, 1000)
                        height += pf.preferredHeight.toInt()
                    }
                }
            }
            var bounds = Rectangle(0, 0, width, height)

            // With nothing measurable the caller gets null rather than an empty box.
            if (height <= 0) {
                return null
            }

            var top = bounds.iy
            for (column in toolTipColumns) {
                if (column == null) {
                    continue
                }
                val valueLabel = view.tooltipRenderer!!.getTooltipRendererComponent(
                    view,
                    column,
                    node,
                    Dimension(width, 1000)
                ) ?: continue

                val font: Font = model.settings.getColumnSettings(column).tooltipFont!!
                valueLabel.font = font.deriveFontWeight(Weight.BOLD)
                valueLabel.foreground = model.settings.getColumnSettings(column).tooltipForeground!!
                valueLabel.background = null

                var valueWidth = bounds.iwidth - leftMargin - rightMargin
                // In the drawing pass the prefix width is subtracted whenever showLabel is set,
                // whatever the rendering mode.
                val labelSize = if (model.settings.getColumnSettings(column).showLabel!!) {
                    labelRenderer.font = font
                    labelRenderer.foreground = model.settings.getColumnSettings(column).tooltipForeground!!
                    labelRenderer.background = null
                    labelRenderer.text = model.getColumnName(column) + ": "

                    view.headless.sizeLabel(labelRenderer, g, valueWidth, 1000).preferredSize
                } else {
                    Dimension(0, 0)
                }


                val pf = view.headless.sizeLabel(valueLabel, g, valueWidth - labelSize.iwidth, 1000)
                val valueSize = pf.preferredSize

                // Stops at the first line that would overflow the measured height, dropping it and
                // every later line. Example: with a height of 40 and lines of 15, 15 and 15, the
                // third line ends at 45 and is dropped.
                if (!(top + valueSize.height <= bounds.y + bounds.height)) {
                    break
                }

                // Each line starts 2 pixels in from the left; a shown prefix is painted there and
                // the value is shifted right by the prefix width.
                var x = bounds.ix + leftMargin
                if (model.settings.getColumnSettings(column).showLabel!!) {
                    val rect = Rectangle(x, top, labelSize.iwidth, labelSize.iheight)
                    if (paint && g != null) {
                        g.paintLabel(labelRenderer, rect.ix, rect.iy, rect.iwidth, rect.iheight)
                    }

                    if (model.isNumericType(column)) {
                        x += labelSize.iwidth
                        valueWidth -= labelSize.iwidth
                    } else {
                        x += labelSize.iwidth
                        valueWidth -= labelSize.iwidth
                    }
                }

                // The value box spans the width left after the margins and the prefix, at the
                // value's own preferred height.
                val rect = Rectangle(x, top, valueWidth, valueSize.iheight)
                if (paint && g != null) {
                    g.paintLabel(valueLabel, rect.ix, rect.iy, rect.iwidth, rect.iheight)
                }

                // Lines stack directly under each other with no gap.
                top += valueSize.iheight
            }

            return bounds
        } else {
            return null
        }
    }

    companion object {
        /**
         * Horizontal padding is asymmetric, 2 pixels on the left and 1 on the right, and is used
         * in both passes.
         */
        private const val leftMargin = 2
        private const val rightMargin = 1
    }
}
