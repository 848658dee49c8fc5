// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.graphics

import java.awt.Color

/**
 * Canvas-style drawing: build a path, then fill it with the current colour.
 */
interface IGraphics {
    fun beginPath()
    fun moveTo(x: Double, y: Double)
    fun lineTo(x: Double, y: Double)
    fun closePath()
    fun setColor(c: Color)
    fun fill()
}
