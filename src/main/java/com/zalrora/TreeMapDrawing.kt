package com.zalrora

import com.zalrora.crossplatform.SwingTGraphics
import com.zalrora.crossplatform.TreeMapCanvas
import java.awt.Graphics2D
import java.awt.RenderingHints
import org.mkui.canvas.CPCanvas
import org.mkui.canvas.CanvasLayer

/**
 * The canvas layer that paints the view of its [TreeMapCanvas], through the same paint path as the
 * Swing view.
 */
class TreeMapDrawing : CanvasLayer {
    override fun draw(canvas: CPCanvas, g: Graphics2D) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        (canvas as TreeMapCanvas<*, *, *>).view.paint(SwingTGraphics(g))
    }
}
