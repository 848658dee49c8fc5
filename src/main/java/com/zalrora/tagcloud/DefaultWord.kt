package com.zalrora.tagcloud

import java.awt.Font
import kotlin.math.PI
import org.mkui.font.deriveFontSize
import org.mkui.geom.AffineTransform

/**
 * A word whose outline is built once at a fixed 40pt and scaled by its relative size. Overlap
 * tests run on hierarchical boxes rather than on the outline.
 */
class DefaultWord<N>(
                           textShapeFactory: TextShapeFactory,
                           /**
                            * The word to display
                            */
                           val text: String,
                           /**
                            * The size of the word.
                            */
                           val size: Double,
                           /**
                            * The tree map node associated with the word.
                            */
                            override val treeMapNode: N,
                           /**
                            * Orientation of the word.
                            */
                           orientation: Orientation,
                           /**
                            * Number of subdivisions for each bounding box in the hierarchy.
                            */
                           nSubdivisions: Int,
                           /** Font */
                           font: Font) : Word<N> {

    /**
     * The coordinates on where the shape will be placed on the canvas
     */
    private val location: Point2d = Point2d()

    private var normedAndCenteredShape: TextShape

    /**
     * Hierarchical bounding boxes that store the location of the shape in the rendering.
     */
    private val hierarchicalBoundingBoxes: HierarchicalBoundingBoxes

    init {
        // Every word starts from the same 40pt base, so relative sizes come only from size.
        val font = font.deriveFontSize(40.0)
        val outline = textShapeFactory.createTextShape(text, font)
        val renderSizeBounds = outline.bounds2D
        // Puts the middle of the word's width at x=0 and shifts it down by half its height, so
        // location refers to the word rather than to its glyph origin.
        normedAndCenteredShape = outline.createTransformedShape(
            AffineTransform.getTranslateInstance(
                -renderSizeBounds.width / 2,
                renderSizeBounds.height / 2)
        ) as TextShape
        // Scaling comes after centring, so it is about the word's middle and keeps it in place.
        normedAndCenteredShape =
            normedAndCenteredShape.createTransformedShape(AffineTransform.getScaleInstance(size, size)) as TextShape

        // Rotate shape when word is vertical
        if (orientation === Orientation.Vertical) {
            // The quarter turn is about the origin, which centring has put at the word.
            normedAndCenteredShape =
                normedAndCenteredShape.createTransformedShape(AffineTransform.getRotateInstance(PI / 2.0)) as TextShape
        }

        // The boxes are built from the untranslated shape, and location is applied through
        // setTranslation, so moving a word never rebuilds them.
        hierarchicalBoundingBoxes = HierarchicalBoundingBoxes(
            normedAndCenteredShape, nSubdivisions, 1.25)
    }

    override fun intersects(otherWord: Word<N>?): Boolean {
        // Only DefaultWord is supported; any other Word fails the cast.
        return hierarchicalBoundingBoxes.intersects((otherWord as DefaultWord<N>).hierarchicalBoundingBoxes)
    }

    override fun compareTo(anotherWord: Word<N>?): Int {
        // Orders by ascending size; equal sizes compare as 0.
        return java.lang.Double.compare(size, (anotherWord as DefaultWord<N>).size)
    }

    fun setLocation(xPos: Double, yPos: Double) {
        location.set(xPos, yPos)
        hierarchicalBoundingBoxes.setTranslation(xPos, yPos)
    }

    /**
     * Returns a translated shape, according to the location of the word on canvas.
     *
     * @return the shape of this word if translated according to its location.
     */
    override val shapeForLayout: TextShape
        get() = normedAndCenteredShape.createTransformedShape(
            AffineTransform.getTranslateInstance(location.x, location.y)) as TextShape

    override fun setLocation(position: Point2d?) {
        setLocation(position!!.x, position.y)
    }

    override fun toString(): String {
        return "Word{" +
                "text='" + text + '\'' +
                ", size=" + size +
                ", child=" + treeMapNode +
                ", location=" + location +
                ", normedAndCenteredShape=" + normedAndCenteredShape +
                ", hierarchicalBoundingBoxes=" + hierarchicalBoundingBoxes +
                '}'
    }

}
