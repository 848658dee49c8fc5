// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.graphics

import java.awt.Font
import org.mkui.geom.Rectangle2D

/**
 * Measures text without a screen.
 */
interface IHeadless {
    /**
     * The logical bounds of [text] in [font], relative to its baseline origin; [g] may be null.
     */
    fun getStringBounds(g: Any?, font: Font, text: String): Rectangle2D
}
