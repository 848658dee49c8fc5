package com.zalrora

/**
 * Told when a model's data or its published tree changes, so views can repaint.
 */
fun interface TreeMapModelListener {
    fun treeMapModelChanged()
}
