/*
 * Models a cushion as a height surface with one parabola per axis, and shades a colour by the
 * angle between the surface normal and the model's light source. The root constructor builds a
 * surface from the model alone. The other constructor copies a parent's coefficients and adds one
 * more ridge to them, so ridges pile up from level to level. fillRaster writes a whole shaded
 * block into an image, either packed or one channel per slot as the raster needs. computeColor
 * returns the single shade at the block's centre.
 */
package com.zalrora

import java.awt.Color
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import org.mkui.color.colorOf
import org.mkui.color.getUAlpha
import org.mkui.color.getUBlue
import org.mkui.color.getUGreen
import org.mkui.color.getURed
import org.mkui.graphics.CPImage

class Cushion {
    /**
     * Slots 0 and 1 hold the quadratic coefficients for x and y, and slots 2 and 3 the linear
     * ones, so the height at (x, y) is s0·x² + s2·x + s1·y² + s3·y.
     */
    private val _surface: DoubleArray = DoubleArray(4)

    constructor(
            master: Cushion?,
            model: TreeMapModel<*, *, *>?,
            x: Int,
            right: Int,
            wpixel: Int,
            y: Int,
            bottom: Int,
            hpixel: Int) {
        // With a null master all four coefficients stay zero, a flat surface; with a master the
        // model must be non-null.
        if (master != null) {
            val lightSourceHeight = model!!.settings.lightSourceHeight
            var nextcoeff: Double
            // A width of zero or less adds no ridge along x rather than dividing by zero.
            var factor = if (wpixel <= 0) 0.0 else 4 * lightSourceHeight / wpixel

            // The parabola -factor·x² + factor·(x + right)·x peaks halfway between x and right.
            // For example, with lightSourceHeight 0.5, wpixel 20, x 10 and right 30, factor is 0.1
            // and the linear term is 4, so the slope -0.2x + 4 is zero at x = 20.
            nextcoeff = factor * (right + x)
            _surface[2] = master._surface[2] + nextcoeff
            nextcoeff = factor
            _surface[0] = master._surface[0] - nextcoeff

            // The same ridge along y, peaking halfway between y and bottom, or none when hpixel is
            // zero or less.
            factor = if (hpixel <= 0) 0.0 else 4 * lightSourceHeight / hpixel
            nextcoeff = factor * (y + bottom)
            _surface[3] = master._surface[3] + nextcoeff
            nextcoeff = factor
            _surface[1] = master._surface[1] - nextcoeff
        }
    }

    /**
     * Builds the root surface: one ridge per axis and no parent coefficients to add to.
     */
    constructor(
            model: TreeMapModel<*, *, *>,
            x: Int, right: Int, wpixel: Int, y: Int, bottom: Int, hpixel: Int) {
        var factor = if (wpixel <= 0) 0.0 else 4 * model.settings.lightSourceHeight / wpixel
        var addTerm = x + right
        _surface[2] = factor * addTerm
        _surface[0] = -factor

        factor = if (hpixel <= 0) {
            0.0
        } else {
            4 * model.settings.lightSourceHeight / hpixel
        }
        addTerm = y + bottom
        _surface[3] = factor * addTerm
        _surface[1] = -factor
    }

