// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

/**
 * A geometric shape. Its path iterators use AWT's segment codes and winding rules.
 */
interface Shape {
    val bounds2D: Rectangle2D

    /**
     * The smallest integer rectangle that encloses [bounds2D].
     */
    val bounds: Rectangle?
        get() {
            val r = java.awt.geom.Rectangle2D.Double(bounds2D.x, bounds2D.y, bounds2D.width, bounds2D.height).bounds
            return Rectangle(r.x, r.y, r.width, r.height)
        }

    fun contains(p: Point2D): Boolean

    fun intersects(r: Rectangle2D): Boolean

    val pathIterator: PathIterator
        get() = getPathIterator(null)

    /**
     * Iterates the outline, transformed by [at] when it is not null.
     */
    fun getPathIterator(at: AffineTransform?): PathIterator
}
