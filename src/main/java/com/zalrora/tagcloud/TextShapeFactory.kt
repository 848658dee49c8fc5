package com.zalrora.tagcloud

import java.awt.Font

/**
 * Makes the shape of a word.
 */
interface TextShapeFactory {
    fun createTextShape(text: String, font: Font): TextShape
}
