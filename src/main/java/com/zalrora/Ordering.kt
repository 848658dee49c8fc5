package com.zalrora

/**
 * The order in which a parent's children are handed to its algorithm.
 */
enum class Ordering {
    /** By size. */
    Size,

    /** By label name. */
    Label,

    /** In the order the rows were grouped. */
    Natural;

    enum class SortOrder {
        Ascending,
        Descending,
    }
}
