// Stand-in for the maker's org.mkui.canvas library: delivers a Swing component's input to canvas listeners.
package org.mkui.canvas

import com.macrofocus.common.timing.Timing
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

/**
 * Listens to the AWT input events of [component] and hands them on, as canvas events, to the
 * listeners added here. A popup trigger also goes to the context menu listeners.
 */
class SwingCanvasHandler(component: JComponent, timing: Timing) {
    private val mouseListeners = CopyOnWriteArrayList<MouseListener>()
    private val mouseMotionListeners = CopyOnWriteArrayList<MouseMotionListener>()
    private val mouseWheelListeners = CopyOnWriteArrayList<MouseWheelListener>()
    private val keyListeners = CopyOnWriteArrayList<KeyListener>()
    private val contextMenuListeners = CopyOnWriteArrayList<ContextMenuListener>()

    init {
        val mouse = object : MouseAdapter() {
            override fun mouseClicked(e: java.awt.event.MouseEvent) = mouseListeners.forEach { it.mouseClicked(e.toEvent()) }

            override fun mousePressed(e: java.awt.event.MouseEvent) {
                component.requestFocusInWindow()
                mouseListeners.forEach { it.mousePressed(e.toEvent()) }
                popup(e)
            }

            override fun mouseReleased(e: java.awt.event.MouseEvent) {
                mouseListeners.forEach { it.mouseReleased(e.toEvent()) }
                popup(e)
            }

            override fun mouseEntered(e: java.awt.event.MouseEvent) = mouseListeners.forEach { it.mouseEntered(e.toEvent()) }

            override fun mouseExited(e: java.awt.event.MouseEvent) = mouseListeners.forEach { it.mouseExited(e.toEvent()) }

            override fun mouseMoved(e: java.awt.event.MouseEvent) = mouseMotionListeners.forEach { it.mouseMoved(e.toEvent()) }

            override fun mouseDragged(e: java.awt.event.MouseEvent) = mouseMotionListeners.forEach { it.mouseDragged(e.toEvent()) }

            override fun mouseWheelMoved(e: java.awt.event.MouseWheelEvent) =
                mouseWheelListeners.forEach { it.mouseWheelMoved(MouseWheelEvent(e.x, e.y, e.wheelRotation)) }

            private fun popup(e: java.awt.event.MouseEvent) {
                if (e.isPopupTrigger) contextMenuListeners.forEach { it.contextMenuRequested(e.toEvent()) }
            }
        }
        component.addMouseListener(mouse)
        component.addMouseMotionListener(mouse)
        component.addMouseWheelListener(mouse)
        component.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: java.awt.event.KeyEvent) = keyListeners.forEach { it.keyPressed(e.toEvent()) }

            override fun keyReleased(e: java.awt.event.KeyEvent) = keyListeners.forEach { it.keyReleased(e.toEvent()) }

            override fun keyTyped(e: java.awt.event.KeyEvent) = keyListeners.forEach { it.keyTyped(e.toEvent()) }
        })
    }

    fun addMouseListener(l: MouseListener) {
        mouseListeners.add(l)
    }

    fun addMouseMotionListener(l: MouseMotionListener) {
        mouseMotionListeners.add(l)
    }

    fun addMouseWheelListener(l: MouseWheelListener) {
        mouseWheelListeners.add(l)
    }

    fun addKeyListener(l: KeyListener) {
        keyListeners.add(l)
    }

    fun addContextMenuListener(l: ContextMenuListener) {
        contextMenuListeners.add(l)
    }

    private fun java.awt.event.MouseEvent.toEvent() = MouseEvent(x, y, button, clickCount)

    private fun java.awt.event.KeyEvent.toEvent() = KeyEvent(keyCode, keyChar)
}
