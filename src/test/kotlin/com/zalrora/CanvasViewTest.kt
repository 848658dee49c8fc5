package com.zalrora

import com.macrofocus.common.geom.Dimension
import java.awt.Color
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CanvasViewTest {
    private fun view(width: Int, height: Int, model: DefaultTreeMapModel<Int, String>) =
        DefaultTreeMapView<AbstractTreeMapNode<Int, String>, Int, String>().apply {
            component.setSize(width, height)
            this.model = model
            model.waitUntilReady()
        }

    /** Waits up to 5 s for [done]. */
    private fun eventually(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        return done()
    }

    /** Lets pending timer ticks run on the event thread. */
    private fun settle() {
        Thread.sleep(300)
        SwingUtilities.invokeAndWait {}
    }

    /** A canvas view given a model and a size lays it out at that size and draws it into the canvas image. */
    @Test
    fun drawsTheModelIntoTheCanvasImage() {
        val model = sampleModel()
        val view = view(300, 200, model)
        assertEquals(Dimension(300, 200), model.settings.dimension)
        val leaves = model.preorderEnumeration(model.currentRoot!!).filter { model.hasNoChildren(it) }
        assertEquals(8, leaves.size)
        fun painted(): Boolean {
            val image = view.component.image ?: return false
            if (image.width != 300 || image.height != 200) return false
            return leaves.all { leaf ->
                val b = view.getRenderedShape(leaf)!!.bounds2D
                b.x + b.width <= 300.5 && b.y + b.height <= 200.5 &&
                    Color(image.getRGB(b.x.toInt() + 3, b.y.toInt() + 3)) == model.getColor(leaf)
            }
        }
        assertTrue(eventually(::painted), "leaves not drawn in their colours at the canvas size")
    }

    /** Repaints within the 40 ms delay of the view's timer come down to one redraw. */
    @Test
    fun burstOfRepaintsRedrawsOnce() {
        val view = view(300, 200, sampleModel())
        val redraws = AtomicInteger()
        view.component.addLayer { _, _ -> redraws.incrementAndGet() }
        settle()
        redraws.set(0)
        repeat(20) { view.repaint() }
        assertTrue(eventually { redraws.get() > 0 }, "no redraw")
        settle()
        assertEquals(1, redraws.get())
    }

    /** A resize becomes the model's dimension and relays out, unless the dimension is fixed. */
    @Test
    fun resizeRelaysOutUnlessDimensionFixed() {
        val model = sampleModel()
        val view = view(300, 200, model)
        view.component.setSize(200, 100)
        model.waitUntilReady()
        assertEquals(200.0, model.getShape(model.currentRoot!!)!!.bounds2D.width, 1e-9)
        assertEquals(100.0, model.getShape(model.currentRoot!!)!!.bounds2D.height, 1e-9)
        model.settings.dimensionFixed = true
        view.component.setSize(500, 400)
        model.waitUntilReady()
        assertEquals(Dimension(200, 100), model.settings.dimension)
        assertTrue(eventually { view.component.image?.width == 500 }, "canvas image not redrawn at the new size")
    }
}
