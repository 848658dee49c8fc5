package com.zalrora.tagcloud

import java.awt.Font
import org.mkui.geom.AffineTransform
import org.mkui.geom.Shape

interface TextShape : Shape {
    fun createTransformedShape(at: AffineTransform?): Shape
    /**
     * Nullable, so callers must handle a shape without text.
     */
    fun getText(): String?
    fun getFont(): Font
    val isTextOutline: Boolean
}
