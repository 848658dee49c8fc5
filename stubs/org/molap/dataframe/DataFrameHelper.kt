// Stand-in for the maker's org.molap.dataframe library: computations over data frames.
package org.molap.dataframe

/**
 * The smallest and largest numeric value of a column, both null when it holds no number.
 */
class ColumnStatistics(val min: Number?, val max: Number?)

object DataFrameHelper {
    /**
     * The numeric minimum and maximum of [column]; values that are not numbers are skipped.
     */
    fun <R, C, V> getColumnStatistics(dataFrame: DataFrame<R, C, V>, column: C): ColumnStatistics {
        var min: Double? = null
        var max: Double? = null
        for (row in dataFrame.rows()) {
            val value = (dataFrame.getValueAt(row, column) as? Number)?.toDouble() ?: continue
            if (value.isNaN()) continue
            if (min == null || value < min) min = value
            if (max == null || value > max) max = value
        }
        return ColumnStatistics(min, max)
    }
}
