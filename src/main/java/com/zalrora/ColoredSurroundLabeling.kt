/*
 * Picks label colours for surround labeling with the node's own model colour as the background.
 * The foreground starts as the group-by column's header foreground. When that background exists,
 * the foreground is run through the column's contrast enhancement against it.
 */
package com.zalrora

import java.awt.Color
import org.mkui.labeling.EnhancedLabel.ContrastEnhancement

class ColoredSurroundLabeling : SurroundLabeling() {
    override fun <N, Row, Column> getForegroundColor(node: N, model: TreeMapModel<N, Row, Column>): Color? {
        var color: Color? = model.settings.getColumnSettings(model.getGroupByColumn(node)).headerForeground
        val b = this.getBackgroundColor(node, model)
        if (b != null) {
            val enhancement: ContrastEnhancement? = model.settings.getColumnSettings(model.getGroupByColumn(node)).labelingContrastEnhancement
            // Once a background exists, both the enhancement and the header foreground must be
            // non-null, or the !! throws.
            color = enhancement!!.adjustLabelColor(color!!, b)
        }
        return color
    }

    override fun <N, Row, Column> getEffectColor(node: N, model: TreeMapModel<N, Row, Column>): Color? {
        return model.settings.getColumnSettings(model.getGroupByColumn(node)).headerEffectColor
    }

    override fun <N,Row, Column> getBackgroundColor(node: N, model: TreeMapModel<N, Row, Column>) = model.getColor(node)

    override fun toString(): String {
        return "Surround (Colored)"
    }
}
