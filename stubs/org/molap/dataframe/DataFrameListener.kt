// Stand-in for the maker's org.molap.dataframe library: told of data frame changes.
package org.molap.dataframe

fun interface DataFrameListener<R, C> {
    fun dataFrameChanged(event: DataFrameEvent<R, C>)
}
