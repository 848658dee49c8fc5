// Stand-in for the maker's com.macrofocus.common library: an interval within bounds.
package com.macrofocus.common.interval

/**
 * An interval of [T] values within bounds. No member is used by this project.
 */
interface MutableBoundedInterval<T>
