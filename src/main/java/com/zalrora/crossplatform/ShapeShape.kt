/*
 * Presents an org.mkui shape as a java.awt.Shape so that AWT code can query and draw it. Bounds
 * are copied into AWT rectangles, and point and rectangle tests are rebuilt as org.mkui geometry
 * and forwarded. Path iteration converts the transform with AffineTransformHelper and wraps the
 * resulting org.mkui iterator in the nested adapter, which forwards every call, so segment types
 * and coordinates come straight from the wrapped iterator.
 */
package com.zalrora.crossplatform

import androidx.compose.runtime.internal.StabilityInferred
import java.awt.Rectangle
import java.awt.Shape
import java.awt.geom.AffineTransform
import java.awt.geom.PathIterator
import java.awt.geom.Rectangle2D

@StabilityInferred(parameters = 0)
class ShapeShape(private val shape: org.mkui.geom.Shape) : java.awt.Shape {

    /**
     * Forwards each call unchanged; the caller's arrays are filled directly by the wrapped
     * iterator.
     */
    class PathIteratorPathIterator(private val pathIterator: org.mkui.geom.PathIterator) : java.awt.geom.PathIterator {
        override fun getWindingRule(): Int {
            return pathIterator.getWindingRule()
        }


        override fun isDone(): Boolean {
            return pathIterator.isDone()
        }

        override fun next() {
            pathIterator.next()
        }

        override fun currentSegment(coords: FloatArray): Int {
            return  pathIterator.currentSegment(coords)
        }

        override fun currentSegment(coords: DoubleArray): Int {
            return pathIterator.currentSegment(coords)
        }


    }

    override fun getBounds(): java.awt.Rectangle {
        // Uses the integer ix, iy, iwidth and iheight fields; the non-null assertion throws if the
        // shape reports no bounds.
        val b = shape.bounds!!
        return java.awt.Rectangle(b.ix, b.iy, b.iwidth, b.iheight)
    }

    override fun getBounds2D(): java.awt.geom.Rectangle2D {
        val b = shape.bounds2D
        return java.awt.geom.Rectangle2D.Double(b.x, b.y, b.width, b.height)
    }

    override fun contains(x: Double, y: Double): Boolean {
        return shape.contains(org.mkui.geom.Point2D.Double(x, y))
    }

    /**
     * Delegates to the coordinate overload so that only one place builds the org.mkui point.
     */
    override fun contains(p: java.awt.geom.Point2D): Boolean {
        return contains(p.x, p.y)
    }

    override fun intersects(x: Double, y: Double, w: Double, h: Double): Boolean {
        return shape.intersects(org.mkui.geom.Rectangle2D.Double(x, y, w, h))
    }

    override fun intersects(r: java.awt.geom.Rectangle2D): Boolean {
        return intersects(r.x, r.y, r.width, r.height)
    }

    override fun contains(x: Double, y: Double, w: Double, h: Double): Boolean {
        return contains(Rectangle2D.Double(x, y, w, h))
    }

    override fun contains(r: java.awt.geom.Rectangle2D): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * A null transform converts to null and is passed to the shape as is.
     */
    override fun getPathIterator(at: java.awt.geom.AffineTransform?): java.awt.geom.PathIterator {
        val affineTransform = AffineTransformHelper.convert(at)
        val pathIterator = shape.getPathIterator(affineTransform)
        return PathIteratorPathIterator(pathIterator)
    }

    override fun getPathIterator(at: java.awt.geom.AffineTransform?, flatness: Double): java.awt.geom.PathIterator {
        val affineTransform = AffineTransformHelper.convert(at)
        val pathIterator = shape.getPathIterator(affineTransform)
        // FlatteningPathIterator replaces curve segments with line segments within the given
        // flatness; the wrapped shape iterator is requested without any flatness.
        return java.awt.geom.FlatteningPathIterator(PathIteratorPathIterator(pathIterator), flatness)
    }
}
