/*
 * Adapts a Swing Graphics2D to the cross-platform graphics interface. Nearly every drawing,
 * transform, hint and color call is forwarded to the current gc, and mkui shapes, transforms and
 * dash arrays are converted to AWT types on the way. save and restore keep a stack of Graphics2D
 * copies, so calls made between them only change the copy, and each save needs a matching restore.
 * Labels are painted and measured through one renderer component that is refilled with the label
 * data before each use. Clipped images either go through the base class or through an alpha-mask
 * image, chosen by the clipping mode and the antialiasing hint.
 */
package com.zalrora.crossplatform

import com.macrofocus.common.geom.PreferredSize
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.Image
import java.awt.Paint
import java.awt.Polygon
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.Transparency
import java.awt.geom.RoundRectangle2D
import java.awt.image.BufferedImage
import java.util.Stack
import javax.swing.CellRendererPane
import kotlin.math.ceil
import kotlin.math.floor
import org.mkui.color.MkColorFactory
import org.mkui.color.colorOf
import org.mkui.geom.AffineTransform
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage
import org.mkui.graphics.IGraphics
import org.mkui.graphics.SwingIGraphics
import org.mkui.labeling.EnhancedJLabelRenderer
import org.mkui.labeling.EnhancedLabel

/**
 * This is a wrapper around a Graphics2D object. It is more convenient and adds some important
 * methods.
 */
class SwingTGraphics(gc: Graphics2D) : AbstractTGraphics() {
    /**
     * save and restore replace this reference, so a value returned earlier by getNativeGraphics is
     * the context current at that call, and a later restore disposes it if it was a saved copy.
     */
    var gc: Graphics2D = gc

    /**
     * fill and stroke both also write gc.color, so whichever setter ran last decides the drawing
     * color.
     */
    private var fill: Color? = null
    private var stroke: Color? = null

    /**
     * Holds the outer contexts; the top entry is the one the next restore returns to.
     */
    private val stack = Stack<Graphics2D>()
    /**
     * One renderer is reused for every label, so each paint or size call first overwrites its data
     * with setData.
     */
    private val component = EnhancedJLabelRenderer()
    private val preferredSize = SwingPreferredSize(component)

    /**
     * True when set explicitly or when gc's class has the Batik SVG generator's canonical name, so
     * SVG export counts as print output without the flag; comparing names needs no Batik class on
     * the classpath.
     */
    override var isPaintingForPrint: Boolean = false
        get() = field || "org.apache.batik.svggen.SVGGraphics2D" == gc.javaClass.canonicalName

        set(value) {
            field = value
        }

    override fun getColorFactory(): MkColorFactory {
        return MkColorFactory.instance
    }

    override fun paintLabel(l: EnhancedLabel, x: Int, y: Int, w: Int, h: Int) {
        component.setData(l)
        // The shared CellRendererPane stamps the renderer into gc at the given box without adding
        // it to a visible component tree.
        cellRendererPane.paintComponent(gc, component, null, x, y, w, h)
    }

    override fun sizeLabel(l: EnhancedLabel, w: Int, h: Int): PreferredSize {
        // Fills the shared renderer with the label before the size object is built over it and the
        // current gc.
        component.setData(l)
        return EnhancedJLabelPreferredSize(gc, component)
    }

    /**
     * Save state
     */
    override fun save() {
        stack.push(gc)
        // create() returns a child context that starts with the same transform, clip, paint, font
        // and hints; later changes only affect the child.
        gc = gc.create() as Graphics2D
    }

    /**
     * Restore state
     */
    override fun restore() {
        // The child is disposed before the parent is popped; a restore without a matching save
        // makes stack.pop throw EmptyStackException.
        gc.dispose()
        gc = stack.pop()
    }

    fun draw3DRect(x: Int, y: Int, width: Int, height: Int, raised: Boolean) {
        gc.draw3DRect(x, y, width, height, raised)
    }

    fun fill3DRect(x: Int, y: Int, width: Int, height: Int, raised: Boolean) {
        gc.fill3DRect(x, y, width, height, raised)
    }

    override fun stroke(s: Shape?) {
        // A null shape draws nothing; ShapeShape adapts the mkui shape for Graphics2D.
        s?.let {
            gc.draw(ShapeShape(it))
        }
    }

    override fun fillText(str: String?, x: Int, y: Int) {
        gc.drawString(str, x, y)
    }

