// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

import kotlin.math.hypot

/**
 * A point in double precision.
 */
abstract class Point2D {
    abstract val x: kotlin.Double
    abstract val y: kotlin.Double

    fun distance(p: Point2D): kotlin.Double = hypot(p.x - x, p.y - y)

    class Double(override val x: kotlin.Double, override val y: kotlin.Double) : Point2D() {
        override fun toString(): String = "Point2D.Double[$x, $y]"
    }
}
