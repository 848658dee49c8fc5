package com.zalrora

import java.awt.Color
import kotlin.reflect.KClass
import org.mkui.colormap.MutableColorMap
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage

/**
 * A tree of nodes [N] grouped from the rows [Row] of a table by its columns [Column], with each
 * node's shape (in world coordinates), colour and size. Views read it and repaint when a
 * [TreeMapModelListener] is told of a change.
 */
interface TreeMapModel<N, Row, Column> {
    val settings: TreeMapSettings<Column>

    /**
     * The root of the latest published tree, or null before the first grouping is done.
     */
    val currentRoot: N?

    val filter: TreeMapFilter<N>

    val search: TreeMapFilter<N>

    val highlighting: TreeMapHighlighting<N>

    /**
     * The unit vector towards the light that shades cushions.
     */
    val normalizedLightSourceX: Double

    val normalizedLightSourceY: Double

    val normalizedLightSourceZ: Double

    fun addTreeMapModelListener(listener: TreeMapModelListener)

    fun removeTreeMapModelListener(listener: TreeMapModelListener)

    /**
     * Blocks until the latest grouping or layout request has been published.
     */
    fun waitUntilReady()

    fun getParent(node: N): N?

    fun isRoot(node: N): Boolean

    fun getLevel(node: N): Int

    fun getChildCount(node: N): Int

    fun hasNoChildren(node: N): Boolean

    fun getChildren(parent: N): Iterable<N>

    fun getChildrenOfTypeParent(parent: N): Iterable<N>

    /**
     * [root] and every node below it, each parent before its children.
     */
    fun preorderEnumeration(root: N): Iterable<N>

    /**
     * The parents among [preorderEnumeration].
     */
    fun parentPreorderEnumeration(root: N): Iterable<N>

    fun getNode(row: Row): N

    /**
     * The column whose value [node] groups, null for the root and the leaves.
     */
    fun getGroupByColumn(node: N): Column?

    fun getLabelName(node: N): String?

    fun getShape(node: N): Shape?

    /**
     * The part of [node]'s shape left to its children once its labeling has taken its header.
     */
    fun getNestedShape(node: N): Shape?

    fun getBounds(node: N): Rectangle2D

    fun getColor(node: N): Color?

    fun getCushionImage(node: N): CPImage?

    fun getCushionColor(node: N): Color?

    fun getValueAt(node: N, column: Column): Any?

    fun getRowCount(): Int

    fun getColumnCount(): Int

    fun columns(): Iterable<Column>

    fun getTreeMapColumn(columnIndex: Int): Column?

    fun getTreeMapColumnByName(columnName: String?): Column?

    fun getColumnName(column: Column): String?

    fun getColumnClass(column: Column): KClass<*>

    fun isNumericType(column: Column): Boolean

    fun isTemporalType(column: Column): Boolean

    fun isEveryValueUnique(column: Column?): Boolean

    fun getNumericMin(column: Column?): Double?

    fun getNumericMax(column: Column?): Double?

    fun setNumericMin(column: Column?, min: Double)

    fun setNumericMax(column: Column?, max: Double)

    fun createDefaultColorMap(column: Column): MutableColorMap

    fun createCategoricalColorMap(column: Column?): MutableColorMap
}
