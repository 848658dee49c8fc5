// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.graphics

/**
 * Margins in pixels, in the order of [java.awt.Insets].
 */
data class Insets(val top: Int, val left: Int, val bottom: Int, val right: Int)
