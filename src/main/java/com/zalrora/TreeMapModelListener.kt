package com.zalrora

/**
 * Told when a model's data or its published tree changes, so views can repaint. It may be called
 * on the model's worker thread, so it must not wait for the model.
 */
fun interface TreeMapModelListener {
    fun treeMapModelChanged()
}
