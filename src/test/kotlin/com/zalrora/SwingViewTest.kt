/*
 * Shared helpers for the pixel tests, and tests of the Swing view. swingViewOf builds a 400x300
 * view over a model, exported gives its rendered image, screenRect gives a node's painted
 * rectangle, and pixelsUnlike gives the pixels that stand out from a colour. The tests cover leaf
 * colours in the export, a frame with no rows, the height column's raised second pass, cushion
 * shading, the watermark label, change events and repaints, filtered and searched leaves,
 * highlight outlines, and fixed dimensions.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import java.awt.Color
import java.awt.Container
import java.awt.Point
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.beans.PropertyChangeEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.RepaintManager
import javax.swing.SwingUtilities
import kotlin.math.abs
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.mkui.geom.Shape
import org.molap.dataframe.DefaultDataFrame

internal typealias ViewNode = AbstractTreeMapNode<Int, String>

/** A 400x300 Swing view over [model], its resize handled. */
internal fun swingViewOf(model: DefaultTreeMapModel<Int, String>): SwingTreeMapView<ViewNode, Int, String> {
    val view = SwingTreeMapView<ViewNode, Int, String>()
    view.model = model
    // The size is set before the waits. invokeAndWait drains the events already queued, so the
    // resize reaches the model before waitUntilReady waits for its layout.
    view.nativeComponent.setSize(400, 300)
    SwingUtilities.invokeAndWait {}
    model.waitUntilReady()
    return view
}

/**
 * Throws if the view has no image yet.
 */
internal fun SwingTreeMapView<ViewNode, Int, String>.exported(): BufferedImage = image!!.nativeImage

/** The node's painted rectangle on the screen. */
internal fun SwingTreeMapView<ViewNode, Int, String>.screenRect(node: ViewNode): Rectangle =
    getRenderedShape(node)!!.bounds2D.let { Rectangle(it.x.toInt(), it.y.toInt(), it.width.toInt(), it.height.toInt()) }

/** The pixels inside [r] (less a 2 px margin) that stand out from [c]: text, highlights, effects. */
internal fun BufferedImage.pixelsUnlike(r: Rectangle, c: Color, tolerance: Int = 60): List<Point> {
    val points = ArrayList<Point>()
    for (y in maxOf(0, r.y + 2) until minOf(height, r.y + r.height - 2))
        for (x in maxOf(0, r.x + 2) until minOf(width, r.x + r.width - 2)) {
            val p = Color(getRGB(x, y))
            if (abs(p.red - c.red) + abs(p.green - c.green) + abs(p.blue - c.blue) > tolerance) points += Point(x, y)
        }
    return points
}

internal fun BufferedImage.colorAt(x: Int, y: Int) = Color(getRGB(x, y))

internal fun Shape?.xywh() = this!!.bounds2D.let { listOf(it.x, it.y, it.width, it.height) }

class SwingViewTest {
    /**
     * A fresh model for each test. Tokyo is row 4 and Seville row 3.
     */
    private val model = sampleModel()
    private val tokyo = model.getNode(4)
    private val seville = model.getNode(3)

    @Test
    fun exportsEveryLeafInItsColourColumnsColour() {
        val view = swingViewOf(model)
        val image = view.exported()
        assertEquals(400 to 300, image.width to image.height)
        for (leaf in model.preorderEnumeration(model.currentRoot!!).filter { model.hasNoChildren(it) }) {
            val r = view.screenRect(leaf)
            // The sample point is 4 px in from the left edge and 5 px above the bottom, away from
            // a centred label.
            assertEquals(model.getColor(leaf), image.colorAt(r.x + 4, r.y + r.height - 5), leaf.labelName)
        }
        // The check above would prove little if all leaves shared one colour.
        assertNotEquals(model.getColor(tokyo), model.getColor(model.getNode(1)))
    }

