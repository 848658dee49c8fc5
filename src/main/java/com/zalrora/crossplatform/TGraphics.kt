package com.zalrora.crossplatform

import com.macrofocus.common.geom.PreferredSize
import java.awt.Color
import java.awt.Font
import org.mkui.color.MkColorFactory
import org.mkui.geom.AffineTransform
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage
import org.mkui.graphics.IGraphics
import org.mkui.labeling.EnhancedLabel

/**
 * The drawing surface the renderings, labelings and tooltips paint on, independent of the toolkit.
 */
interface TGraphics {
    /** True while painting for print or vector export. */
    var isPaintingForPrint: Boolean
    var background: Color
    var font: Font

    /** Saves the state; each call must be matched by one [restore]. */
    fun save()
    fun restore()
    fun clip(s: Shape?)
    fun softClip(shape: Shape?)
    fun hitClip(bounds: Rectangle?): Boolean

    fun setFill(c: Color?)
    fun setStroke(c: Color?)
    fun setColor(c: Color?)
    fun setLineWidth(lw: Double)
    fun setLineDash(dashPattern: DoubleArray?)
    fun setGlobalAlpha(alpha: Double)
    fun setRadialGradient()
    fun isInterpolationBilinear(): Boolean
    fun setInterpolationBilinear(bilinear: Boolean)
    fun isAntialias(): Boolean
    fun setAntialias(antialias: Boolean)
    fun isTextAntialias(): Boolean
    fun setTextAntialias(antialias: Boolean)

    fun translate(x: Int, y: Int)
    fun translate(tx: Double, ty: Double)
    fun rotate(theta: Double)
    fun rotate(theta: Double, x: Double, y: Double)
    fun scale(sx: Double, sy: Double)
    fun shear(shx: Double, shy: Double)
    fun transform(Tx: AffineTransform?)
    fun getTransform(): AffineTransform?
    fun setTransform(Tx: AffineTransform?)

    fun getColorFactory(): MkColorFactory
    /** The toolkit's own graphics object. */
    fun getNativeGraphics(): Any
    /** A path-building view of this surface. */
    fun getIGraphics(): IGraphics

    fun fill(s: Shape?)
    fun stroke(s: Shape?)
    fun fillText(str: String?, x: Int, y: Int)
    fun fillText(str: String?, x: Float, y: Float)
    fun getStringWidth(text: String?): Double
    fun strokeLine(x1: Int, y1: Int, x2: Int, y2: Int)
    fun fillRect(x: Int, y: Int, width: Int, height: Int)
    fun clearRect(x: Int, y: Int, width: Int, height: Int)
    fun strokeRect(x: Double, y: Double, width: Double, height: Double)
    fun fillRect(x: Double, y: Double, width: Double, height: Double)
    fun strokeRoundRect(x: Double, y: Double, width: Double, height: Double, arcWidth: Double, arcHeight: Double)
    fun fillRoundRect(x: Double, y: Double, width: Double, height: Double, arcWidth: Double, arcHeight: Double)
    fun drawOval(x: Int, y: Int, width: Int, height: Int)
    fun fillOval(x: Int, y: Int, width: Int, height: Int)
    fun drawArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int)
    fun fillArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int)
    fun drawPolyline(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int)
    fun drawPolygon(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int)
    fun fillPolygon(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int)

    fun createImage(width: Int, height: Int): CPImage?
    fun drawImage(img: CPImage?, x: Int, y: Int): Boolean
    fun drawImage(img: CPImage?, x: Int, y: Int, width: Int, height: Int): Boolean
    /** Draws the image scaled to width x height at x, y, clipped by the shape. */
    fun drawClippedImage(img: CPImage?, x: Int, y: Int, w: Int, h: Int, width: Int, height: Int, bounds: Rectangle?, shape: Shape?): Boolean

    fun paintLabel(l: EnhancedLabel, x: Int, y: Int, w: Int, h: Int)
    /** Measures the label; the result follows later changes of the label's font. */
    fun sizeLabel(l: EnhancedLabel, w: Int, h: Int): PreferredSize
    /** Sets the label's font to the largest size that fits, and returns that size. */
    fun fitTextInsideRectangle(elabel: EnhancedLabel?, pf: PreferredSize?, font: Font?, bounds: Rectangle2D?, scaleFactor: Double, expand: Boolean): Double
    /** The font size at which the label's widest word is maxWidth wide. */
    fun findMaxFontSize(elabel: EnhancedLabel?, font: Font?, maxWidth: Double): Double
}
