package com.zalrora

/**
 * A group: the rows sharing the value [name] in [groupByColumn] below the path of its parents.
 * Its children are grouped by [childrenGroupByColumn], or are the leaves when that is null.
 */
class ParentTreeMapNode<Row : Any, Column : Any>(
    private val name: Any,
    model: AbstractTreeMapModel<Row, Column>,
    private val groupByColumn: Column?,
    override val childrenGroupByColumn: Column?,
) : AbstractTreeMapNode<Row, Column>(model) {
    override val children: MutableList<AbstractTreeMapNode<Row, Column>> = ArrayList()

    private val childByName = HashMap<Any, AbstractTreeMapNode<Row, Column>>()

    override val row: Row?
        get() = null

    override val labelName: String
        get() = name.toString()

    override val isLeaf: Boolean
        get() = false

    override fun getGroupByColumn(): Column? = groupByColumn

    override fun findChild(name: Any?): AbstractTreeMapNode<Row, Column>? = childByName[name]

    override fun add(child: AbstractTreeMapNode<Row, Column>) {
        adopt(child)
        children.add(child)
        if (child is ParentTreeMapNode) {
            childByName[child.name] = child
        }
    }
}
