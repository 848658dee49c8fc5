package com.zalrora

/**
 * Hides the nodes its [predicate] accepts; they paint as background. Setting the predicate calls
 * [changed].
 */
class TreeMapFilter<N>(private val changed: () -> Unit) {
    @Volatile
    var predicate: ((N) -> Boolean)? = null
        set(value) {
            field = value
            changed()
        }

    fun isFiltered(node: N): Boolean = predicate?.invoke(node) ?: false
}
