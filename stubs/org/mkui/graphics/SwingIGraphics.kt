// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.graphics

import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Path2D

/**
 * [IGraphics] drawing on a [Graphics2D].
 */
class SwingIGraphics(private val g: Graphics2D) : IGraphics {
    private var path = Path2D.Double()

    override fun beginPath() {
        path = Path2D.Double()
    }

    override fun moveTo(x: Double, y: Double) = path.moveTo(x, y)

    override fun lineTo(x: Double, y: Double) = path.lineTo(x, y)

    override fun closePath() = path.closePath()

    override fun setColor(c: Color) {
        g.color = c
    }

    override fun fill() = g.fill(path)
}
