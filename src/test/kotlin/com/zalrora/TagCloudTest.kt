package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.SwingTGraphics
import com.zalrora.tagcloud.AbstractTagCloudAlgorithm
import com.zalrora.tagcloud.HierarchicalBoundingBoxes
import com.zalrora.tagcloud.Point2d
import com.zalrora.tagcloud.PositionIterator
import com.zalrora.tagcloud.RectangularTextShape
import com.zalrora.tagcloud.RectangularTextShapeFactory
import com.zalrora.tagcloud.TagCloudAlgorithm
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.mkui.font.CPFontFactory
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.geom.TextShape

/** A word search that never ends fails the test instead of hanging the build. */
@Timeout(60)
class TagCloudTest {
    private val cloud = AbstractTagCloudAlgorithm(RectangularTextShapeFactory(), CPFontFactory())

    /** The sample model grouped by region only, each region's cities laid out by [cloud]. */
    private fun cloudModel(): DefaultTreeMapModel<Int, String> {
        val model = sampleModel()
        model.settings.groupByColumns = listOf("Region")
        model.settings.getColumnSettings("Region").algorithm = cloud
        model.waitUntilReady()
        return model
    }

    private fun overlap(a: Rectangle2D, b: Rectangle2D) =
        a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height

    /**
     * Checks each region's words: text shapes inside the nested shape, apart, fitted to its width
     * or height, fonts in the order of sizes. Returns the words, largest first.
     */
    private fun checkClouds(model: DefaultTreeMapModel<Int, String>): List<List<AbstractTreeMapNode<Int, String>>> =
        model.getChildren(model.currentRoot!!).map { region ->
            val nested = model.getNestedShape(region)!!.bounds2D
            val words = model.getChildren(region).sortedByDescending { model.getValueAt(it, "Sales") as Double }
            val boxes = words.map { (model.getShape(it) as TextShape).bounds2D }
            for ((i, b) in boxes.withIndex()) {
                assertTrue(b.width > 0 && b.height > 0, "$region word $i has no area")
                assertTrue(b.x >= nested.x - 1e-6 && b.y >= nested.y - 1e-6 && b.x + b.width <= nested.x + nested.width + 1e-6 &&
                    b.y + b.height <= nested.y + nested.height + 1e-6, "$region word $i $b outside $nested")
                for (j in 0 until i) assertFalse(overlap(b, boxes[j]), "$region words $j and $i overlap")
            }
            val minX = boxes.minOf { it.x }; val maxX = boxes.maxOf { it.x + it.width }
            val minY = boxes.minOf { it.y }; val maxY = boxes.maxOf { it.y + it.height }
            assertTrue(abs(maxX - minX - nested.width) < 1e-6 || abs(maxY - minY - nested.height) < 1e-6, "$region cloud not fitted")
            val fonts = words.map { (model.getShape(it) as TextShape).font!!.size2D }
            for (i in 1 until fonts.size) assertTrue(fonts[i] <= fonts[i - 1], "$region fonts not by size: $fonts")
            assertTrue(fonts.first() > fonts.last() && fonts.last() > 0f, "$region fonts $fonts")
            words
        }

    /** A region column set to the tag cloud lays out its cities as words drawn as text. */
    @Test
    fun cloudLaysOutWordsAndDrawsThemAsText() {
        val model = cloudModel()
        val clouds = checkClouds(model)
        val view = SwingTreeMapView<AbstractTreeMapNode<Int, String>, Int, String>()
        view.size = Dimension(400, 300)
        view.model = model
        val image = view.image!!.nativeImage
        for (words in clouds) {
            val largest = words.first()
            val b = model.getShape(largest)!!.bounds2D
            val xs = b.x.toInt() + 1 until (b.x + b.width).toInt() - 1
            val ys = b.y.toInt() + 1 until (b.y + b.height).toInt() - 1
            val inked = inked(image, xs, ys, model.getColor(largest)!!)
            val total = xs.count() * ys.count()
            // Text covers part of its box; a filled box would cover all of it.
            assertTrue(inked > total / 20 && inked < total * 7 / 10, "$largest: $inked of $total pixels in its colour")
        }
    }

    /** The pixels of [image] in [xs] x [ys] within 40 of [color] on each channel. */
    private fun inked(image: BufferedImage, xs: IntRange, ys: IntRange, color: Color) = xs.sumOf { x ->
        ys.count { y -> Color(image.getRGB(x, y)).let { max(abs(it.red - color.red), max(abs(it.green - color.green), abs(it.blue - color.blue))) < 40 } }
    }

