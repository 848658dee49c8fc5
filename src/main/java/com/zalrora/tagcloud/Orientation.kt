package com.zalrora.tagcloud

/**
 * Direction in which a word is written.
 */
enum class Orientation {
    Horizontal,
    Vertical
}
