// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

/**
 * An affine transform, done by [java.awt.geom.AffineTransform]: the same matrix order
 * (m00, m10, m01, m11, m02, m12) and the same `TYPE_*` flags.
 */
class AffineTransform private constructor(private val at: java.awt.geom.AffineTransform) {

    constructor(flatMatrix: DoubleArray) : this(java.awt.geom.AffineTransform(flatMatrix))

    constructor(m00: Double, m10: Double, m01: Double, m11: Double, m02: Double, m12: Double) :
        this(java.awt.geom.AffineTransform(m00, m10, m01, m11, m02, m12))

    val type: Int
        get() = at.type

    /**
     * Fills the first six entries of [flatMatrix] in AWT order.
     */
    fun getMatrix(flatMatrix: DoubleArray) = at.getMatrix(flatMatrix)

    fun transform(src: DoubleArray, srcOff: Int, dst: DoubleArray, dstOff: Int, numPts: Int) =
        at.transform(src, srcOff, dst, dstOff, numPts)

    fun createTransformedShape(s: Shape): Shape? = AwtShape(at.createTransformedShape(s.toAwtShape()))

    companion object {
        fun getTranslateInstance(tx: Double, ty: Double) =
            AffineTransform(java.awt.geom.AffineTransform.getTranslateInstance(tx, ty))

        fun getScaleInstance(sx: Double, sy: Double) =
            AffineTransform(java.awt.geom.AffineTransform.getScaleInstance(sx, sy))

        fun getRotateInstance(theta: Double) =
            AffineTransform(java.awt.geom.AffineTransform.getRotateInstance(theta))
    }
}
