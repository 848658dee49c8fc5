/*
 * Stands in for a piece of text with the rectangle of its string bounds rather than a glyph
 * outline, so bounds, hit tests and path iteration all go through that rectangle. Each transform
 * returns a new instance holding the transformed bounds and a font resized, and turned where
 * needed, to match. Java2D can then draw the text at its placed size and angle.
 */
package com.zalrora.tagcloud

import java.awt.Font
import org.mkui.font.deriveFontSize
import org.mkui.font.fontSize
import org.mkui.geom.AffineTransform
import org.mkui.geom.PathIterator
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.IHeadless

class RectangularTextShape(override var font: Font, override val text: String, private val shape: Rectangle2D) : TextShape {

    /**
     * Takes the rectangle from the headless string measurement of the text in the given font,
     * converting its x and y to Double.
     */
    constructor(headless: IHeadless, font: Font, text: String) : this(font, text, headless.getStringBounds(null, font, text).let{Rectangle2D.Double(it.x.toDouble(), it.y.toDouble(), it.width, it.height) }) {

    }

    override val isTextOutline: Boolean
        get() = false

    override val bounds2D: Rectangle2D
        get() = shape.bounds2D

    override fun intersects(r: Rectangle2D): Boolean {
        return shape.intersects(r)
    }

    override fun contains(point: Point2D): Boolean {
        val x = point.x
        val y = point.y
        val x0 = shape.x
        val y0 = shape.y
        // Containment is half open: the left and top edges count as inside, the right and bottom
        // edges do not. For a box with x0 = 0 and width 10, x = 10 is outside.
        return x >= x0 && y >= y0 && x < x0 + shape.width && y < y0 + shape.height
    }

    override val pathIterator: PathIterator
        get() = shape.pathIterator

    override fun getPathIterator(at: AffineTransform?): PathIterator {
        return shape.getPathIterator(at)
    }

    fun getFlattenPathIterator(flatness: Double): PathIterator {
        return shape.getFlattenPathIterator(flatness)
    }

    @Synchronized
    override fun createTransformedShape(at: AffineTransform?): Shape {
        // The font is rescaled by the length of the transformed y axis, so a quarter turn keeps
        // its size. For example, 40pt under a scale of 0.25 becomes 10pt. A turn stays with the
        // font, which Java2D then draws turned.
        val m = DoubleArray(6).also { at!!.getMatrix(it) }
        font = font.deriveFontSize(Math.hypot(m[2], m[3]) * font.fontSize)
        if (m[1] != 0.0) font = font.deriveFont(java.awt.geom.AffineTransform.getRotateInstance(m[0], m[1]).apply { concatenate(font.transform) })
        // The derived font is also written to this instance's own font field, which is why the
        // method is synchronized. The new shape only gets new bounds; its text stays the same.
        return RectangularTextShape(font, text, transformBounds(shape, at!!))
    }

    override val bounds: Rectangle?
        get() = super.bounds

    companion object {
        /**
         * Computes the bounds of the rectangle after applying the transform.
         */
        fun transformBounds(rect: Rectangle2D, at: AffineTransform): Rectangle2D {
            val bounds2D: Rectangle2D
            // Transforms with any rotation or a general component use the bounding box of the
            // transformed rectangle. All others map just the two opposite corners.
            if (!isOrthogonal(at)) {
                val shape = at.createTransformedShape(rect)
                bounds2D = shape!!.bounds2D
            } else if (rect is Rectangle2D.Double) {
                val coords = DoubleArray(4)
                coords[0] = rect.x
                coords[1] = rect.y
                coords[2] = rect.x + rect.width
                coords[3] = rect.y + rect.height
                // Both corners are mapped in one call. For example, a scale of 2 with a
                // translation of (5, 0) turns the box (0, 0, 10, 4) into (5, 0, 20, 8).
                at.transform(coords, 0, coords, 0, 2)
                bounds2D = Rectangle2D.Double(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1])
            } else {
                val coords = DoubleArray(4)
                coords[0] = rect.x
                coords[1] = rect.y
                coords[2] = coords[0] + rect.width
                coords[3] = coords[1] + rect.height
                at.transform(coords, 0, coords, 0, 2)
                bounds2D = Rectangle2D.Double(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1])
            }
            return bounds2D
        }

        /**
         * True if the transform has no quadrant, general rotation or general transform component.
         */
        fun isOrthogonal(at: AffineTransform): Boolean {
            val t = at.type
            // Only transforms with no quadrant or general rotation bits and no general transform
            // bit pass, such as pure translation and scaling.
            return (t and (java.awt.geom.AffineTransform.TYPE_MASK_ROTATION or java.awt.geom.AffineTransform.TYPE_GENERAL_TRANSFORM)) == 0
        }
    }
}
