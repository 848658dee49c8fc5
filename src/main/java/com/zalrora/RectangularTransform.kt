package com.zalrora

import org.mkui.geom.Rectangle2D

/**
 * Moves rectangles by a whole number of pixels.
 */
class RectangularTransform {
    private var tx = 0
    private var ty = 0

    fun translate(x: Int, y: Int) {
        tx += x
        ty += y
    }

    /** A moved copy of the rectangle. */
    fun transform(r: Rectangle2D): Rectangle2D {
        return Rectangle2D.Double(r.x + tx, r.y + ty, r.width, r.height)
    }
}
