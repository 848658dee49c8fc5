// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

/**
 * An arc, done by [java.awt.geom.Arc2D]: angles in degrees, [type] one of AWT's OPEN, CHORD, PIE.
 */
class Arc2D(x: Double, y: Double, w: Double, h: Double, start: Double, extent: Double, type: Int) :
    AwtShape(java.awt.geom.Arc2D.Double(x, y, w, h, start, extent, type)) {

    private val arc get() = awtShape as java.awt.geom.Arc2D

    val startPoint: Point2D
        get() = arc.startPoint.let { Point2D.Double(it.x, it.y) }

    val endPoint: Point2D
        get() = arc.endPoint.let { Point2D.Double(it.x, it.y) }
}
