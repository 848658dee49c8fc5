// Stand-in for the maker's org.mkui library, written from this project's calls to it.
@file:JvmName("AwtShapes")

package org.mkui.geom

import java.awt.geom.Path2D

/**
 * A shape whose geometry is an AWT shape, as [AffineTransform.createTransformedShape] returns.
 */
open class AwtShape(val awtShape: java.awt.Shape) : Shape {
    override val bounds2D: Rectangle2D
        get() = toRectangle2D(awtShape.bounds2D)

    override fun contains(p: Point2D) = awtShape.contains(p.x, p.y)

    override fun intersects(r: Rectangle2D) = awtShape.intersects(r.x, r.y, r.width, r.height)

    override fun getPathIterator(at: AffineTransform?) = toPathIterator(awtShape.getPathIterator(toAwtTransform(at)))
}

/**
 * Passes an AWT path iterator through unchanged (codes and winding rules are AWT's).
 */
private class AwtPathIterator(private val pi: java.awt.geom.PathIterator) : PathIterator {
    override fun getWindingRule() = pi.windingRule
    override fun isDone() = pi.isDone
    override fun next() = pi.next()
    override fun currentSegment(coords: FloatArray) = pi.currentSegment(coords)
    override fun currentSegment(coords: DoubleArray) = pi.currentSegment(coords)
}

fun toPathIterator(pi: java.awt.geom.PathIterator): PathIterator = AwtPathIterator(pi)

fun toRectangle2D(r: java.awt.geom.Rectangle2D): Rectangle2D = Rectangle2D.Double(r.x, r.y, r.width, r.height)

fun toAwtTransform(at: AffineTransform?): java.awt.geom.AffineTransform? =
    at?.let { java.awt.geom.AffineTransform(DoubleArray(6).also { m -> it.getMatrix(m) }) }

/**
 * The same geometry as an AWT shape, for the JDK to compute with.
 */
fun Shape.toAwtShape(): java.awt.Shape = when (this) {
    is AwtShape -> awtShape
    is Rectangle2D -> toAwt()
    else -> {
        val pi = pathIterator
        val path = Path2D.Double(pi.windingRule)
        val c = DoubleArray(6)
        while (!pi.isDone) {
            when (pi.currentSegment(c)) {
                PathIterator.SEG_MOVETO -> path.moveTo(c[0], c[1])
                PathIterator.SEG_LINETO -> path.lineTo(c[0], c[1])
                PathIterator.SEG_QUADTO -> path.quadTo(c[0], c[1], c[2], c[3])
                PathIterator.SEG_CUBICTO -> path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5])
                PathIterator.SEG_CLOSE -> path.closePath()
            }
            pi.next()
        }
        path
    }
}
