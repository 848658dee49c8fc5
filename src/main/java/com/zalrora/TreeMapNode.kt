/*
 * A read-only view of one treemap cell: its color, size, shapes, bounds, nesting level, grouping
 * columns and whether it is a leaf.
 */
package com.zalrora

import java.awt.Color
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape

interface TreeMapNode<Column> {
    val color: Color?

    val size: Double

    val shape: Shape?

    val nestedShape: Shape?

    val bounds: Rectangle2D?

    val level: Int

    fun getGroupByColumn(): Column?

    val childrenGroupByColumn: Column?

    fun hasNoChildren(): Boolean

    val isLeaf: Boolean
}
