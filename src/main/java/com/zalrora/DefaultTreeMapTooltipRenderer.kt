package com.zalrora

import com.macrofocus.common.geom.Dimension
import javax.swing.SwingConstants
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel

/**
 * Shows the node's value in a column, formatted by the column's format, left-aligned in the
 * column's tooltip font and rendering, to fit the given dimension.
 */
class DefaultTreeMapTooltipRenderer<N, Row, Column> : TreeMapTooltipRenderer<N, Row, Column> {
    private val label = EnhancedLabel()

    init {
        label.setInsets(DEFAULT_BORDER.top, DEFAULT_BORDER.left, DEFAULT_BORDER.bottom, DEFAULT_BORDER.right)
        label.horizontalAlignment = SwingConstants.LEFT
    }

    override fun getTooltipRendererComponent(view: TreeMapView<N, Row, Column>, column: Column, node: N, dimension: Dimension): EnhancedLabel? {
        val model = view.model ?: return null
        val cs = model.settings.getColumnSettings(column)
        label.text = DefaultTreeMapLabelRenderer.formatValue(cs.format, model.getValueAt(node, column))
        label.font = cs.tooltipFont
        label.desiredWidth = dimension.iwidth
        label.desiredHeight = dimension.iheight
        label.rendering = cs.tooltipRendering ?: EnhancedLabel.Rendering.Plain
        return label
    }

    companion object {
        /** The insets of a tooltip row. */
        val DEFAULT_BORDER: Insets = Insets(1, 2, 1, 2)
    }
}
