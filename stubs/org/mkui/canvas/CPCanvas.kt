// Stand-in for the maker's org.mkui.canvas library: a drawing surface, here an image of its size.
package org.mkui.canvas

import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.util.concurrent.CopyOnWriteArrayList
import org.mkui.component.CPComponent

/**
 * A canvas that draws its layers into [image], an image of its size, so it can be run and looked
 * at without a screen. It keeps the input listeners for whoever delivers input to it.
 */
open class CPCanvas : CPComponent {
    var width: Double = 0.0
        private set
    var height: Double = 0.0
        private set

    /**
     * The last drawing of the layers; null until the canvas is drawn at a size of at least 1 by 1.
     */
    @Volatile
    var image: BufferedImage? = null
        private set

    private val layers = CopyOnWriteArrayList<CanvasLayer>()
    private val canvasListeners = CopyOnWriteArrayList<CanvasListener>()
    val mouseListeners = CopyOnWriteArrayList<MouseListener>()
    val mouseMotionListeners = CopyOnWriteArrayList<MouseMotionListener>()
    val mouseWheelListeners = CopyOnWriteArrayList<MouseWheelListener>()
    val keyListeners = CopyOnWriteArrayList<KeyListener>()
    val contextMenuListeners = CopyOnWriteArrayList<ContextMenuListener>()

    override val nativeComponent: Any?
        get() = image

    /**
     * Resizes the canvas and, when the size changed, tells the canvas listeners.
     */
    fun setSize(width: Int, height: Int) {
        if (width.toDouble() == this.width && height.toDouble() == this.height) return
        this.width = width.toDouble()
        this.height = height.toDouble()
        for (listener in canvasListeners) listener.sizeChange(width, height)
    }

    /**
     * Draws every layer into a fresh image of the canvas size, which then becomes [image].
     */
    @Synchronized
    fun redraw() {
        if (width < 1 || height < 1) {
            image = null
            return
        }
        val drawing = BufferedImage(width.toInt(), height.toInt(), BufferedImage.TYPE_INT_ARGB)
        val g: Graphics2D = drawing.createGraphics()
        try {
            for (layer in layers) layer.draw(this, g)
        } finally {
            g.dispose()
        }
        image = drawing
    }

    fun addLayer(layer: CanvasLayer) {
        layers.add(layer)
    }

    fun addCanvasListener(listener: CanvasListener) {
        canvasListeners.add(listener)
    }

    fun addMouseListener(listener: MouseListener) {
        mouseListeners.add(listener)
    }

    fun addMouseMotionListener(listener: MouseMotionListener) {
        mouseMotionListeners.add(listener)
    }

    fun addMouseWheelListener(listener: MouseWheelListener) {
        mouseWheelListeners.add(listener)
    }

    fun addKeyListener(listener: KeyListener) {
        keyListeners.add(listener)
    }

    fun addContextMenuListener(listener: ContextMenuListener) {
        contextMenuListeners.add(listener)
    }
}
