package com.zalrora.tagcloud

import com.macrofocus.common.properties.MutableProperties
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperties
import com.zalrora.AbstractAlgorithm
import com.zalrora.DefaultTreeMapColumnSettings
import com.zalrora.TreeMapAccessor
import com.zalrora.TreeMapWorker
import java.awt.Font
import kotlin.random.Random
import org.mkui.font.CPFontFactory
import org.mkui.geom.AffineTransform
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape

/**
 * Lays out children as words: builds one word per child, places the largest first until it
 * overlaps no placed word, then scales the whole cloud to fit the shape.
 */
class AbstractTagCloudAlgorithm(
    /**
     * Text shape factory.
     */
    private val textShapeFactory: TextShapeFactory,
    fontFactory: CPFontFactory) : AbstractAlgorithm(), TagCloudAlgorithm {

    /**
     * Tag cloud words.
     */
    private val words: MutableList<Word<Any>> = ArrayList()

    /**
     * Last word that was intersected; it is checked first on the next
     * intersection test.
     */
    private var lastIntersectedWord: Word<Any>? = null

    /**
     * Maximum number of tags to display.
     */
    override var maxTags: Int = 500

    /**
     * Number of subdivisions for each bounding box in the hierarchy.
     */
    private var nSubdivisions = 6

    override val properties: MutableProperties<String> = SimpleProperties()
    
    /**
     * Font.
     */
    override val font: MutableProperty<Font> = properties.createProperty(PROPERTY_FONT, DefaultTreeMapColumnSettings.getDefaultLabelingFont(fontFactory))
    override val orientationMode: MutableProperty<TagCloudAlgorithm.OrientationMode> = properties.createProperty<TagCloudAlgorithm.OrientationMode>(PROPERTY_ORIENTATIONMODE, TagCloudAlgorithm.OrientationMode.AllHorizontal)
    override val spiral: MutableProperty<TagCloudAlgorithm.Spiral> = properties.createProperty<TagCloudAlgorithm.Spiral>(PROPERTY_SPIRAL, TagCloudAlgorithm.Spiral.Rectangular)
    
    constructor(textShapeFactory: TextShapeFactory, fontFactory: CPFontFactory, orientationMode: TagCloudAlgorithm.OrientationMode, spiral: TagCloudAlgorithm.Spiral, font: Font?) : this(textShapeFactory, fontFactory) {
        this.orientationMode.value = orientationMode
        this.spiral.value = spiral
        if (font != null) this.font.value = font
    }

    /**
     * Creates a treemap at the specified layers.
     *
     * @param shape              The bounding box of all the shapes.
     * @param parent             the parent node
     * @param children           the children of the parent node that should be displayed
     * @param sumSizes           the total sizes of children. The sum of the sizes of the children below the node is equal to the size of the parent.
     * @param accessor           the accessor used to shapes, sizes etc from instances of N.
     */
    override fun <N, Row, Column> breadthFirstLayout(
        shape: Shape,
        parent: N,
        children: Array<N>,
        sumSizes: Double,
        horizontalVanishingPoint: Int,
        verticalVanishingPoint: Int,
        accessor: TreeMapAccessor<in N>,
        worker: TreeMapWorker?): Boolean {

        // The word list is reused across layouts, so it is emptied to keep words from an earlier
        // layout out of this one.
        words.clear()

        // Create tag cloud "words"
        val placedWords = ArrayList<Word<N>>()
        // A fixed seed gives HorizontalAndVertical the same orientations each time the same
        // children are laid out.
        val random = Random(1)
        // Only the first maxTags children, in the given order, become words; the cut happens
        // before sorting by size.
        for (i in 0 until Math.min(maxTags, children.size)) {
            // Returning true on cancel leaves every child's shape untouched, because shapes are
            // only reset after all words are placed.
            if (worker != null && worker.isCancelled()) {
                return true
            }
            val child = children[i]
            val text = child.toString()
            val vertical = when (orientationMode.value) {
                TagCloudAlgorithm.OrientationMode.AllHorizontal -> false
                TagCloudAlgorithm.OrientationMode.HorizontalAndVertical -> random.nextBoolean()
                else -> false
            }
            val orientation = if (vertical) {
                Orientation.Vertical
            } else {
                Orientation.Horizontal
            }
            // Size is the child's share of sumSizes. For example, 30 of 120 gives 0.25, which
            // scales the word's 40pt outline to a quarter.
            val size = accessor.getSize(child) / sumSizes
            words.add(DefaultWord(textShapeFactory, text, size, child, orientation, nSubdivisions, font.value!!) as Word<Any>)
        }

        if (worker != null && worker.isCancelled()) {
            return true
        }
        // With no words (maxTags 0) every child is left without a shape.
        if (words.isEmpty()) {
            children.forEach { accessor.setShape(it, null) }
            return false
        }

        // Sort words by size, largest first
        words.sort()
        // compareTo orders by ascending size, so reversing puts the largest word first.
        words.reverse()

        // Space placed words from the largest to smallest
        // and varying the angle for better space usage

        var spiral: ArchimedeanSpiral? = null

        when (this.spiral.value) {
            TagCloudAlgorithm.Spiral.Rectangular -> spiral = null
            // After the reverse, the last word is the smallest; the spiral step is 5% of its
            // height.
            TagCloudAlgorithm.Spiral.Archimedean -> spiral = ArchimedeanSpiral(
                words[words.size - 1].shapeForLayout.bounds2D.height * 0.05)

        }

        // Note: these values are reused for optimization
        val position = Point2d(0.0, 0.0)

        val positionIterator = PositionIterator(shape)
        // Cleared so the cache cannot point to a word from an earlier layout that is not in
        // placedWords.
        lastIntersectedWord = null
        var counter = 0

        var greatestSideLength = 0.0
        for (word in words as List<Word<N>>) {
            if (worker != null && worker.isCancelled()) {
                return true
            }

            val wordWidth = word.shapeForLayout.bounds2D.width
            val wordHeight = word.shapeForLayout.bounds2D.height
            val maxSideLength = Math.max(wordWidth, wordHeight)
            greatestSideLength = Math.max(maxSideLength, greatestSideLength)

            // The step is a tenth of the word's longest side, but at least 1/20 of the longest
            // side seen so far. For example, a 40-wide word after a 400-wide one steps 20, not 4,
            // so small words do not crawl.
            var stepSize: Double = maxSideLength / 10
            stepSize = Math.max(stepSize, greatestSideLength / 20.0)
            positionIterator.resetIterator(stepSize)

            var theta = 2 * Math.PI
            var stepIncreaseCounter = 0

            // The first word meets an empty placedWords and stays where it starts. Every later
            // word is moved until nothing overlaps it, with no limit on the number of tries.
            while (newWordIntersectsPlacedWords(word, placedWords)) {
                if (spiral != null) {
                    spiral.get(theta, position)

                    val d = 2 * spiral.getRadius(theta)
                    // dTheta = 1/d = 1/(2r), so each step covers about r·dTheta = 0.5 units of arc
                    // however far out the spiral is.
                    val dTheta = 0.5 / d * 2

                    theta += dTheta

                } else {
                    positionIterator.getNextPosition(position)
                }

                // position is one reused object; setLocation copies its x and y.
                word.setLocation(position)
                counter++
            }
            placedWords.add(word)
            counter++
        }
        // Every child is reset first, so children beyond maxTags end with no shape; placed words
        // get theirs below.
        for (child in children) {
            accessor.setShape(child, null)
        }
        createDiagramShapes(shape, placedWords, accessor)

        return false
    }

    /**
     * Words were placed in their own coordinate space. This maps the union of their bounds into
     * the shape with one uniform scale and centres it.
     */
    private fun <N> createDiagramShapes(shape: Shape, placedWords: List<Word<N>>, accessor: TreeMapAccessor<in N>) {
        // Compute the bounds of all the shapes combined

        var normedBounds: Rectangle2D.Double? = null
        for (word in placedWords) {
            val shapeBounds = word.shapeForLayout.bounds2D
            if (normedBounds != null)
                normedBounds = normedBounds.add(shapeBounds)
            else
                normedBounds = Rectangle2D.Double(shapeBounds.x, shapeBounds.y, shapeBounds.width, shapeBounds.height)
        }

        val absoluteBounds = shape.bounds2D
        val absoluteAspect = absoluteBounds.width / absoluteBounds.height
        // Requires at least one placed word, since normedBounds stays null otherwise.
        val normedAspect = normedBounds!!.width / normedBounds.height

        // For example, an 800x400 shape (aspect 2) and a 100x100 cloud (aspect 1) are limited by
        // height: scale 4 gives 400x400, with 400 spare in x.
        val scale: Double
        // Determine dimension that needs to be scaled to get word cloud to fit into domain bounds.
        if (normedAspect > absoluteAspect) {
            // Determine if width or height needs to be used for normalizing the word cloud
            scale = absoluteBounds.width / normedBounds.width
        } else {
            scale = absoluteBounds.height / normedBounds.height
        }

        // Position the normed bounds to fill into the empty space in the domain bounds
        val x1 = absoluteBounds.x
        val y1 = absoluteBounds.y

        val xDiff = absoluteBounds.width - normedBounds.width * scale
        val yDiff = absoluteBounds.height - normedBounds.height * scale

        // Moves the cloud's top-left corner to the shape's corner plus half the spare space on
        // each axis. In the example above, that shifts it 200 to the right.
        val offsetAbsolute = Point2d(x1 - normedBounds.x * scale + xDiff / 2,
            y1 - normedBounds.y * scale + yDiff / 2)

        // Adjust position and size of shapes
        for (word in placedWords) {
            val s = getShape(offsetAbsolute, scale, word.shapeForLayout)
            accessor.setShape(word.treeMapNode, s)
        }
    }

    /**
     * Adjust scale of shape using af matrix.
     */
    fun getShape(offsetAbsolute: Point2d, scale: Double, shape: TextShape): Shape {
        val transform = AffineTransform(scale, 0.0, 0.0, scale, offsetAbsolute.x, offsetAbsolute.y)
        return shape.createTransformedShape(transform)
    }

    /**
     * Determines if the new word intersects any of the existing words.
     *
     * @param word the new word
     * @return true if the new word intersects any word in the placedWords
     */
    fun <N> newWordIntersectsPlacedWords(word: Word<N>, placedWords: List<Word<N>>): Boolean {
        // The word that blocked the last position is tested first, since it often still overlaps
        // the next nearby position.
        if (lastIntersectedWord != null && word.intersects(lastIntersectedWord as Word<N>)) {
            return true
        }

        for (existingWord in placedWords) {
            if (existingWord !== lastIntersectedWord) // will be checked before
            {
                if (word.intersects(existingWord)) {
                    lastIntersectedWord = existingWord as Word<Any>
                    return true
                }
            }
        }

        return false
    }

    override fun isCompatible(shape: Shape?): Boolean {
        // Only rectangular shapes are accepted.
        return shape != null && shape is Rectangle2D
    }

    override val isRenderingLeafLabelsSupported: Boolean
        get() = false

    override val isRenderingParentLabelSupported: Boolean
        get() = false

    override fun getnSubdivisions(): Int {
        return nSubdivisions
    }

    override fun setnSubdivisions(nSubdivisions: Int) {
        this.nSubdivisions = nSubdivisions
    }

    val fontValue: Font
        get() = font.value!!

    val spiralValue: TagCloudAlgorithm.Spiral
        get() = spiral.value

    val orientationModeValue: TagCloudAlgorithm.OrientationMode
        get() = orientationMode.value

    override fun isSpaceFilling(): Boolean {
        return false
    }

    override fun toString(): String {
        return "Tag Cloud"
    }

    companion object {
        const val PROPERTY_FONT = "font"
        const val PROPERTY_ORIENTATIONMODE = "orientationMode"
        const val PROPERTY_SPIRAL = "spiral"

    }

}
