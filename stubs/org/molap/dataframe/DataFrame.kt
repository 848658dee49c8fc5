// Stand-in for the maker's org.molap.dataframe library: a table of values by row and column key.
package org.molap.dataframe

import kotlin.reflect.KClass

/**
 * A table whose rows are keyed by [R], whose columns are keyed by [C] and whose values are [V].
 */
interface DataFrame<R, C, V> {
    val rowCount: Int

    val columnCount: Int

    fun rows(): Iterable<R>

    fun columns(): Iterable<C>

    fun getValueAt(row: R, column: C): V?

    fun getColumnKey(index: Int): C

    /**
     * The index of [column] among the columns.
     */
    fun getColumnAddress(column: C): Int

    fun getColumnName(column: C): String?

    fun getColumnClass(column: C): KClass<*>

    /**
     * The values of [column], or null when there is no such column.
     */
    fun getColumn(column: C): Series<R, V>?

    /**
     * Registers [listener] without keeping it alive: it is dropped once nothing else refers to it.
     */
    fun addWeakDataFrameListener(listener: DataFrameListener<R, C>)

    fun removeDataFrameListener(listener: DataFrameListener<R, C>)
}

/**
 * One column's values by row.
 */
fun interface Series<R, V> {
    operator fun get(row: R): V?
}
