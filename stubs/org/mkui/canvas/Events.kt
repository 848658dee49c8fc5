// Stand-in for the maker's org.mkui.canvas library: input events and their listeners.
package org.mkui.canvas

/**
 * A mouse event at ([x], [y]) in component coordinates; [button] as in java.awt.event.MouseEvent.
 */
class MouseEvent(val x: Int, val y: Int, val button: Int = 0, val clickCount: Int = 0)

/**
 * A turn of the mouse wheel at ([x], [y]) by [wheelRotation] notches (negative: away from the user).
 */
class MouseWheelEvent(val x: Int, val y: Int, val wheelRotation: Int)

/**
 * A key event; [keyCode] as in java.awt.event.KeyEvent.
 */
class KeyEvent(val keyCode: Int, val keyChar: Char)

interface MouseListener {
    fun mouseClicked(e: MouseEvent) {}

    fun mousePressed(e: MouseEvent) {}

    fun mouseReleased(e: MouseEvent) {}

    fun mouseEntered(e: MouseEvent) {}

    fun mouseExited(e: MouseEvent) {}
}

interface MouseMotionListener {
    fun mouseMoved(e: MouseEvent) {}

    fun mouseDragged(e: MouseEvent) {}
}

fun interface MouseWheelListener {
    fun mouseWheelMoved(e: MouseWheelEvent)
}

interface KeyListener {
    fun keyPressed(e: KeyEvent) {}

    fun keyReleased(e: KeyEvent) {}

    fun keyTyped(e: KeyEvent) {}
}

/**
 * Told when the user asks for a context menu (the platform's popup trigger) at the event's point.
 */
fun interface ContextMenuListener {
    fun contextMenuRequested(e: MouseEvent)
}

/**
 * Told when a canvas gets a new size.
 */
interface CanvasListener {
    fun sizeChange(width: Int, height: Int)
}

/**
 * Something a [CPCanvas] draws, in the order the layers were added.
 */
fun interface CanvasLayer {
    fun draw(canvas: CPCanvas, g: java.awt.Graphics2D)
}