    @Test
    fun frameWithoutRowsExportsItsBackground() {
        val frame = sampleFrame()
        // Same columns and types as the fixture, but no rows.
        val view = swingViewOf(sampleModel(DefaultDataFrame(frame.columns().toList(), frame.columns().map { frame.getColumnClass(it) }, emptyList())))
        assertEquals(view.background, view.exported().colorAt(200, 100))
    }

    @Test
    fun numericHeightColumnRaisesLeavesInASecondPassWithDarkerSides() {
        // Seville's rectangle before any height column is set.
        val flat = swingViewOf(model).screenRect(seville)
        model.settings.setLabelsColumns(null)
        model.settings.heightColumn = "Height"
        model.waitUntilReady()
        val view = swingViewOf(model)
        // A numeric height column adds a second, raised pass.
        assertEquals(2, model.settings.rendering.getPasses(model))
        // Seville is the tallest: it moves up and left by maximumHeight (0.1) x 300 px; Lyon, the lowest, stays.
        assertEquals(Rectangle(flat.x - 30, flat.y - 30, flat.width, flat.height), view.screenRect(seville))
        val lyon = model.getNode(1)
        assertEquals(model.getShape(lyon).xywh(), view.getRenderedShape(lyon).xywh())
        val image = view.exported()
        val color = model.getColor(seville)!!
        // Just inside the shifted top-left corner lies the leaf's own colour; near the old
        // bottom-right edge lies the darker side.
        assertEquals(color, image.colorAt(flat.x - 26, flat.y - 26))
        assertEquals(color.darker(), image.colorAt(flat.x + flat.width - 3, flat.y + flat.height - 15))

        // A text column as height drops back to one pass, and no shape is moved.
        model.settings.heightColumn = "City"
        assertEquals(1, model.settings.rendering.getPasses(model))
        assertEquals(model.getShape(seville).xywh(), view.getRenderedShape(seville).xywh())
    }

    @Test
    fun cushionRenderingShadesEachCellWithAGradient() {
        model.settings.rendering = CushionRendering()
        model.settings.setLabelsColumns(null)
        model.waitUntilReady()
        val view = swingViewOf(model)
        val image = view.exported()
        val r = view.screenRect(tokyo)
        val y = r.y + r.height / 2
        // A row of pixels across Tokyo's middle, 3 px in from each side.
        val row = (r.x + 3 until r.x + r.width - 3).map { image.colorAt(it, y) }
        assertTrue(row.toSet().size > 10, "a gradient, not a flat fill")
        fun light(c: Color) = c.red + c.green + c.blue
        // The middle must be brighter than the edge by more than 30 in RGB sum.
        assertTrue(light(row[row.size / 2]) > light(row[0]) + 30, "lit in the middle, dark at the edge")
    }

    @Test
    fun newViewCarriesTheUnregisteredWatermarkAtTheBottomCentreAndANullLicenceKeepsIt() {
        val view = swingViewOf(model)
        SwingUtilities.invokeAndWait {}
        // A mark is a child panel of the view that holds a JLabel with exactly this text.
        fun marks() = view.nativeComponent.components.filter { panel ->
            (panel as Container).components.any { it is JLabel && it.text == "Unregistered version" }
        }
        assertEquals(1, marks().size)
        val b = marks()[0].bounds
        // The mark's bottom sits on the view's bottom edge, and its centre is within 1 px of
        // x=200.
        assertEquals(300, b.y + b.height)
        assertTrue(abs(b.x + b.width / 2 - 200) <= 1)
        view.setLicenseModel(null)
        assertTrue(marks().isNotEmpty())
    }

