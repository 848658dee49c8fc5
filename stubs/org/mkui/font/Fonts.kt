// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.font

import java.awt.Font

/**
 * Plain-call forms of [fontSize] and [Font.deriveFontSize]; a separate file, so that the JVM
 * signatures do not clash.
 */
fun getFontSize(font: Font): Double = font.fontSize

fun deriveFontSize(font: Font, size: Double): Font = font.deriveFontSize(size)
