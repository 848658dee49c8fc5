package com.zalrora

/**
 * Whether parents show around their children.
 */
enum class Nesting {
    Nested,
}
