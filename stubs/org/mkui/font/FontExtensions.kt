// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.font

import java.awt.Font

/**
 * The size in points, fractional sizes kept.
 */
val Font.fontSize: Double
    get() = size2D.toDouble()

fun Font.deriveFontSize(size: Double): Font = deriveFont(size.toFloat())

fun Font.deriveFontWeight(weight: Weight): Font =
    deriveFont(if (weight == Weight.BOLD) style or Font.BOLD else style and Font.BOLD.inv())
