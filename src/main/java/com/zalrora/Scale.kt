package com.zalrora

/**
 * How a leaf's size-column value is turned into its size.
 */
enum class Scale {
    Linear,
    SquareRoot,
}
