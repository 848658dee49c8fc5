package com.zalrora

import kotlin.math.max
import kotlin.math.min
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape

/**
 * Squarified layout: children are taken in the given order and laid in strips along the shorter
 * side of the space left, each strip growing while that keeps its worst aspect ratio from getting
 * worse. The first strip starts at the shape's top-left corner; together the children tile the
 * shape's bounds.
 */
class SquarifiedAlgorithm : AbstractAlgorithm() {
    override fun <N, Row, Column> breadthFirstLayout(
        shape: Shape,
        parent: N,
        children: Array<N>,
        sumSizes: Double,
        horizontalVanishingPoint: Int,
        verticalVanishingPoint: Int,
        accessor: TreeMapAccessor<in N>,
        worker: TreeMapWorker?,
    ): Boolean {
        val bounds = shape.bounds2D
        var x = bounds.x
        var y = bounds.y
        var w = bounds.width
        var h = bounds.height
        if (sumSizes <= 0.0 || w <= 0.0 || h <= 0.0) {
            // Nothing to share out: every child is left out.
            for (child in children) accessor.setShape(child, null)
            return false
        }
        // Area per unit of size.
        val scale = w * h / sumSizes
        val areas = DoubleArray(children.size) { max(0.0, accessor.getSize(children[it])) * scale }
        var start = 0
        while (start < children.size) {
            if (worker != null && worker.isCancelled) {
                return true
            }
            val side = min(w, h)
            var end = start + 1
            var sum = areas[start]
            while (end < children.size && worst(areas, start, end + 1, sum + areas[end], side) <= worst(areas, start, end, sum, side)) {
                sum += areas[end]
                end++
            }
            // The strip spans the shorter side; its thickness is its area over that side. The
            // last strip takes all the space left, so rounding leaves no gap.
            val last = end == children.size
            if (w >= h) {
                val thickness = if (last) w else if (h > 0) sum / h else 0.0
                var offset = y
                for (i in start until end) {
                    val length = if (i == end - 1) y + h - offset else if (sum > 0) areas[i] / sum * h else 0.0
                    accessor.setShape(children[i], Rectangle2D.Double(x, offset, thickness, length))
                    offset += length
                }
                x += thickness
                w -= thickness
            } else {
                val thickness = if (last) h else if (w > 0) sum / w else 0.0
                var offset = x
                for (i in start until end) {
                    val length = if (i == end - 1) x + w - offset else if (sum > 0) areas[i] / sum * w else 0.0
                    accessor.setShape(children[i], Rectangle2D.Double(offset, y, length, thickness))
                    offset += length
                }
                y += thickness
                h -= thickness
            }
            start = end
        }
        return false
    }

    /**
     * The worst aspect ratio of the strip made of areas[from until to], whose total is [sum],
     * laid along [side].
     */
    private fun worst(areas: DoubleArray, from: Int, to: Int, sum: Double, side: Double): Double {
        var maxArea = 0.0
        var minArea = Double.MAX_VALUE
        for (i in from until to) {
            maxArea = max(maxArea, areas[i])
            minArea = min(minArea, areas[i])
        }
        if (sum <= 0.0 || minArea <= 0.0) return Double.MAX_VALUE
        val s2 = side * side
        val sum2 = sum * sum
        return max(s2 * maxArea / sum2, sum2 / (s2 * minArea))
    }

    override fun toString(): String = "Squarified"
}
