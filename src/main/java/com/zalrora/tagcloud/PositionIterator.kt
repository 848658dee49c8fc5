package com.zalrora.tagcloud

import org.mkui.geom.Shape

/**
 * Walks outward from the origin over rectangular rings of grid points. Ring k holds the 8k points
 * whose larger grid coordinate is k; it is walked up its right side, left along its top, down its
 * left side and right along its bottom. The grid spacing is the step size, stretched along the
 * longer side of [shape] so the rings, and the cloud they fill, take the shape's proportions.
 */
class PositionIterator(shape: Shape) {
    private val xStretch: Double
    private val yStretch: Double

    private var stepSize = 1.0

    /**
     * Current ring, from 1.
     */
    private var ring = 1

    /**
     * Index of the next point on the ring, from 0 to 8·ring − 1.
     */
    private var index = 0

    init {
        val bounds = shape.bounds2D
        val aspect = bounds.width / bounds.height
        // A shape with no area or a degenerate side walks square rings.
        xStretch = if (aspect > 1.0 && aspect.isFinite()) aspect else 1.0
        yStretch = if (aspect < 1.0 && aspect > 0.0) 1.0 / aspect else 1.0
    }

    /**
     * Starts again at the first ring, with grid spacing [stepSize].
     */
    fun resetIterator(stepSize: Double) {
        this.stepSize = stepSize
        ring = 1
        index = 0
    }

    /**
     * Puts the next point of the walk into [position].
     */
    fun getNextPosition(position: Point2d) {
        val k = ring
        val side = index / (2 * k)
        val offset = index % (2 * k)
        val i: Int
        val j: Int
        when (side) {
            0 -> { i = k; j = -k + offset }
            1 -> { i = k - offset; j = k }
            2 -> { i = -k; j = k - offset }
            else -> { i = -k + offset; j = -k }
        }
        position.set(i * stepSize * xStretch, j * stepSize * yStretch)

        index++
        if (index == 8 * k) {
            ring++
            index = 0
        }
    }
}
