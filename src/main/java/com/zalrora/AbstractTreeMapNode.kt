package com.zalrora

import java.awt.Color
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage

/**
 * A node of a model's tree. The tree is built once per grouping; the geometry and colours are
 * the model's published layout, read through [model].
 */
abstract class AbstractTreeMapNode<Row : Any, Column : Any>(
    protected val model: AbstractTreeMapModel<Row, Column>,
) : MutableTreeMapNode<Column> {
    var parent: AbstractTreeMapNode<Row, Column>? = null
        private set

    /**
     * The child nodes in grouping order; null for a leaf.
     */
    abstract val children: List<AbstractTreeMapNode<Row, Column>>?

    val childrenOfTypeParent: List<AbstractTreeMapNode<Row, Column>>?
        get() = children?.filter { !it.isLeaf }

    val childCount: Int
        get() = children?.size ?: 0

    /**
     * The row of a leaf; null for a parent.
     */
    abstract val row: Row?

    abstract val labelName: String?

    val isRoot: Boolean
        get() = parent == null

    override val level: Int
        get() = parent?.let { it.level + 1 } ?: 0

    override fun hasNoChildren(): Boolean = childCount == 0

    override var size: Double
        get() = model.getSize(this)
        set(value) {
            model.setSize(this, value)
        }

    override var color: Color?
        get() = model.getColor(this)
        set(value) {
            model.layoutOf(this)?.color = value
        }

    override var shape: Shape?
        get() = model.getShape(this)
        set(value) {
            model.layoutOf(this)?.shape = value
        }

    override var nestedShape: Shape?
        get() = model.getNestedShape(this)
        set(value) {
            model.layoutOf(this)?.nestedShape = value
        }

    override val bounds: Rectangle2D?
        get() = shape?.bounds2D

    val cushionImage: CPImage?
        get() = model.createCushionImage(this)

    val cushionColor: Color?
        get() = model.createCushionColor(this)

    /**
     * The child grouped under [name], if any.
     */
    open fun findChild(name: Any?): AbstractTreeMapNode<Row, Column>? = null

    /**
     * Appends [child] and makes this node its parent.
     */
    open fun add(child: AbstractTreeMapNode<Row, Column>) {
        throw UnsupportedOperationException("A leaf has no children")
    }

    protected fun adopt(child: AbstractTreeMapNode<Row, Column>) {
        child.parent = this
    }

    override fun toString(): String = labelName ?: ""
}
