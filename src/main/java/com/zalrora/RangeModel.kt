package com.zalrora

/**
 * A scroll range of a view along one axis: the world range [minimum, maximum] and the visible window,
 * which starts at [value] and is [extent] world units long.
 */
class RangeModel {
    var minimum: Double = 0.0
        private set

    var maximum: Double = 0.0
        private set

    var value: Double = 0.0
        private set

    var extent: Int = 0
        private set

    /** The largest extent the window may take, in world units. */
    var maximumExtent: Int = 0

    fun setMinMax(min: Double, max: Double) {
        minimum = min
        maximum = max
    }

    fun setValue(value: Double, extent: Int) {
        this.value = value
        this.extent = extent
    }
}
