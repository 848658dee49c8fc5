/*
 * Extends the mkui text shape type so it can return its shape under an affine transform.
 */
package com.zalrora.tagcloud

import org.mkui.geom.AffineTransform
import org.mkui.geom.Shape

interface TextShape : org.mkui.geom.TextShape {
    /**
     * The transform may be null, so each implementation must handle a missing transform.
     */
    fun createTransformedShape(at: AffineTransform?): Shape
}
