package com.zalrora

/**
 * Which levels below the current root are shown nested: all of them.
 */
class Depth {
    fun display(level: Int): Boolean = true
}
