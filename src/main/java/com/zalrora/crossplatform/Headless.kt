package com.zalrora.crossplatform

import com.macrofocus.common.geom.PreferredSize
import java.awt.Font
import java.awt.Graphics2D
import java.awt.font.FontRenderContext
import org.mkui.geom.Rectangle2D
import org.mkui.graphics.IHeadless
import org.mkui.labeling.EnhancedJLabelRenderer
import org.mkui.labeling.EnhancedLabel

/**
 * Measures labels and text when no screen may be at hand, e.g. while the model lays out headers.
 */
class Headless : IHeadless {
    /**
     * Measures through g when given, else off-screen with a label renderer of its own. Like
     * [TGraphics.sizeLabel], the result follows later changes of the label's font.
     */
    fun sizeLabel(label: EnhancedLabel, g: TGraphics?, width: Int, height: Int): PreferredSize {
        if (g != null) {
            return g.sizeLabel(label, width, height)
        }
        val component = EnhancedJLabelRenderer()
        component.setData(label)
        return SwingPreferredSize(component)
    }

    /**
     * The logical bounds of the text relative to its baseline origin, measured with g's font
     * render context when g is a Graphics2D, else with an antialiased, fractional one.
     */
    override fun getStringBounds(g: Any?, font: Font, text: String): Rectangle2D {
        val frc = (g as? Graphics2D)?.fontRenderContext ?: FontRenderContext(null, true, true)
        val b = font.getStringBounds(text, frc)
        return Rectangle2D.Double(b.x, b.y, b.width, b.height)
    }
}