    /**
     * Both the Archimedean spiral and vertical words place the words apart, with fonts by size;
     * the largest vertical word is drawn turned, inside its own box.
     */
    @Test
    fun archimedeanSpiralAndVerticalWordsPlaceWords() {
        cloud.spiral.value = TagCloudAlgorithm.Spiral.Archimedean
        cloud.orientationMode.value = TagCloudAlgorithm.OrientationMode.HorizontalAndVertical
        val model = cloudModel()
        val words = checkClouds(model).flatten()
        val vertical = words.filter { model.getShape(it)!!.bounds2D.let { b -> b.height > b.width } }
        assertTrue(vertical.isNotEmpty(), "no vertical word")
        val view = SwingTreeMapView<AbstractTreeMapNode<Int, String>, Int, String>()
        view.size = Dimension(400, 300)
        view.model = model
        val image = view.image!!.nativeImage
        fun Rectangle2D.inked(color: Color) = inked(image, x.toInt() until ceil(maxX).toInt(), y.toInt() until ceil(maxY).toInt(), color)
        val word = vertical.first()
        val inside = model.getShape(word)!!.bounds2D.inked(model.getColor(word)!!)
        val all = model.getShape(model.getParent(word)!!)!!.bounds2D.inked(model.getColor(word)!!)
        assertTrue(inside > all * 4 / 5, "$word: $inside of the $all pixels in its colour inside its box")
    }

    /** Words beyond maxTags get no shape and are skipped when painting; with none the cloud is empty. */
    @Test
    fun maxTagsDropsTheRestAndPaintSkipsThem() {
        cloud.maxTags = 2
        val model = cloudModel()
        for (region in model.getChildren(model.currentRoot!!)) {
            assertEquals(2, model.getChildren(region).count { model.getShape(it) != null }, "$region")
        }
        val view = SwingTreeMapView<AbstractTreeMapNode<Int, String>, Int, String>()
        view.model = model
        view.paint(SwingTGraphics(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics()))

        model.settings.getColumnSettings("Region").algorithm =
            AbstractTagCloudAlgorithm(RectangularTextShapeFactory(), CPFontFactory()).apply { maxTags = 0 }
        model.waitUntilReady()
        for (region in model.getChildren(model.currentRoot!!)) {
            assertTrue(model.getChildren(region).all { model.getShape(it) == null }, "$region")
        }
        view.paint(SwingTGraphics(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics()))
    }

    /** A cancelled worker stops the layout, which reports it and leaves every shape alone. */
    @Test
    fun cancelledLayoutSetsNoShape() {
        val cancelled = CompletableFuture<Any?>().apply { cancel(false) }
        val worker = object : TreeMapWorker, Future<Any?> by cancelled {}
        val set = ArrayList<String>()
        val accessor = object : TreeMapAccessor<String> {
            override fun getSize(node: String) = 1.0
            override fun setShape(node: String, shape: Shape?) { set.add(node) }
        }
        val area = Rectangle2D.Double(0.0, 0.0, 100.0, 100.0)
        assertTrue(cloud.breadthFirstLayout<String, Int, String>(area, "p", arrayOf("a", "b"), 2.0, 0, 0, accessor, worker))
        assertTrue(set.isEmpty())
    }

    /** Boxes are compared where setTranslation puts them; a gap below the deepest boxes' margin still counts. */
    @Test
    fun boundingBoxesIntersectAfterTranslation() {
        val font = Font("SansSerif", Font.PLAIN, 12)
        fun boxes(n: Int) = HierarchicalBoundingBoxes(RectangularTextShape(font, "w", Rectangle2D.Double(0.0, 0.0, 100.0, 20.0)), n, 1.25)
        val a = boxes(6)
        val b = boxes(6)
        assertTrue(a.intersects(b))
        b.setTranslation(200.0, 0.0)
        assertFalse(a.intersects(b))
        b.setTranslation(103.0, 0.0)
        assertFalse(a.intersects(b), "3 apart: only the grown root boxes meet")
        assertTrue(boxes(0).intersects(b), "without subdivision the grown root box meets it")
        b.setTranslation(100.2, 5.0)
        assertTrue(a.intersects(b), "0.2 apart is inside the margin")
        a.setTranslation(300.0, 0.0)
        assertFalse(a.intersects(b))
        b.setTranslation(310.0, 10.0)
        assertTrue(a.intersects(b))
    }

    /** The rectangular walk visits ring after ring, each point once, stretched to the shape. */
    @Test
    fun rectangularWalkGoesOutwardRingByRing() {
        val walk = PositionIterator(Rectangle2D.Double(0.0, 0.0, 200.0, 100.0))
        walk.resetIterator(5.0)
        val p = Point2d()
        repeat(2) {
            for (ring in 1..3) {
                val seen = HashSet<Pair<Double, Double>>()
                repeat(8 * ring) {
                    walk.getNextPosition(p)
                    assertEquals(ring * 5.0, max(abs(p.x) / 2, abs(p.y)), 1e-9)
                    assertTrue(seen.add(p.x to p.y), "ring $ring repeats ${p.x},${p.y}")
                }
            }
            walk.resetIterator(5.0)
        }
    }
}
