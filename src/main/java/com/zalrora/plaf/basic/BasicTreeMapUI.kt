package com.zalrora.plaf.basic

import com.zalrora.SwingTreeMapView
import com.zalrora.crossplatform.SwingTGraphics
import com.zalrora.plaf.TreeMapUI
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.LookAndFeel

/**
 * Paints the view of a [SwingTreeMapView] component with the view's rendering hints.
 */
class BasicTreeMapUI : TreeMapUI() {
    /** Gives the component the panel colours and font of the look and feel. */
    override fun installUI(c: JComponent) {
        LookAndFeel.installColorsAndFont(c, "Panel.background", "Panel.foreground", "Panel.font")
    }

    override fun paint(g: Graphics, c: JComponent) {
        val view = (c as SwingTreeMapView<*, *, *>.NativeComponent).treeMapView
        val g2 = g as Graphics2D
        g2.addRenderingHints(view.renderingHints)
        view.paint(SwingTGraphics(g2))
    }
}
