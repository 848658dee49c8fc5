package com.zalrora

/**
 * How a parent's size is made from its children's sizes.
 */
enum class Aggregation {
    Sum,
    Average,
}
