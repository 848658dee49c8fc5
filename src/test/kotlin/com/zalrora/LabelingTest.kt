/*
 * Renders the sample model with each header labeling and checks the exported image pixel by pixel.
 * It looks at the height of the header band above a parent's children, the band's fill colour, and
 * the pixels that differ from a cell's colour, including how light they are. Each test changes
 * column settings on its own fresh model, waits for the layout, then builds a 400x300 Swing view
 * with swingViewOf and reads its image.
 */
package com.zalrora

import com.zalrora.crossplatform.SwingTGraphics
import java.awt.Color
import java.awt.Font
import java.awt.Point
import java.awt.Rectangle
import javax.swing.SwingConstants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.mkui.geom.Rectangle2D
import org.mkui.labeling.EnhancedLabel

class LabelingTest {
    /**
     * JUnit Jupiter creates a new instance for each test, so every test starts from an untouched
     * sample model.
     */
    private val model = sampleModel()
    /**
     * Row 4 is Tokyo; its parent is the Japan node of the Country level.
     */
    private val tokyo = model.getNode(4)
    private val japan = model.getParent(tokyo)!!

    /**
     * These are inclusive pixel spans. For example, points with y from 10 to 19 give a height of
     * 10.
     */
    private fun List<Point>.height() = maxOf { it.y } - minOf { it.y } + 1
    private fun List<Point>.width() = maxOf { it.x } - minOf { it.x } + 1
    /**
     * Counts near-white points: the RGB sum must exceed 600, where pure white reaches 765.
     */
    private fun light(points: List<Point>, image: java.awt.image.BufferedImage) =
        points.count { image.colorAt(it.x, it.y).let { c -> c.red + c.green + c.blue > 600 } }

    /** Japan's (Country column) labeling set to [labeling], leaf labels off. */
    private fun headersWith(labeling: Labeling): SwingTreeMapView<ViewNode, Int, String> {
        // Leaf labels are turned off, so the only text left in the image is the header name.
        model.settings.setLabelsColumns(null)
        model.settings.getColumnSettings("Country").labeling = labeling
        model.waitUntilReady()
        return swingViewOf(model)
    }

    /** The header band of [node] above its children, on the screen. */
    private fun SwingTreeMapView<ViewNode, Int, String>.band(node: ViewNode): Rectangle {
        val r = screenRect(node)
        // The band runs from the top of the node's screen rectangle down to the top of its nested
        // shape in screen coordinates. Its height is zero when the children start right at the
        // node's top.
        return Rectangle(r.x, r.y, r.width, worldToScreenRectangle(this@LabelingTest.model.getNestedShape(node)!!.bounds2D).iy - r.y)
    }

    @Test
    fun surroundLabelingWritesTheNameInAHeaderBandAboveTheChildren() {
        val view = headersWith(LabelingFactory.SURROUND)
        val image = view.exported()
        val band = view.band(japan)
        // The band must be at least 8 px tall to hold a line of text.
        assertTrue(band.height >= 8, "band of $band")
        val background = model.settings.getColumnSettings("Country").headerBackground
        // The sample point is 4 px in from the band's right end at half its height, where the test
        // expects fill rather than text.
        assertEquals(background, image.colorAt(band.x + band.width - 4, band.y + band.height / 2))
        assertTrue(light(image.pixelsUnlike(band, background), image) > 5, "white name")
    }

    @Test
    fun coloredSurroundLabelingFillsTheBandWithTheParentsColour() {
        val view = headersWith(LabelingFactory.COLORED_SURROUND)
        val image = view.exported()
        val band = view.band(japan)
        assertTrue(band.height >= 8)
        assertEquals(model.getColor(japan), image.colorAt(band.x + band.width - 4, band.y + band.height / 2))
        // The name is any set of pixels away from the parent's colour; how light they are is not
        // checked here.
        assertTrue(image.pixelsUnlike(band, model.getColor(japan)!!).size > 5, "name")
    }

    @Test
    fun overlayLabelingWritesTheNameOverTheChildrenPerColumn() {
        val view = headersWith(OverlayLabeling())
        val image = view.exported()
        // Overlay labeling takes no room, so the nested shape starts at Japan's top.
        assertEquals(0, view.band(japan).height)
        val cell = view.screenRect(tokyo)
        // With a tolerance of 0, any pixel that differs at all from Tokyo's colour counts toward
        // the name.
        val name = image.pixelsUnlike(cell, model.getColor(tokyo)!!, 0)
        assertTrue(light(name, image) > 5, "white name")
        // Fewer than a quarter of the cell's pixels may differ.
        assertTrue(name.size < cell.width * cell.height / 4, "the children show through")
        // Japan's parent is Asia, grouped by Region, whose labeling was not changed.
        assertTrue(view.band(model.getParent(japan)!!).height >= 8, "the Region column keeps its surround band")
    }

