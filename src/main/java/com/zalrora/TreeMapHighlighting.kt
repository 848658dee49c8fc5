package com.zalrora

/**
 * The highlighted nodes; active while there is at least one. Setting them calls [changed].
 */
class TreeMapHighlighting<N>(private val changed: () -> Unit) {
    @Volatile
    private var selected: Set<N> = emptySet()

    val isActive: Boolean
        get() = selected.isNotEmpty()

    fun isSelected(node: N): Boolean = node in selected

    fun setSelected(nodes: Collection<N>) {
        selected = nodes.toSet()
        changed()
    }
}
