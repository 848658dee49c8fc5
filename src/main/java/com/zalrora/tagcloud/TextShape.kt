package com.zalrora.tagcloud

import java.awt.Font
import org.mkui.geom.AffineTransform
import org.mkui.geom.Shape

interface TextShape : org.mkui.geom.TextShape {
    fun createTransformedShape(at: AffineTransform?): Shape
    /**
     * Nullable, so callers must handle a shape without text.
     */
    override val text: String?
    override val font: Font
    override val isTextOutline: Boolean
}
