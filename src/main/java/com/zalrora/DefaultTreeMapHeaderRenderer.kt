package com.zalrora

import com.macrofocus.common.geom.Dimension
import java.awt.Font
import javax.swing.SwingConstants
import org.mkui.labeling.EnhancedLabel

/**
 * Shows the node's label name, in [font] or else in the header font of the node's column, with the
 * column's header rendering, effect and alignment, to fit the given dimension.
 */
class DefaultTreeMapHeaderRenderer<N, Row, Column> : TreeMapHeaderRenderer<N, Row, Column> {
    var font: Font? = null

    private val label = EnhancedLabel()

    override fun getTreeMapHeaderRendererComponent(model: TreeMapModel<N, Row, Column>, node: N, dimension: Dimension): EnhancedLabel {
        label.text = model.getLabelName(node)
        val cs = model.settings.getColumnSettings(model.getGroupByColumn(node))
        label.font = font ?: cs.headerFont
        label.desiredWidth = dimension.iwidth
        label.desiredHeight = dimension.iheight
        label.rendering = cs.headerRendering ?: EnhancedLabel.Rendering.Plain
        label.effect = cs.headerEffect ?: EnhancedLabel.Effect.None
        label.horizontalAlignment = cs.headerHorizontalAlignment ?: SwingConstants.CENTER
        return label
    }
}
