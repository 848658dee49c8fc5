// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

import java.awt.Font

/**
 * A shape that stands for a text. Unless [isTextOutline], renderings draw [text] with [font],
 * starting at `bounds2D.x` on the baseline `bounds2D.maxY`; a font turned a quarter starts at the top,
 * `bounds2D.y`, its baseline the box's left edge.
 */
interface TextShape : Shape {
    val text: String?
    val font: Font?
    val isTextOutline: Boolean
}
