/*
 * Presents a DataFrame as a tree map, in which every row becomes a leaf and the leaves sit under
 * parent nodes keyed by the row's values in the configured group-by columns. Both the dataFrame
 * setter and the change listener clear the cached numeric ranges and the aggregation cache and
 * fire a model change. They then call either scheduleUpdateGroupBy or scheduleUpdateLayout.
 * doGroupBy turns each row into a path of group values, and the five-argument addChild walks that
 * path, reusing or creating parent nodes, and attaches a leaf that is cached per row in rowNode.
 * Column minimums and maximums are computed lazily from column statistics and can be overridden
 * through the setters.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import com.zalrora.colormap.DataFrameColorMapFactory
import java.awt.Color
import kotlin.reflect.KClass
import org.mkui.colormap.MutableColorMap
import org.mkui.graphics.CPImage
import org.molap.dataframe.DataFrame
import org.molap.dataframe.DataFrameEvent
import org.molap.dataframe.DataFrameHelper
import org.molap.dataframe.DataFrameListener

class DefaultTreeMapModel<Row : Any, Column : Any>(
    dataFrame: DataFrame<Row, Column, Any>,
) : AbstractTreeMapModel<Row, Column>() {

    override var dataFrame: DataFrame<Row, Column, Any>? = null
        set(value) {
            // An identity check, so assigning the frame that is already set does nothing and does
            // not register the listener a second time.
            if (field !== value) {
                // The listener is detached from the old frame first, so that frame stops notifying
                // this model once it is replaced.
                field?.removeDataFrameListener(dataFrameListener)
                field = value
                field?.addWeakDataFrameListener(dataFrameListener)
                // The ranges, sizes and colour maps of the old frame do not hold for the new one.
                _mins.clear()
                _maxs.clear()
                clearAggregationCache()
                fireTableModelChanged()
                scheduleUpdateGroupBy()
            }
        }

    private val _columns: MutableMap<Column, Column> = HashMap()
    /**
     * A key that maps to null records that the statistics had no value; containsKey in the getters
     * tells this apart from a column whose range has not been computed yet.
     */
    private val _maxs: MutableMap<Column, Double?> = HashMap()
    private val _mins: MutableMap<Column, Double?> = HashMap()

    val dataFrameListener: DataFrameListener<Row, Column> = object : DataFrameListener<Row, Column> {
        override fun dataFrameChanged(event: DataFrameEvent<Row, Column>) {
            // Read once per event; grouping columns decide below whether rows must be regrouped or
            // only laid out again.
            val groupByTreeMapColumns = settings.groupByColumns
            _mins.clear()
            _maxs.clear()

            clearAggregationCache()
            fireTableModelChanged()

            val affectedColumns = event.affectedColumns
            // A null set of affected columns is treated as a change to everything, so the whole
            // tree is regrouped.
            if (affectedColumns == null) {
                scheduleUpdateGroupBy()
                return
            }

            // A change in a grouping column requires regrouping, otherwise a relayout is enough
            if (groupByTreeMapColumns != null) {
                // For example, with grouping [Region, City], an event touching City regroups,
                // while one touching only a value column falls through to scheduleUpdateLayout.
                for (groupByTreeMapColumn in groupByTreeMapColumns) {
                    if (groupByTreeMapColumn != null) {
                        for (column in affectedColumns) {
                            if (column == groupByTreeMapColumn) {
                                scheduleUpdateGroupBy()
                                return
                            }
                        }
                    }
                }
            }

            scheduleUpdateLayout()
        }
    }

    /**
     * Kotlin runs initializers in textual order, and the setter uses _mins, _maxs and
     * dataFrameListener, so this block must stay below those declarations.
     */
    init {
        this.dataFrame = dataFrame
        initDefaults()
    }

    override fun getLabelName(node: AbstractTreeMapNode<Row, Column>): String? {
        return node.labelName
    }

    override fun getParent(node: AbstractTreeMapNode<Row, Column>): AbstractTreeMapNode<Row, Column>? {
        return node.parent
    }

    override fun isRoot(node: AbstractTreeMapNode<Row, Column>): Boolean {
        return node.isRoot
    }

    override fun getChildCount(node: AbstractTreeMapNode<Row, Column>): Int {
        return node.childCount
    }

    override fun getChildren(parent: AbstractTreeMapNode<Row, Column>): Iterable<AbstractTreeMapNode<Row, Column>> {
        // The !! throws if the node has no child collection.
        return parent.children!!
    }

    override fun getChildrenOfTypeParent(parent: AbstractTreeMapNode<Row, Column>): Iterable<AbstractTreeMapNode<Row, Column>> {
        return parent.childrenOfTypeParent!!
    }

    override fun getCushionImage(node: AbstractTreeMapNode<Row, Column>): CPImage? {
        return node.cushionImage
    }

    override fun getCushionColor(node: AbstractTreeMapNode<Row, Column>): Color? {
        return node.cushionColor
    }

    override fun createRootNode(childrenGroupByColumn: Column?): AbstractTreeMapNode<Row, Column> {
        return ParentTreeMapNode<Row, Column>("root", this, null, childrenGroupByColumn)
    }

    protected fun createLeafNode(row: Row): AbstractTreeMapNode<Row, Column> {
        // Each row maps to a single leaf, so regrouping reuses the same node object for a row;
        // getNode relies on this map and throws for a row that has never been grouped.
        return if (rowNode.containsKey(row)) {
            rowNode[row]!!
        } else {
            val node: AbstractTreeMapNode<Row, Column> = LeafTreeMapNode<Row, Column>(row, this)
            rowNode[row] = node
            node
        }
    }

    override fun getNode(row: Row): AbstractTreeMapNode<Row, Column> {
        return rowNode[row]!!
    }

    protected fun createParentNode(
        name: Any,
        groupByColumn: Column,
        childrenGroupByColumn: Column?,
    ): AbstractTreeMapNode<Row, Column> {
        return ParentTreeMapNode<Row, Column>(name, this, groupByColumn, childrenGroupByColumn)
    }

    protected fun findChild(parent: AbstractTreeMapNode<Row, Column>, name: Any?): AbstractTreeMapNode<Row, Column>? {
        return parent.findChild(name)
    }


    protected fun addChild(parent: AbstractTreeMapNode<Row, Column>, child: AbstractTreeMapNode<Row, Column>) {
        parent.add(child)
    }

    override fun doGroupBy(parent: AbstractTreeMapNode<Row, Column>?, worker: TreeMapWorker?): Boolean {
        val groupByColumns = settings.groupByColumns
        val groupByTreeMapColumns: MutableList<Column?>
        if (groupByColumns != null) {
            // True only when the list holds no null entries.
            val nonNull =
                groupByColumns.count { it != null } == groupByColumns.size
            if (nonNull) {
                groupByTreeMapColumns = groupByColumns.toMutableList<Column?>()
            } else {
                // Nulls are dropped and order is kept, so [A, null, B] becomes [A, B]; the loop
                // below writes the same values back in the same order.
                groupByTreeMapColumns = groupByColumns.filterNotNull().toMutableList<Column?>()
                var i = 0
                for (c in groupByColumns) {
                    if (c != null) {
                        groupByTreeMapColumns[i++] = c
                    }
                }
            }
        } else {
            groupByTreeMapColumns = mutableListOf()
        }

        if (dataFrame != null) {
            for (row in dataFrame!!.rows()) {
                // When a frame is present, worker must be non-null. Cancelling returns true part
                // way through, and a full pass returns false.
                if (worker!!.isCancelled) {
                    return true
                }

                var path: MutableList<Any> = mutableListOf()
                var groupBy: MutableList<Column> = mutableListOf()
                var childrenGroupBy: MutableList<Column?> = mutableListOf()
                // With no grouping columns, path stays empty and every leaf is added straight
                // under parent.
                if (groupByTreeMapColumns != null && groupByTreeMapColumns.isNotEmpty()) {
                    path = ArrayList(groupByTreeMapColumns.size)
                    groupBy = ArrayList(groupByTreeMapColumns.size)
                    childrenGroupBy = ArrayList(groupByTreeMapColumns.size)

                    for (i in groupByTreeMapColumns.indices) {
                        val columnKey = groupByTreeMapColumns[i]!!
                        // The column that groups the next level is the next column in the list, or
                        // null at the deepest level.
                        val childrenGroupByColumn = if (i < groupByTreeMapColumns.size - 1)
                            groupByTreeMapColumns[i + 1]
                        else
                            null

                        val value = dataFrame!!.getValueAt(row, columnKey)
                        // An array value spreads over several levels, all tagged with the same
                        // column. For example, ["EU", "FR"] adds two path entries, and groupBy
                        // gets columnKey twice. requireNoNulls throws if any element is null.
                        if (value != null && cpHelper.isArray(value::class)) {
                            val paths = value as Array<Any?>
                            path.addAll(paths.requireNoNulls())
                            for (j in paths.indices) {
                                if (columnKey != null) {
                                    groupBy.add(columnKey)
                                    childrenGroupBy.add(childrenGroupByColumn)
                                }
                            }
                        } else if (value != null) {
                            val columnSettings = settings.getColumnSettings(columnKey)
                            // The formatted HTML text becomes the path key, so values that format
                            // to the same text share one parent node.
                            if (columnSettings.format != null) {
                                val format: CPFormat<Any?> = columnSettings.format!!
                                val v = format.formatHtml(value, false)!!
                                path.add(v)
                            } else {
                                path.add(value)
                            }
                            groupBy.add(columnKey)
                            childrenGroupBy.add(childrenGroupByColumn)
                        }
                    }
                }
                addChild(parent!!, path, groupBy, childrenGroupBy, row)
            }
        }

        return false
    }

    protected fun addChild(
        parent: AbstractTreeMapNode<Row, Column>,
        path: List<Any>,
        groupBy: List<Column>,
        childrenGroupBy: List<Column?>,
        row: Row,
    ) {
        // For path ["EU", "Paris"], it finds or creates EU under parent, then Paris under EU, and
        // then adds the row's leaf there. groupBy and childrenGroupBy must be index-aligned with
        // path, and doGroupBy keeps them aligned by appending to all three together.
        var node = parent
        for (i in path.indices) {
            val value = path[i]
            val child: AbstractTreeMapNode<Row, Column>
            // hasNoChildren is checked first, so findChild is only asked on nodes that already
            // have children.
            if (!hasNoChildren(node) && findChild(node, value) != null) {
                child = findChild(node, value)!!
            } else {
                child = createParentNode(value, groupBy[i], childrenGroupBy[i])
                addChild(node, child)
            }
            node = child
        }

        // last leaf node
        node.add(createLeafNode(row))
    }

    override fun getTreeMapColumn(columnIndex: Int): Column? {
        // Indexes outside 0 until columnCount give null, but a missing frame throws because of the
        // !!.
        return if (columnIndex >= 0 && columnIndex < dataFrame!!.columnCount) {
            dataFrame!!.getColumnKey(columnIndex)
        } else {
            null
        }
    }

    override fun getTreeMapColumnByName(columnName: String?): Column? {
        for (c in dataFrame!!.columns()) {
            // The name comparison is case-sensitive. A match is turned into an address and
            // resolved back through getTreeMapColumn.
            if (dataFrame!!.getColumnName(c).equals(columnName, false)) {
                return getTreeMapColumn(dataFrame!!.getColumnAddress(c))
            }
        }
        return null
    }

    override fun getRowCount(): Int {
        // A model with no frame reports zero rows, and getColumnCount likewise reports zero
        // columns.
        return dataFrame?.rowCount ?: 0
    }

    override fun getColumnCount(): Int {
        return dataFrame?.columnCount ?: 0
    }

    override fun columns(): Iterable<Column> {
        return dataFrame!!.columns()
    }

    override fun getColumnName(column: Column): String? {
        return if (dataFrame != null) {
            dataFrame!!.getColumnName(column)
        } else {
            null
        }
    }

    override fun getColumnClass(column: Column): KClass<*> {
        return dataFrame!!.getColumnClass(column)
    }

    @Synchronized
    override fun getValueAt(node: AbstractTreeMapNode<Row, Column>, column: Column): Any? {
        // Parent nodes carry no row, so they yield null here.
        val row = node.row
        return if (row != null) dataFrame!!.getValueAt(row, column) else null
    }

    override fun isEveryValueUnique(column: Column?): Boolean {
        // Float and Double columns count as unique without a scan; any other column is scanned
        // below.
        var everyValueUnique =
            getColumnClass(column!!) == Float::class || getColumnClass(column) == Double::class

        if (!everyValueUnique) {
            everyValueUnique = true
            // The scan stops at the first repeat, so two null cells also make a column non-unique,
            // and an empty frame counts as unique.
            val values: MutableSet<Any?> = HashSet()

            val c = dataFrame!!.getColumn(column)
            for (row in dataFrame!!.rows()) {
                val value = c!![row]

                if (values.contains(value)) {
                    everyValueUnique = false
                    break
                }
                values.add(value)
            }
        }

        return everyValueUnique
    }

    override fun getNumericMax(column: Column?): Double? {
        if (column != null) {
            // The result is computed once per column and kept until a frame change or a data event
            // clears _maxs; getNumericMin works the same way with _mins.
            if (!_maxs.containsKey(column)) {
                val stats = DataFrameHelper.getColumnStatistics(dataFrame!!, column)
                _maxs[column] = stats.max?.toDouble()
            }
            return _maxs[column]
        }
        return null
    }

    override fun getNumericMin(column: Column?): Double? {
        if (column != null) {
            if (!_mins.containsKey(column)) {
                val stats = DataFrameHelper.getColumnStatistics(dataFrame!!, column)
                _mins[column] = stats.min?.toDouble()
            }
            return _mins[column]
        }
        return null
    }

    override fun setNumericMax(column: Column?, max: Double) {
        // The override stays in effect only until the next frame change or data event clears the
        // map, and a null column throws.
        _maxs[column!!] = max
        scheduleUpdateLayout()
    }

    override fun setNumericMin(column: Column?, min: Double) {
        _mins[column!!] = min
        scheduleUpdateLayout()
    }

    override fun createDefaultColorMap(column: Column): MutableColorMap {
        // Statistics are computed fresh here rather than read from _mins and _maxs, so values set
        // through setNumericMin and setNumericMax do not reach the default colour map.
        val stat = DataFrameHelper.getColumnStatistics(dataFrame!!, column)
        return DataFrameColorMapFactory.createColorMap(colorMapFactory, dataFrame, column, stat.min, stat.max)
    }

    override fun createCategoricalColorMap(column: Column?): MutableColorMap {
        return DataFrameColorMapFactory.createQualitativeColorMap(colorMapFactory, dataFrame, column!!)
    }
}
