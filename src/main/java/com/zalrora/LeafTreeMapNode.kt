package com.zalrora

/**
 * One row of the data frame.
 */
class LeafTreeMapNode<Row : Any, Column : Any>(
    override val row: Row,
    model: AbstractTreeMapModel<Row, Column>,
) : AbstractTreeMapNode<Row, Column>(model) {
    override val children: List<AbstractTreeMapNode<Row, Column>>?
        get() = null

    /**
     * The value of the first label column, or the row itself without label columns.
     */
    override val labelName: String
        get() = model.settings.getLabelsColumns()?.firstOrNull()?.let { model.getValueAt(this, it) }?.toString() ?: row.toString()

    override val isLeaf: Boolean
        get() = true

    override fun getGroupByColumn(): Column? = null

    override val childrenGroupByColumn: Column?
        get() = null
}