    override fun fillText(str: String?, x: Float, y: Float) {
        gc.drawString(str, x, y)
    }

    override fun fill(s: Shape?) {
        s?.let {
            gc.fill(ShapeShape(it))
        }
    }

    fun setPaint(paint: Paint?) {
        gc.paint = paint
    }

    override fun setLineWidth(lw: Double) {
        // Replaces the whole stroke, so any dash set earlier is dropped; setLineDash in turn
        // resets the width to 1.0.
        gc.stroke = BasicStroke(lw.toFloat())
    }

    override fun setLineDash(dashPattern: DoubleArray?) {
        // Butt caps, miter joins with limit 10 and dash phase 0; a pattern of [4.0, 2.0] draws 4
        // units, skips 2 and repeats, while a null pattern gives a solid line.
        gc.stroke = BasicStroke(
            1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f,
            doubleToFloatArray(dashPattern),
            0.0f
        )
    }

    override fun isInterpolationBilinear(): Boolean {
        // Hint values are shared constants, so an identity check is enough; any other or unset
        // value reads as false.
        return gc.getRenderingHint(RenderingHints.KEY_INTERPOLATION) === RenderingHints.VALUE_INTERPOLATION_BILINEAR
    }

    override fun setInterpolationBilinear(bilinear: Boolean) {
        gc.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            if (bilinear) RenderingHints.VALUE_INTERPOLATION_BILINEAR else RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
        )
    }

    override fun isAntialias(): Boolean {
        return gc.getRenderingHint(RenderingHints.KEY_ANTIALIASING) === RenderingHints.VALUE_ANTIALIAS_ON
    }

    override fun setAntialias(antialias: Boolean) {
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, if (antialias) RenderingHints.VALUE_ANTIALIAS_ON else RenderingHints.VALUE_ANTIALIAS_OFF)
    }

    override fun isTextAntialias(): Boolean {
        return gc.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING) === RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    }

    override fun setTextAntialias(antialias: Boolean) {
        gc.setRenderingHint(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            if (antialias) RenderingHints.VALUE_TEXT_ANTIALIAS_ON else RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
        )
    }

    override fun translate(x: Int, y: Int) {
        gc.translate(x, y)
    }

    override fun translate(tx: Double, ty: Double) {
        gc.translate(tx, ty)
    }

    override fun rotate(theta: Double) {
        gc.rotate(theta)
    }

    override fun rotate(theta: Double, x: Double, y: Double) {
        gc.rotate(theta, x, y)
    }

    override fun scale(sx: Double, sy: Double) {
        gc.scale(sx, sy)
    }

    override fun shear(shx: Double, shy: Double) {
        gc.shear(shx, shy)
    }

    override fun transform(Tx: AffineTransform?) {
        // Concatenates with the current transform instead of replacing it; a null argument throws
        // through the !! operator.
        gc.transform(AffineTransformHelper.from(Tx!!)!!)
    }

    override fun getTransform(): AffineTransform? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun setTransform(Tx: AffineTransform?) {
        // Replaces the current transform, unlike transform above.
        gc.setTransform(AffineTransformHelper.from(Tx))
    }

    override fun setGlobalAlpha(alpha: Double) {
        // Replaces the whole composite with SRC_OVER at this alpha; AlphaComposite rejects values
        // outside 0..1 with IllegalArgumentException.
        gc.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha.toFloat())
    }

    override var background: Color
        get() {
            return colorOf(gc.background)
        }
        set(color) {
            gc.background = color
        }

    /**
     * Graphics2D.clip intersects with the existing clip. Example: x 1.5, y 2.2, width 3.1, height
     * 4.0 becomes Rectangle(1, 2, 4, 4); because the size is rounded separately, the right edge
     * moves from 4.6 to 5.
     */
    override fun clip(s: Shape?) {
        // Rectangles are clipped on whole pixels: origin rounded down, size rounded up.
        if (s is Rectangle2D) {
            gc.clip(
                java.awt.Rectangle(
                    floor(s.x).toInt(),
                    floor(s.y).toInt(),
                    ceil(s.width).toInt(),
                    ceil(s.height).toInt()
                )
            )
        } else {
            // A null shape passes null to Graphics2D.clip, which clears the clip.
            gc.clip(s?.let { ShapeShape(it) })
        }
    }

    override fun setFill(c: Color?) {
        // The color is stored and also made current; a null color throws through the !! operator.
        fill = c
        gc.color = c!!
    }

    override fun setStroke(c: Color?) {
        stroke = c
        gc.color = c!!
    }

    override fun setColor(c: Color?) {
        gc.color = c!!
    }

    // Radial gradients are not supported by this implementation.
    override fun setRadialGradient() {}

    override fun getNativeGraphics(): Any {
        return gc
    }

    override fun getIGraphics(): IGraphics {
        return SwingIGraphics(gc)
    }

    override var font: Font
        get() {
            return gc.font
        }
        set(font) {
            gc.font = font
        }

    override fun getStringWidth(text: String?): Double {
        text?.let {
            // Measured with the metrics of gc's current font and its rendering context; null text
            // gives 0.0.
            val stringBounds = gc.fontMetrics.getStringBounds(text, gc)
            return stringBounds.width
        }

        return 0.0
    }

    override fun strokeLine(x1: Int, y1: Int, x2: Int, y2: Int) {
        gc.drawLine(x1, y1, x2, y2)
    }

    override fun fillRect(x: Int, y: Int, width: Int, height: Int) {
        gc.fillRect(x, y, width, height)
    }

    fun drawRect(x: Int, y: Int, width: Int, height: Int) {
        gc.drawRect(x, y, width, height)
    }

    override fun clearRect(x: Int, y: Int, width: Int, height: Int) {
        gc.clearRect(x, y, width, height)
    }

    override fun strokeRect(x: Double, y: Double, width: Double, height: Double) {
        // The double variants build Rectangle2D.Double shapes, so fractional coordinates survive,
        // unlike the Int overloads.
        gc.draw(java.awt.geom.Rectangle2D.Double(x, y, width, height))
    }

    override fun fillRect(x: Double, y: Double, width: Double, height: Double) {
        gc.fill(java.awt.geom.Rectangle2D.Double(x, y, width, height))
    }

    override fun strokeRoundRect(x: Double, y: Double, width: Double, height: Double, arcWidth: Double, arcHeight: Double) {
        gc.draw(RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight))
    }

    override fun fillRoundRect(x: Double, y: Double, width: Double, height: Double, arcWidth: Double, arcHeight: Double) {
        gc.fill(RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight))
    }

    override fun drawOval(x: Int, y: Int, width: Int, height: Int) {
        gc.drawOval(x, y, width, height)
    }

    override fun fillOval(x: Int, y: Int, width: Int, height: Int) {
        gc.fillOval(x, y, width, height)
    }

    override fun drawArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int) {
        gc.drawArc(x, y, width, height, startAngle, arcAngle)
    }

    override fun fillArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int) {
        gc.fillArc(x, y, width, height, startAngle, arcAngle)
    }

    override fun drawPolyline(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int) {
        gc.drawPolyline(xPoints, yPoints, nPoints)
    }

    override fun drawPolygon(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int) {
        gc.drawPolygon(xPoints, yPoints, nPoints)
    }

    fun drawPolygon(p: Polygon) {
        gc.drawPolygon(p.xpoints, p.ypoints, p.npoints)
    }

    override fun fillPolygon(xPoints: IntArray?, yPoints: IntArray?, nPoints: Int) {
        gc.fillPolygon(xPoints, yPoints, nPoints)
    }

    fun fillPolygon(p: Polygon) {
        gc.fillPolygon(p.xpoints, p.ypoints, p.npoints)
    }

    override fun createImage(width: Int, height: Int): CPImage? {
        // Uses a translucent image compatible with gc's device when a configuration is present,
        // otherwise a plain ARGB buffer; either way there is an alpha channel, which the soft
        // clipping mask relies on.
        val configuration = gc.deviceConfiguration
        val img: BufferedImage = if (configuration != null) {
            configuration.createCompatibleImage(width, height, Transparency.TRANSLUCENT)
        } else {
            BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        }
        return CPImage(img)
    }

    /**
     * Draws the specified image at the specified coordinate.
     */
    fun drawNativeImage(img: Image?, x: Int, y: Int): Boolean {
        return gc.drawImage(img, x, y, null)
    }

    override fun drawImage(img: CPImage?, x: Int, y: Int): Boolean {
        return gc.drawImage(img!!.nativeImage, x, y, null)
    }

    override fun drawImage(img: CPImage?, x: Int, y: Int, width: Int, height: Int): Boolean {
        // When the size already matches, the unscaled draw is used and no scaling takes place.
        return if (img!!.width == width && img.height == height) {
            drawImage(img, x, y)
        } else {
            gc.drawImage(img.nativeImage, x, y, width, height, null)
        }
    }

    fun finalize() {
        gc.finalize()
    }

    override fun toString(): String {
        return gc.toString()
    }

    /**
     * Hard clips with the shape, Soft paints through an alpha mask, Auto picks by the antialiasing hint.
     */
    private enum class Clipping {
        Hard, Soft, Auto
    }

    override fun softClip(shape: Shape?) {
        // Behaves exactly like clip.
        clip(shape)
    }

    @get:Deprecated("")
    val clipRect: Rectangle
        get() {
            return Rectangle(gc.clipRect)
        }

    fun hitClip(x: Int, y: Int, width: Int, height: Int): Boolean {
        return gc.hitClip(x, y, width, height)
    }

    fun getClipBounds(r: Rectangle?): Rectangle {
        // Always returns a new Rectangle, copied from the clip bounds or, when there is no clip,
        // from r.
        return Rectangle(gc.clipBounds ?: r)
    }

    fun hitClip(bounds: Rectangle): Boolean {
        val clip = gc.clipBounds
        // A null clip bounds means no clip is set, so every area counts as hit.
        return clip == null || clip.intersects(
            bounds.x.toDouble(),
            bounds.y.toDouble(),
            bounds.width.toDouble(),
            bounds.height.toDouble()
        )
    }

    override fun drawClippedImage(img: CPImage?, x: Int, y: Int, w: Int, h: Int, width: Int, height: Int, bounds: org.mkui.geom.Rectangle?, shape: Shape?): Boolean {
        // Auto picks hard clipping only when antialiasing is explicitly off; an on or unset hint
        // leads to the soft mask.
        val hardClipping: Boolean = when (clipping) {
            Clipping.Hard -> true
            Clipping.Soft -> false
            else -> gc.getRenderingHint(RenderingHints.KEY_ANTIALIASING) === RenderingHints.VALUE_ANTIALIAS_OFF
        }

        return if (hardClipping) {
            super.drawClippedImage(img, x, y, w, h, width, height, bounds, shape)
        } else {
            // Builds the mask off screen: the shape is filled in white, and the image is then
            // drawn only where that fill has alpha.
            val clippedImage: CPImage = createImage(width, height)!!
            val ig: Graphics2D = clippedImage.createGraphics()
            ig.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR
            )
            // Clearing first makes every pixel fully transparent, so anything outside the shape
            // stays invisible.
            ig.composite = AlphaComposite.Clear
            ig.fillRect(0, 0, width, height)
            ig.composite = AlphaComposite.Src
            ig.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
            )
            ig.color = Color.white
            // The shape is moved to the origin, then scaled from bounds to the target size.
            // Example: shape bounds at (10, 20), bounds 50 by 25, target 100 by 50, so the shape
            // moves to (0, 0) and is scaled by 2.
            val translatedShape = AffineTransform.getTranslateInstance(-shape!!.bounds2D.x, -shape.bounds2D.y)
                .createTransformedShape(shape)!!
            val transformedShape = AffineTransform.getScaleInstance(
                width / bounds!!.width,
                height / bounds.height
            ).createTransformedShape(translatedShape)
            transformedShape?.let {
                ig.fill(ShapeShape(it))
            }
            // SrcAtop keeps the mask's alpha, so the image appears only inside the shape and keeps
            // the antialiased edge coverage.
            ig.composite = AlphaComposite.SrcAtop
            ig.drawImage(img!!.nativeImage, 0, 0, width, height, null)
            ig.dispose()

            // The masked image is drawn at x, y with the current composite and transform.
            gc.drawImage(clippedImage.nativeImage, x, y, width, height, null)
        }
    }

    companion object {
        /**
         * One mode shared by all instances and fixed at Auto.
         */
        private val clipping = Clipping.Auto

        /**
         * Null in gives null out; otherwise each element is narrowed to Float in order.
         */
        private fun doubleToFloatArray(d: DoubleArray?): FloatArray? {
            d?.let {
                val f = FloatArray(d.size)

                for (i in 0..d.size - 1) {
                    f[i] = d[i].toFloat()
                }
                return f
            }

            return null
        }

        /**
         * One pane is shared by all instances for stamping label renderers.
         */
        private val cellRendererPane = CellRendererPane()
    }
}
