/*
 * Copies affine transforms between the org.mkui type and java.awt.geom.AffineTransform through a
 * six-entry flat matrix, and passes null through as null.
 */
package com.zalrora.crossplatform

import androidx.compose.runtime.internal.StabilityInferred
import org.mkui.geom.AffineTransform as MKAffineTransform

@StabilityInferred(parameters = 0)
object AffineTransformHelper {

    fun from(at: MKAffineTransform?): java.awt.geom.AffineTransform?{
        return if (at != null) {
            // getMatrix fills the six entries that the other type's constructor reads back.
            val flatMatrix = DoubleArray(6)
            at.getMatrix(flatMatrix)
            java.awt.geom.AffineTransform(flatMatrix)
        } else null
    }

    fun convert(at: java.awt.geom.AffineTransform?): MKAffineTransform? {

        return if (at != null) {
            val flatMatrix = DoubleArray(6)
            at.getMatrix(flatMatrix)
            MKAffineTransform(flatMatrix)
        } else null
    }

}