    @Test
    fun expandLabelingWritesTheNameHalfTransparentAcrossTheWholeParent() {
        val view = headersWith(ExpandLabeling())
        val image = view.exported()
        assertEquals(0, view.band(japan).height)
        val cell = view.screenRect(tokyo)
        // Tolerance 40 leaves out faint blending, yet the name must still span more than 30 px in
        // height.
        val name = image.pixelsUnlike(cell, model.getColor(tokyo)!!, 40)
        assertTrue(name.height() > 30, "grown to fill the parent")
        assertTrue(image.pixelsUnlike(cell, model.getColor(tokyo)!!, 0).size < cell.width * cell.height / 2, "the children show through")
        // Pure white pixels would mean the name was drawn opaque.
        assertTrue(name.none { image.getRGB(it.x, it.y) == Color.WHITE.rgb }, "half transparent")
    }

    @Test
    fun leafLabelsAreDrawnInsideTheLeafAndCentredByDefault() {
        val view = swingViewOf(model)
        val r = view.screenRect(tokyo)
        val text = view.exported().pixelsUnlike(r, model.getColor(tokyo)!!)
        assertTrue(text.size > 5)
        val middle = (text.minOf { it.y } + text.maxOf { it.y }) / 2
        // The centre of the text's vertical span must lie within a sixth of the cell height of the
        // cell's middle.
        assertTrue(Math.abs(middle - (r.y + r.height / 2)) < r.height / 6, "centred")
        model.settings.setLabelsColumns(null)
        // With the label columns cleared, Tokyo's cell shows nothing but its own colour.
        assertEquals(0, view.exported().pixelsUnlike(r, model.getColor(tokyo)!!).size)
    }

    @Test
    fun labelColumnsGoToTheTopAndBottomBandsByTheirVerticalAlignment() {
        model.settings.setLabelsColumns(listOf("City", "Country"))
        model.settings.getColumnSettings("City").labelingVerticalAlignment = SwingConstants.TOP
        model.settings.getColumnSettings("Country").labelingVerticalAlignment = SwingConstants.BOTTOM
        model.waitUntilReady()
        val view = swingViewOf(model)
        val r = view.screenRect(tokyo)
        val text = view.exported().pixelsUnlike(r, model.getColor(tokyo)!!)
        // The cell is split into thirds; City text must fall in the top third, Country text in the
        // bottom one.
        val top = text.filter { it.y < r.y + r.height / 3 }
        val bottom = text.filter { it.y > r.y + 2 * r.height / 3 }
        assertTrue(top.size > 5 && bottom.size > 5, "City at the top, Country at the bottom")
        // Every differing pixel belongs to one of the two bands, so none lies in the middle third.
        assertEquals(text.size, top.size + bottom.size, "nothing in the middle")
    }

    @Test
    fun labelsShrinkToNarrowLeavesAndGrowWhenResizeToFitIsOn() {
        // Row 3 is Seville, the smallest sale at 10, against Tokyo's 60.
        val seville = model.getNode(3)
        val view = swingViewOf(model)
        // Each call exports again, so the result follows the settings changed in between.
        fun textHeight(leaf: ViewNode) = view.exported().pixelsUnlike(view.screenRect(leaf), model.getColor(leaf)!!).height()
        val wide = textHeight(tokyo)
        val narrow = textHeight(seville)
        val city = model.settings.getColumnSettings("City")
        // Once shrinking is off, Seville's text grows back to its natural size. Tokyo's text
        // already fitted, so its height is unchanged.
        city.labelingShrinkTextToFitShape = false
        assertTrue(textHeight(seville) > narrow, "Seville was shrunk")
        assertEquals(wide, textHeight(tokyo))
        city.labelingResizeTextToFitShape = true
        // Resize-to-fit scales Tokyo's text up to its cell, to more than twice its earlier height.
        assertTrue(textHeight(tokyo) > 2 * wide, "Tokyo grows")
    }

    @Test
    fun aBlankWrappedLabelIsFittedAtAFiniteSize() {
        // A 1x1 image exists only to supply a Graphics for measuring text.
        val g = SwingTGraphics(java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics())
        val font = Font(Font.SANS_SERIF, Font.PLAIN, 12)
        val label = EnhancedLabel().apply { text = " "; this.font = font; desiredWidth = 100 }
        // A single-space label, wrapped at 100 px, is fitted into a 100x50 rectangle. The result
        // must not be NaN or infinite.
        val size = g.fitTextInsideRectangle(label, g.sizeLabel(label, 100, 50), font, Rectangle2D.Double(0.0, 0.0, 100.0, 50.0), 0.9, true)
        assertTrue(size.isFinite(), "size $size")
    }

    @Test
    fun backgroundColumnWritesItsValueScaledToFillTheLeaf() {
        model.settings.setLabelsColumns(null)
        // The Country value is written behind each leaf, so "Japan" appears inside Tokyo's cell.
        model.settings.backgroundColumn = "Country"
        val view = swingViewOf(model)
        val r = view.screenRect(tokyo)
        val text = view.exported().pixelsUnlike(r, model.getColor(tokyo)!!)
        assertTrue(text.width() > r.width / 2, "Japan written across most of Tokyo")
    }
}
