// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.labeling

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.font.TextLayout
import java.awt.geom.AffineTransform
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A [JLabel] that can draw an [effect] behind its text, in its background colour at [effectOpacity].
 */
open class EnhancedJLabel : JLabel() {
    var effect: EnhancedLabel.Effect? = null
    var effectOpacity: Float = 1f

    override fun paintComponent(g: Graphics) {
        val t = text
        if (effect == EnhancedLabel.Effect.Outline && !t.isNullOrEmpty()) {
            val fm = getFontMetrics(font)
            val i = insets
            val viewR = Rectangle(i.left, i.top, width - i.left - i.right, height - i.top - i.bottom)
            val textR = Rectangle()
            SwingUtilities.layoutCompoundLabel(this, fm, t, null, verticalAlignment, horizontalAlignment,
                verticalTextPosition, horizontalTextPosition, viewR, Rectangle(), textR, 0)
            paintOutline(g as Graphics2D, t, font, textR.x.toDouble(), (textR.y + fm.ascent).toDouble(), background, effectOpacity)
        }
        super.paintComponent(g)
    }
}

/**
 * Strokes the glyph outlines of [text] (baseline origin at [x], [baseline]) in [color] at [opacity],
 * so that the text drawn over it stands out.
 */
internal fun paintOutline(g: Graphics2D, text: String, font: Font, x: Double, baseline: Double, color: Color, opacity: Float) {
    val g2 = g.create() as Graphics2D
    try {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.color = Color(color.red, color.green, color.blue, (color.alpha * opacity).roundToInt().coerceIn(0, 255))
        g2.stroke = BasicStroke(max(2f, font.size2D / 8), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
        g2.draw(TextLayout(text, font, g2.fontRenderContext).getOutline(AffineTransform.getTranslateInstance(x, baseline)))
    } finally {
        g2.dispose()
    }
}