    fun fillRaster(
            model: TreeMapModel<*, *, *>?,
            color: Color?,
            x0: Int,
            y0: Int,
            width: Int,
            height: Int,
            raster: CPImage) {
        if (color != null) {
            val y1 = y0 + height
            val x1 = x0 + width
            val colr = getURed(color).toInt() and 0xff
            val colg = getUGreen(color).toInt() and 0xff
            val colb = getUBlue(color).toInt() and 0xff
            // Ambient light sets the floor: with ambient 0.2, scal2 is 0.8, so a pixel facing away
            // gets 0.2 of the colour and one facing the light head-on gets 1.0.
            val scal1 = model!!.settings.lightSourceAmbient
            val scal2 = 1 - model.settings.lightSourceAmbient
            val l_x = model.normalizedLightSourceX
            val l_y = model.normalizedLightSourceY
            val l_z = model.normalizedLightSourceZ
            // The slope of s0·x² + s2·x is 2·s0·x + s2, and negating it with a z of 1 gives the
            // surface normal before it is scaled to unit length.
            val a_x = 2 * _surface[0]
            val a_y = 2 * _surface[1]
            val b_x = _surface[2]
            val b_y = _surface[3]

            var y = y0
            var x: Int
            var vx: Double
            // Pixels are sampled at their centres, hence the 0.5; vy depends only on the row, so
            // it is recomputed only after y advances.
            var vy = -(a_y * (y + 0.5) + b_y)
            // Rasters that store a whole pixel per array element take packed ints; the others take
            // four ints per pixel, in r, g, b, a order.
            if (!raster.isOneSamplePerArrayElement) {
                val imageData = IntArray(width * height)
                var idx = 0
                while (y < y1) {
                    x = x0
                    while (x < x1) {
                        vx = -(a_x * (x + 0.5) + b_x)
                        // The dot product with the light vector is divided by the normal's length
                        // only, and capped at 1 before the ambient mix.
                        val angle = min(1.0, (vx * l_x
                                + vy * l_y + l_z) / sqrt(vx * vx + vy * vy + 1.0))
                        val color_scal = min(1.0, max(0.0, scal2 * angle + scal1))
                        val r = (colr * color_scal).toInt()
                        val g = (colg * color_scal).toInt()
                        val b = (colb * color_scal).toInt()
                        val a = getUAlpha(color).toInt() and 0xff

                        // Pack into an int in 0xAARRGGBB format
                        val rgb = (a shl 24) + (r shl 16) + (g shl 8) + b
                        imageData[idx++] = rgb
                        x++
                    }
                    y++
                    vy = -(a_y * (y + 0.5) + b_y)
                }

                // Pixels are written from the raster's own origin; x0 and y0 only choose which
                // part of the surface is sampled.
                raster.setPixels(0, 0, width, height, imageData)
            } else {
                // Four slots per pixel, hence the shift by two.
                val imageData = IntArray((width * height) shl 2)
                var idx = 0
                while (y < y1) {
                    x = x0
                    while (x < x1) {
                        vx = -(a_x * (x + 0.5) + b_x)
                        val angle = min(1.0, (vx * l_x
                                + vy * l_y + l_z) / sqrt(vx * vx + vy * vy + 1.0))
                        val color_scal = min(1.0, max(0.0, scal2 * angle + scal1))
                        val r = (colr * color_scal).toInt()
                        val g = (colg * color_scal).toInt()
                        val b = (colb * color_scal).toInt()
                        val a = getUAlpha(color).toInt() and 0xff
                        imageData[idx++] = r
                        imageData[idx++] = g
                        imageData[idx++] = b
                        imageData[idx++] = a
                        x++
                    }
                    y++
                    vy = -(a_y * (y + 0.5) + b_y)
                }

                raster.setPixels(0, 0, width, height, imageData)
            }
        }
    }

    fun computeColor(
            model: TreeMapModel<*, *, *>,
            color: Color?,
            x0: Int,
            y0: Int,
            width: Int,
            height: Int): Color? {
        if (color != null) {
            val y1 = y0 + height
            val x1 = x0 + width
            val colr = getURed(color).toInt() and 0xff
            val colg = getUGreen(color).toInt() and 0xff
            val colb = getUBlue(color).toInt() and 0xff
            val scal1 = model.settings.lightSourceAmbient
            val scal2 = 1 - model.settings.lightSourceAmbient
            val l_x = model.normalizedLightSourceX
            val l_y = model.normalizedLightSourceY
            val l_z = model.normalizedLightSourceZ
            val a_x = 2 * _surface[0]
            val a_y = 2 * _surface[1]
            val b_x = _surface[2]
            val b_y = _surface[3]

            // Only the centre point is shaded; for example, x0 10 and width 20 sample x 20, and
            // the whole block gets that one flat shade.
            val y = (y0 + y1) / 2
            val x = (x0 + x1) / 2
            val vy = -(a_y * (y + 0.5) + b_y)
            val vx = -(a_x * (x + 0.5) + b_x)
            val angle = min(1.0, (vx * l_x
                    + vy * l_y + l_z) / sqrt(vx * vx + vy * vy + 1.0))
            val color_scal = min(1.0, max(0.0, scal2 * angle + scal1))
            val r = (colr * color_scal).toInt()
            val g = (colg * color_scal).toInt()
            val b = (colb * color_scal).toInt()
            // The result is built from r, g and b only; the input colour's alpha is not carried
            // into it.
            return colorOf(r, g, b)
        }
        // A null colour gives null rather than a shade.
        return null
    }
}
