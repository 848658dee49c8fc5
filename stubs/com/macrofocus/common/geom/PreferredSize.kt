// Stand-in for the maker's com.macrofocus.common library: a measured preferred size.
package com.macrofocus.common.geom

/**
 * A measurement that is taken again on each read, so it follows changes of what it measures.
 */
interface PreferredSize {
    val preferredSize: Dimension

    val preferredHeight: Double
}
