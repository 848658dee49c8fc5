package com.zalrora.tagcloud

import org.mkui.geom.Rectangle2D

/**
 * Boxes around a shape for fast overlap tests. The root box is the shape's bounds; each box is cut
 * into four quarters, down to [nSubdivisions] levels, and a quarter is kept only where it meets the
 * shape. Every box is tested grown by [factor] about its centre, which leaves a small gap between
 * shapes (a factor of at least 1 keeps each grown box inside its grown parent).
 *
 * The boxes are built once from the untranslated shape, level by level as overlap tests reach
 * them, and are moved only through [setTranslation].
 */
class HierarchicalBoundingBoxes(private val shape: TextShape, private val nSubdivisions: Int, private val factor: Double) {
    private val root: Box

    private var translateX = 0.0
    private var translateY = 0.0

    init {
        val b = shape.bounds2D
        root = Box(b.x, b.y, b.width, b.height, 0)
    }

    /**
     * Moves all boxes by ([x], [y]) from the untranslated shape.
     */
    fun setTranslation(x: Double, y: Double) {
        translateX = x
        translateY = y
    }

    /**
     * True if a deepest box of this hierarchy overlaps one of [other]'s, each at its translation.
     */
    fun intersects(other: HierarchicalBoundingBoxes): Boolean {
        return intersects(root, other, other.root)
    }

    private fun intersects(a: Box, other: HierarchicalBoundingBoxes, b: Box): Boolean {
        if (!overlaps(a, other, b)) {
            return false
        }
        val aLeaf = a.level >= nSubdivisions
        val bLeaf = b.level >= other.nSubdivisions
        if (aLeaf && bLeaf) {
            return true
        }
        // The larger box is opened first, so both sides shrink at the same pace.
        return if (!aLeaf && (bLeaf || a.width * a.height >= b.width * b.height)) {
            a.children(shape).any { intersects(it, other, b) }
        } else {
            b.children(other.shape).any { intersects(a, other, it) }
        }
    }

    private fun overlaps(a: Box, other: HierarchicalBoundingBoxes, b: Box): Boolean {
        val aw = a.width * factor
        val ah = a.height * factor
        val bw = b.width * other.factor
        val bh = b.height * other.factor
        val ax = a.x + a.width / 2 - aw / 2 + translateX
        val ay = a.y + a.height / 2 - ah / 2 + translateY
        val bx = b.x + b.width / 2 - bw / 2 + other.translateX
        val by = b.y + b.height / 2 - bh / 2 + other.translateY
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah
    }

    /**
     * One box of the hierarchy, in the untranslated shape's coordinates.
     */
    private class Box(val x: Double, val y: Double, val width: Double, val height: Double, val level: Int) {
        private var children: List<Box>? = null

        /**
         * The quarters that meet [shape], made on first use.
         */
        fun children(shape: TextShape): List<Box> {
            var c = children
            if (c == null) {
                val w = width / 2
                val h = height / 2
                c = listOf(
                    Box(x, y, w, h, level + 1),
                    Box(x + w, y, w, h, level + 1),
                    Box(x, y + h, w, h, level + 1),
                    Box(x + w, y + h, w, h, level + 1)
                ).filter { shape.intersects(Rectangle2D.Double(it.x, it.y, it.width, it.height)) }
                children = c
            }
            return c
        }
    }
}
