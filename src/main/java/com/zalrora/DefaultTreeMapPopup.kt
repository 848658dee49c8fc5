/*
 * Shows the view's tooltip in a Swing Popup that holds one transparent panel, whose paintComponent
 * draws the tooltip's background and then its text through a SwingTGraphics wrapper. showPopup
 * sizes the tooltip and panel to the tooltip's preferred size. It then converts the point to
 * screen coordinates, hides any earlier popup, shows a new one and records the anchor. hidePopup
 * hides and forgets the popup, and repaint only repaints the panel.
 */
package com.zalrora

import com.zalrora.crossplatform.SwingTGraphics
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JPanel
import javax.swing.Popup
import javax.swing.PopupFactory
import javax.swing.SwingUtilities
import org.mkui.component.CPComponent
import org.mkui.geom.Point

/**
 * A Swing popup that paints the view's tooltip.
 */
class DefaultTreeMapPopup(private val view: TreeMapView<*, *, *>) : TreeMapPopup {
    private val panel = object : JPanel() {
        override fun paintComponent(g: Graphics) {
            val toolTip = view.toolTip ?: return
            val tg = SwingTGraphics(g as Graphics2D)
            toolTip.paintBackground(tg)
            toolTip.paintText(tg)
        }
    }

    private var popup: Popup? = null

    override var anchor: Point? = null
        private set

    init {
        panel.isOpaque = false
    }

    override fun repaint() {
        panel.repaint()
    }

    /**
     * Shows the popup at the point of the component, sized to the tooltip. Does nothing while the
     * component is not on the screen.
     */
    override fun showPopup(x: Int, y: Int, component: CPComponent) {
        // Returns quietly when the component has no AWT peer, or while that peer is not showing.
        val owner = component.nativeComponent as? Component ?: return
        if (!owner.isShowing) return
        val toolTip = view.toolTip ?: return
        val size = toolTip.getPreferredSize(null) ?: return
        toolTip.size = size
        panel.preferredSize = java.awt.Dimension(size.iwidth, size.iheight)
        val p = java.awt.Point(x, y)
        SwingUtilities.convertPointToScreen(p, owner)
        popup?.hide()
        popup = PopupFactory.getSharedInstance().getPopup(owner, panel, p.x, p.y)
        popup!!.show()
        // The anchor keeps the point in the component's coordinates, not the converted screen
        // point.
        anchor = Point(x, y)
    }

    override fun hidePopup() {
        popup?.hide()
        popup = null
    }
}
