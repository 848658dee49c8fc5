package com.zalrora.crossplatform

import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.geom.PreferredSize
import org.mkui.labeling.EnhancedJLabelRenderer

/**
 * The preferred size of the label last given to the renderer, measured anew on each read, so it
 * follows changes of that label's font.
 */
open class SwingPreferredSize(private val component: EnhancedJLabelRenderer) : PreferredSize {
    override val preferredSize: Dimension
        get() {
            val d = component.preferredSize
            return Dimension(d.width, d.height)
        }

    override val preferredHeight: Double
        get() = component.preferredSize.height.toDouble()
}
