package com.zalrora.tagcloud

/**
 * A child of the laid-out parent shown as a word. Words compare by size.
 */
interface Word<N> : Comparable<Word<N>?> {
    /**
     * The node the word stands for.
     */
    val treeMapNode: N

    /**
     * The word's shape at its current location.
     */
    val shapeForLayout: TextShape

    fun intersects(otherWord: Word<N>?): Boolean

    /**
     * Moves the word to [position]; its coordinates are copied.
     */
    fun setLocation(position: Point2d?)
}