    @Test
    fun progressiveAndShowTimingFireTheirChangeAndRepaint() {
        val view = swingViewOf(model)
        val events = ArrayList<PropertyChangeEvent>()
        view.nativeComponent.addPropertyChangeListener { if (it.propertyName in setOf("progressive", "showTiming")) events += it }
        var repaints = 0
        val old = RepaintManager.currentManager(view.nativeComponent)
        // This RepaintManager counts repaint requests for the view alone. The manager is global,
        // so the old one is put back in finally.
        RepaintManager.setCurrentManager(object : RepaintManager() {
            override fun addDirtyRegion(c: JComponent?, x: Int, y: Int, w: Int, h: Int) {
                if (c === view.nativeComponent) repaints++
            }
        })
        try {
            val before = view.exported()
            view.setProgressive(Progressive.Enabled)
            // Setting the same value a second time fires no event and causes no repaint.
            view.setProgressive(Progressive.Enabled)
            view.isShowTiming = true
            assertEquals(listOf("progressive" to Progressive.Enabled, "showTiming" to true), events.map { it.propertyName to it.newValue })
            assertEquals(Progressive.Enabled, view.getProgressive())
            // One repaint for each real change.
            assertEquals(2, repaints)
            val after = view.exported()
            // The timing text changes some pixel in the top-left strip, x from 0 to 59 and y from
            // 3 to 17.
            assertTrue((0 until 60).any { x -> (3 until 18).any { y -> before.getRGB(x, y) != after.getRGB(x, y) } }, "timing drawn")
        } finally {
            RepaintManager.setCurrentManager(old)
        }
    }

    @Test
    fun filteredAndSearchedLeavesPaintAsBackgroundWithoutLabels() {
        val lyon = model.getNode(1)
        // Tokyo matches the filter and Lyon the search. Both must paint as plain background with
        // no label.
        model.filter.predicate = { it === tokyo }
        model.search.predicate = { it === lyon }
        val view = swingViewOf(model)
        val image = view.exported()
        for (leaf in listOf(tokyo, lyon)) {
            assertEquals(0, image.pixelsUnlike(view.screenRect(leaf), view.background).size, leaf.labelName)
        }
        val paris = view.screenRect(model.getNode(0))
        // Paris matches neither predicate and keeps its colour.
        assertEquals(model.getColor(model.getNode(0)), image.colorAt(paris.x + 4, paris.y + paris.height - 5))
    }

    @Test
    fun highlightedParentsGetAProbingColourOutline() {
        val japan = model.getParent(tokyo)!!
        model.settings.probingColor = Color.MAGENTA
        model.highlighting.setSelected(listOf(japan))
        val view = swingViewOf(model)
        val image = view.exported()
        val r = view.screenRect(japan)
        // Counts magenta pixels along Japan's left edge, from 30 px below its top to 2 px above
        // its bottom.
        val outline = (r.y + 30 until r.y + r.height - 2).count { image.colorAt(r.x, it) == Color.MAGENTA }
        assertTrue(outline > r.height / 2, "left edge of Japan drawn in the probing colour")
        val spain = view.screenRect(model.getParent(seville)!!)
        // Spain is not highlighted, so its left edge has no magenta.
        assertTrue((spain.y + 30 until spain.y + spain.height - 2).none { image.colorAt(spain.x, it) == Color.MAGENTA })
    }

    @Test
    fun aFixedLargerDimensionIsShownOneToOneFromTheTopLeft() {
        model.settings.dimensionFixed = true
        // An 800x600 dimension is set while fixed, larger than the 400x300 view. It is drawn at
        // zoom 1, so rendered and model shapes match.
        model.settings.dimension = Dimension(800, 600)
        model.waitUntilReady()
        val view = swingViewOf(model)
        assertEquals(800.0, model.settings.dimension!!.width)
        assertEquals(1.0f, view.zoomFactor)
        assertEquals(model.getShape(tokyo).xywh(), view.getRenderedShape(tokyo).xywh())
        // Once no longer fixed, a resize becomes the model's dimension again.
        model.settings.dimensionFixed = false
        view.nativeComponent.setSize(200, 150)
        SwingUtilities.invokeAndWait {}
        assertEquals(Dimension(200, 150), model.settings.dimension)
    }
}
