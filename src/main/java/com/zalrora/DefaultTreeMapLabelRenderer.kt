package com.zalrora

import com.macrofocus.common.geom.Dimension
import javax.swing.SwingConstants
import org.mkui.labeling.EnhancedLabel

/**
 * Shows the node's value in a column, formatted by the column's format, with the column's labeling
 * font, rendering, effect and alignment, to fit the given dimension.
 */
class DefaultTreeMapLabelRenderer<N, Row, Column> : TreeMapLabelRenderer<N, Row, Column> {
    private val label = EnhancedLabel()

    override fun getTreeMapLabelRendererComponent(view: TreeMapView<N, Row, Column>, column: Column, node: N, dimension: Dimension): EnhancedLabel? {
        val model = view.model ?: return null
        val cs = model.settings.getColumnSettings(column)
        label.text = formatValue(cs.format, model.getValueAt(node, column))
        label.font = cs.labelingFont
        label.desiredWidth = dimension.iwidth
        label.desiredHeight = dimension.iheight
        label.rendering = cs.labelingRendering ?: EnhancedLabel.Rendering.Plain
        label.effect = cs.labelingEffect ?: EnhancedLabel.Effect.None
        label.horizontalAlignment = cs.labelingHorizontalAlignment ?: SwingConstants.CENTER
        return label
    }

    companion object {
        /** The value as text: through the format if there is one, else its string. */
        fun formatValue(format: com.macrofocus.common.format.CPFormat<Any?>?, value: Any?): String? {
            return if (format != null) format.formatHtml(value, false) else value?.toString()
        }
    }
}
