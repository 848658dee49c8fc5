// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.color

import java.awt.Color

/**
 * Named colours.
 */
class MkColorFactory {
    val darkGray: Color
        get() = Color.DARK_GRAY

    companion object {
        val instance = MkColorFactory()
    }
}
