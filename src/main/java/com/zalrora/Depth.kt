package com.zalrora

/**
 * How many levels below the current root are shown nested; deeper parents are painted as nodes.
 */
class Depth(var maximum: Int = Int.MAX_VALUE) {
    fun display(level: Int): Boolean = level <= maximum
}
