/*
 * Tests the tooltip of the Swing treemap view over the sample model, with City and Sales as the
 * starting tooltip columns. Mouse events go straight to the view's native component, and the tests
 * then read which leaf the tooltip probes, the image drawn for a leaf and where that image is
 * placed. JUnit makes a fresh instance for each test, so column or height settings changed in one
 * test don't reach the others.
 */
package com.zalrora

import java.awt.event.MouseEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ToolTipTest {
    private val model = sampleModel().apply { settings.setToolTipColumns(listOf("City", "Sales")) }
    private val view = swingViewOf(model)
    private val tokyo = model.getNode(4)

    /**
     * Delivered through dispatchEvent, so the tooltip's probed node can be read right after the
     * call.
     */
    private fun mouse(id: Int, x: Int, y: Int) =
        view.nativeComponent.dispatchEvent(MouseEvent(view.nativeComponent, id, 0L, 0, x, y, 0, false))

    @Test
    fun movingTheMouseOverALeafProbesItAndLeavingClearsIt() {
        val r = view.screenRect(tokyo)
        mouse(MouseEvent.MOUSE_MOVED, r.x + r.width / 2, r.y + r.height / 2)
        assertEquals(tokyo, view.toolTip!!.node)
        val seville = view.screenRect(model.getNode(3))
        // A point 3 pixels inside the bottom-left corner, so probing must work away from the
        // centre too.
        mouse(MouseEvent.MOUSE_MOVED, seville.x + 3, seville.y + seville.height - 3)
        assertEquals(model.getNode(3), view.toolTip!!.node)
        mouse(MouseEvent.MOUSE_EXITED, -1, -1)
        assertNull(view.toolTip!!.node)
    }

    @Test
    fun withAHeightColumnTheRaisedLeafPaintedOnTopIsProbed() {
        model.settings.heightColumn = "Height"
        model.waitUntilReady()
        val paris = view.getRenderedShape(model.getNode(0))!!.bounds2D
        val osaka = view.getRenderedShape(model.getNode(5))!!.bounds2D
        // Paris (height 3) overlaps the right edge of Osaka (2.5) and is painted after it, though it comes first in preorder.
        assertTrue(paris.x < osaka.maxX - 1, "overlap")
        // Halfway between Paris's left edge and Osaka's right edge, at Paris's mid height: a point
        // both leaves cover.
        mouse(MouseEvent.MOUSE_MOVED, (paris.x.toInt() + osaka.maxX.toInt()) / 2, (paris.y + paris.maxY).toInt() / 2)
        assertEquals(model.getNode(0), view.toolTip!!.node)
    }

    @Test
    fun toolTipImageShowsOneRowOfTextPerColumnAndLeavesTheProbedNode() {
        view.toolTip!!.node = model.getNode(0)
        val image = view.getToolTipImage(tokyo)!!.nativeImage
        // Rows holding a pixel with alpha above 128 count as drawn text.
        val text = (0 until image.height).filter { y -> (0 until image.width).any { x -> (image.getRGB(x, y) ushr 24) > 128 } }
        assertTrue(text.size > 8, "text drawn")
        // Drawing the image for another leaf must leave the probed node as it was.
        assertEquals(model.getNode(0), view.toolTip!!.node)
        model.settings.setToolTipColumns(listOf("City"))
        val one = view.getToolTipImage(tokyo)!!.nativeImage
        // One column gives a shorter image, yet more than a third of the two-column one.
        assertTrue(one.height < image.height && one.height > image.height / 3, "rows stack")
        model.settings.setToolTipColumns(null)
        assertNull(view.getToolTipImage(tokyo))
        assertEquals(model.getNode(0), view.toolTip!!.node)
    }

    @Test
    fun toolTipSitsRightBelowTheLeafCentreAndFlipsToStayInsideTheView() {
        model.settings.setToolTipColumns(listOf("Region", "Country", "City", "Sales", "Growth", "Height"))
        val size = view.toolTip!!.let { it.node = tokyo; it.getPreferredSize(null)!! }
        fun centre(leaf: ViewNode) = view.getRenderedShape(leaf)!!.bounds2D.let { listOf(it.centerX.toInt(), it.centerY.toInt()) }
        val (x, y) = centre(tokyo)
        val p = view.getToolTipPreferredLocation(tokyo)!!
        // The tooltip sits 20 pixels right of and 7 below the leaf's centre.
        assertEquals(listOf(x + 20, y + 7), listOf(p.ix, p.iy))
        val seville = model.getNode(3)
        val (sx, sy) = centre(seville)
        assertTrue(sy + 7 + size.iheight > 300, "would pass the bottom")
        val q = view.getToolTipPreferredLocation(seville)!!
        // Flipped, its right edge sits 20 left of the centre, and it is pulled up to end 7 above
        // the 300-pixel bottom.
        assertEquals(listOf(sx - 20 - size.iwidth, 300 - size.iheight - 7), listOf(q.ix, q.iy), "flipped left, kept inside")
    }
}
