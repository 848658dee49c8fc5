package com.zalrora.tagcloud

import kotlin.math.cos
import kotlin.math.sin

/**
 * The spiral r = step·θ around the origin, so each turn lies 2π·step further out.
 */
class ArchimedeanSpiral(private val step: Double) {
    /**
     * Puts the point of the spiral at angle [theta] into [position].
     */
    fun get(theta: Double, position: Point2d) {
        val r = getRadius(theta)
        position.set(r * cos(theta), r * sin(theta))
    }

    fun getRadius(theta: Double): Double {
        return step * theta
    }
}
