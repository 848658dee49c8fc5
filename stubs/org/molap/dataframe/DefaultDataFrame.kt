// Stand-in for the maker's org.molap.dataframe library: a data frame held in memory.
package org.molap.dataframe

import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * A data frame held in memory. Rows are keyed by their index, columns by their name.
 *
 * ```
 * val df = DefaultDataFrame(listOf("Region", "Sales"), listOf(String::class, Double::class))
 * df.addRow("North", 12.0)
 * df.setValueAt(0, "Sales", 15.0)
 * ```
 */
class DefaultDataFrame(
    private val columnNames: List<String>,
    private val columnClasses: List<KClass<*>>,
    rows: List<List<Any?>> = emptyList(),
) : DataFrame<Int, String, Any> {
    private val data = ArrayList<Array<Any?>>()
    private val listeners = ArrayList<WeakReference<DataFrameListener<Int, String>>>()

    init {
        require(columnNames.size == columnClasses.size) { "One class is needed per column" }
        for (row in rows) data.add(toRow(row))
    }

    override val rowCount: Int
        get() = data.size

    override val columnCount: Int
        get() = columnNames.size

    override fun rows(): Iterable<Int> = 0 until rowCount

    override fun columns(): Iterable<String> = columnNames

    override fun getValueAt(row: Int, column: String): Any? = data[row][getColumnAddress(column)]

    override fun getColumnKey(index: Int): String = columnNames[index]

    override fun getColumnAddress(column: String): Int = columnNames.indexOf(column)

    override fun getColumnName(column: String): String? = column

    override fun getColumnClass(column: String): KClass<*> = columnClasses[getColumnAddress(column)]

    override fun getColumn(column: String): Series<Int, Any>? =
        if (getColumnAddress(column) >= 0) Series { row -> getValueAt(row, column) } else null

    /**
     * Sets one value and tells the listeners that [column] changed.
     */
    fun setValueAt(row: Int, column: String, value: Any?) {
        val index = getColumnAddress(column)
        require(index >= 0) { "No column $column" }
        data[row][index] = value
        fireDataFrameChanged(DataFrameEvent(listOf(column)))
    }

    /**
     * Appends a row holding [values] in column order and tells the listeners of an unscoped change.
     */
    fun addRow(vararg values: Any?) {
        data.add(toRow(values.asList()))
        fireDataFrameChanged(DataFrameEvent(null))
    }

    override fun addWeakDataFrameListener(listener: DataFrameListener<Int, String>) {
        synchronized(listeners) { listeners.add(WeakReference(listener)) }
    }

    override fun removeDataFrameListener(listener: DataFrameListener<Int, String>) {
        synchronized(listeners) { listeners.removeAll { it.get() == null || it.get() === listener } }
    }

    private fun fireDataFrameChanged(event: DataFrameEvent<Int, String>) {
        val live = synchronized(listeners) {
            listeners.removeAll { it.get() == null }
            listeners.mapNotNull { it.get() }
        }
        for (listener in live) listener.dataFrameChanged(event)
    }

    private fun toRow(values: List<Any?>): Array<Any?> {
        require(values.size == columnNames.size) { "A row needs ${columnNames.size} values" }
        return values.toTypedArray()
    }
}
