/*
 * Fits label text to a box and keeps a rectangular soft clip for hit tests on top of TGraphics
 * drawing. fitTextInsideRectangle takes its ceiling from findMaxFontSize, which sizes the longest
 * word to the label's desired width. It then shrinks the label font at most MAX_ITERATION times
 * until the preferred height fits. softClip stores the bounds that hitClip tests against.
 */
package com.zalrora.crossplatform

import androidx.compose.runtime.internal.StabilityInferred
import com.macrofocus.common.geom.PreferredSize
import java.awt.Font
import kotlin.math.sqrt
import org.mkui.font.deriveFontSize
import org.mkui.font.getFontSize
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage
import org.mkui.labeling.EnhancedLabel

@StabilityInferred(parameters = 0)
abstract class AbstractTGraphics : TGraphics {

    companion object {
        const val MINIMUM_FONT_SIZE_TO_DISPLAY = 5f
        private const val MAX_ITERATION = 5
    }

    /**
     * Bounds of the last rectangular soft clip; null means no soft clip has been set, so every hit
     * test passes.
     */
    private var clipBounds: Rectangle? = null

    override fun fitTextInsideRectangle(
        elabel: EnhancedLabel?,
        pf: PreferredSize?,
        font: Font?,
        bounds: Rectangle2D?,
        scaleFactor: Double,
        expand: Boolean
    ): Double {
        return with(elabel!!) {
            // The width-based size is a ceiling: later steps only shrink the font for height and
            // never grow it past this.
            val maxFontSize = findMaxFontSize(elabel, font, desiredWidth.toDouble()) * scaleFactor
            var fontSize = maxFontSize

            this.font = deriveFontSize(this.font!!, fontSize)
            var pfSize = pf!!.preferredSize

            var h = pfSize.height - insetTop - insetBottom
            var count = 0
            while (h > desiredHeight && count < MAX_ITERATION) {
                count++

                val scale = desiredHeight / h
                // The square root makes each step gentler than the height ratio. For example,
                // height 200 against desiredHeight 50 gives scale 0.25 and factor 0.5, so a 20 pt
                // font becomes 10 pt.
                val scale1 = sqrt(scale)
                var newFontSize = getFontSize(this.font!!) * scale1
                if (newFontSize > maxFontSize) {
                    newFontSize = maxFontSize
                }

                fontSize = newFontSize
                val oldFontSize: Double = getFontSize(this.font!!)
                val f1: Font = deriveFontSize(this.font!!, fontSize)
                val newFontSize2: Double = getFontSize(f1)
                // Stops when deriving gives back the same size, since another pass would measure
                // the same height again.
                if (newFontSize2 == oldFontSize) {
                    break // the font size did not change any further
                }

                this.font = f1
                if (fontSize < MINIMUM_FONT_SIZE_TO_DISPLAY) {
                    break
                }

                // The loop only converges if pf measures this label, so that its height follows
                // the font just set.
                pfSize = pf.preferredSize
                h = pfSize.height - insetTop - insetBottom
            }

            fontSize
        }
    }

    override fun findMaxFontSize(elabel: EnhancedLabel?, font: Font?, maxWidth: Double): Double {
        // Sets this graphics font first so that getStringWidth measures each word in the given
        // font.
        this.font = font!!

        // longest word
        val strings: List<String> = elabel!!.text!!.split(" ")
        var longestWord: String? = null
        var longestWidth = 0.0

        // first, check the widest of all words
        for (word in strings) {
            // Words come from splitting on single spaces, and the widest one sets the scale. For
            // example, font 12, maxWidth 100 and a widest width of 150 give 8.
            val preferredWidth = getStringWidth(word)
            if (preferredWidth > longestWidth) {
                longestWidth = preferredWidth
                longestWord = word
            }
        }

        // find out the maximum fontSize based on the longest word; with no word of any width the
        // font keeps its size
        return if (longestWidth > 0) getFontSize(font) * maxWidth / longestWidth else getFontSize(font)
    }

    override fun drawClippedImage(
        img: CPImage?, x: Int, y: Int,
        w: Int, h: Int, width: Int, height: Int,
        bounds: Rectangle?, shape: Shape?
    ): Boolean {
        // save and restore bracket the clip so that it applies only to this image.
        save()
        clip(shape)

        val b = drawImage(img, x, y, w, h)

        restore()
        return b
    }

    override fun softClip(shape: Shape?) {
        if (shape is Rectangle2D) {
            // A shape that is not a rectangle leaves the previous bounds in place.
            clipBounds = shape.bounds
        }
    }

    override fun hitClip(bounds: Rectangle?): Boolean {
        if (clipBounds != null) {
            if (!clipBounds!!.intersects(bounds!!)) {
                return false
            }
        }
        return true
    }
}
