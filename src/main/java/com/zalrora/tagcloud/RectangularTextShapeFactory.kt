/*
 * Builds rectangular text shapes for the tag cloud, measuring their text off-screen.
 */
package com.zalrora.tagcloud

import com.zalrora.crossplatform.Headless
import java.awt.Font

/**
 * Makes [RectangularTextShape]s, measured off-screen by [headless].
 */
class RectangularTextShapeFactory(private val headless: Headless = Headless()) : TextShapeFactory {
    /**
     * Every shape made here shares this factory's one Headless measurer.
     */
    override fun createTextShape(text: String, font: Font): TextShape {
        return RectangularTextShape(headless, font, text)
    }
}
