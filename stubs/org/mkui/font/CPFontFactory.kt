// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.font

import java.awt.Font

/**
 * Makes fonts by family, style (as [Font.getStyle]) and size in points.
 */
open class CPFontFactory {
    open fun createFont(family: String, style: Int, size: Double): Font = Font(family, style, 1).deriveFont(size.toFloat())
}
