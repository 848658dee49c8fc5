// Stand-in for the maker's org.molap.dataframe library: what changed in a data frame.
package org.molap.dataframe

/**
 * A change of a data frame. [affectedColumns] names the changed columns, or is null when the
 * change is not limited to some columns (rows added, for example).
 */
class DataFrameEvent<R, C>(val affectedColumns: Iterable<C>?)
