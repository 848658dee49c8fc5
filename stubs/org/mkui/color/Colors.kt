// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.color

import java.awt.Color

/**
 * An opaque sRGB colour; channels 0-255.
 */
fun colorOf(red: UByte, green: UByte, blue: UByte): Color = Color(red.toInt(), green.toInt(), blue.toInt())

fun colorOf(red: Int, green: Int, blue: Int): Color = Color(red, green, blue)

/**
 * The same colour (alpha kept).
 */
fun colorOf(color: Color): Color = Color(color.rgb, true)

fun getURed(c: Color): UByte = c.red.toUByte()

fun getUGreen(c: Color): UByte = c.green.toUByte()

fun getUBlue(c: Color): UByte = c.blue.toUByte()

fun getUAlpha(c: Color): UByte = c.alpha.toUByte()
