// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.labeling

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.SwingConstants

/**
 * Paints and measures the [EnhancedLabel] last given to [setData]. The label is read anew on each
 * measure and paint, so later changes to it (for example of its font) are seen.
 */
class EnhancedJLabelRenderer : JComponent() {
    private var label: EnhancedLabel? = null

    fun setData(l: EnhancedLabel) {
        label = l
    }

    /**
     * Text width and height plus insets. A word-wrapped label is broken to its desiredWidth when
     * that is positive.
     */
    override fun getPreferredSize(): Dimension {
        val l = label ?: return Dimension(0, 0)
        val fm = getFontMetrics(l.font ?: DEFAULT_FONT)
        val lines = lines(l, fm, l.desiredWidth)
        return Dimension(
            lines.maxOf { fm.stringWidth(it) } + l.insetLeft + l.insetRight,
            lines.size * fm.height + l.insetTop + l.insetBottom
        )
    }

    override fun paintComponent(g: Graphics) {
        val l = label ?: return
        // The background is the effect colour (see [EnhancedLabel.background]): no box is filled.
        val g2 = g as Graphics2D
        val font = l.font ?: DEFAULT_FONT
        g2.font = font
        val fm = g2.getFontMetrics(font)
        val w = width - l.insetLeft - l.insetRight
        val h = height - l.insetTop - l.insetBottom
        val lines = lines(l, fm, w)
        val textHeight = lines.size * fm.height
        var y = l.insetTop + fm.ascent + (h - textHeight) / 2
        for (line in lines) {
            val lw = fm.stringWidth(line)
            val x = l.insetLeft + when (l.horizontalAlignment) {
                SwingConstants.LEFT, SwingConstants.LEADING -> 0
                SwingConstants.RIGHT, SwingConstants.TRAILING -> w - lw
                else -> (w - lw) / 2
            }
            if (l.effect == EnhancedLabel.Effect.Outline && line.isNotEmpty()) {
                paintOutline(g2, line, font, x.toDouble(), y.toDouble(), l.background ?: Color.WHITE, 1f)
            }
            g2.color = l.foreground ?: Color.BLACK
            g2.drawString(line, x, y)
            y += fm.height
        }
    }

    /**
     * One line, or under WordWrap with a positive [width] the words packed into lines no wider
     * than [width] (a single long word keeps its own line).
     */
    private fun lines(l: EnhancedLabel, fm: FontMetrics, width: Int): List<String> {
        val text = l.text ?: ""
        if (l.rendering != EnhancedLabel.Rendering.WordWrap || width <= 0) {
            return listOf(text)
        }
        val lines = ArrayList<String>()
        var line = ""
        for (word in text.split(' ')) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (line.isNotEmpty() && fm.stringWidth(candidate) > width) {
                lines += line
                line = word
            } else {
                line = candidate
            }
        }
        lines += line
        return lines
    }

    private companion object {
        val DEFAULT_FONT = Font(Font.DIALOG, Font.PLAIN, 12)
    }
}
