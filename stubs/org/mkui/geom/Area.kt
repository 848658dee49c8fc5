// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

/**
 * An area built from a shape, done by [java.awt.geom.Area].
 */
class Area(s: Shape) {
    private val area = java.awt.geom.Area(s.toAwtShape())

    /**
     * Replaces this area by its intersection with [other].
     */
    fun intersect(other: Area) = area.intersect(other.area)

    val bounds2D: Rectangle2D
        get() = toRectangle2D(area.bounds2D)
}
