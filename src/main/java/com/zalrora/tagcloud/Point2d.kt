package com.zalrora.tagcloud

/**
 * A mutable point, reused while searching for a free position.
 */
class Point2d(var x: Double, var y: Double) {
    constructor() : this(0.0, 0.0)

    fun set(x: Double, y: Double) {
        this.x = x
        this.y = y
    }
}
