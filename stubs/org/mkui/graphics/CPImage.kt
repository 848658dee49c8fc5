// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.graphics

import java.awt.Graphics2D
import java.awt.image.BufferedImage

/**
 * An image over a [BufferedImage].
 */
class CPImage(val nativeImage: BufferedImage) {
    val width: Int
        get() = nativeImage.width

    val height: Int
        get() = nativeImage.height

    /**
     * False: [setPixels] takes one packed 0xAARRGGBB int per pixel.
     */
    val isOneSamplePerArrayElement: Boolean
        get() = false

    fun createGraphics(): Graphics2D = nativeImage.createGraphics()

    /**
     * Writes a w×h block of packed ARGB pixels at (x, y), row by row.
     */
    fun setPixels(x: Int, y: Int, w: Int, h: Int, data: IntArray) = nativeImage.setRGB(x, y, w, h, data, 0, w)
}
