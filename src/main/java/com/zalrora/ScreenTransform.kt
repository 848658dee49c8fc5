package com.zalrora

/**
 * Maps world coordinates to the screen from the x and y range models and the screen size. The y
 * range counts from the bottom, so its window [value, value + extent] shows the world rows
 * [minimum + maximum - value - extent, minimum + maximum - value].
 */
class ScreenTransform(private val xRange: RangeModel, private val yRange: RangeModel) {
    var screenWidth: Int = 0
        private set

    var screenHeight: Int = 0
        private set

    fun setScreenSize(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
    }

    /** Screen units per world unit along x; 1 while there is no window. */
    val scaleX: Double
        get() = if (xRange.extent > 0 && screenWidth > 0) screenWidth.toDouble() / xRange.extent else 1.0

    val scaleY: Double
        get() = if (yRange.extent > 0 && screenHeight > 0) screenHeight.toDouble() / yRange.extent else 1.0

    /** The world x shown at the left edge. */
    val originX: Double
        get() = xRange.value

    /** The world y shown at the top edge. */
    val originY: Double
        get() = if (yRange.extent > 0) yRange.minimum + yRange.maximum - yRange.value - yRange.extent else 0.0

    fun worldToScreenX(x: Double): Double = (x - originX) * scaleX

    fun worldToScreenY(y: Double): Double = (y - originY) * scaleY
}
