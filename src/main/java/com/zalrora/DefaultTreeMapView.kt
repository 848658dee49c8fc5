/*
 * Presents a tree map on a TreeMapCanvas, which the init block creates, attaches a TreeMapDrawing
 * layer to, and forwards input listeners to. Repaint requests only restart a shared timer built
 * with a 40 interval and a listener on this view. Whenever the canvas size changes, the current
 * size is first written into the model settings and then used to reset the horizontal and vertical
 * range models and the screen transform. Image, background, tooltip image, license and progressive
 * setters are fixed or ignored here.
 */
package com.zalrora

import com.macrofocus.common.crossplatform.CPHelper
import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.timer.CPTimer
import com.macrofocus.license.LicenseModel
import com.zalrora.crossplatform.Headless
import com.zalrora.crossplatform.TreeMapCanvas
import java.awt.Color
import kotlin.math.max
import org.mkui.canvas.CPCanvas
import org.mkui.canvas.CanvasListener
import org.mkui.canvas.ContextMenuListener
import org.mkui.canvas.KeyListener
import org.mkui.canvas.MouseListener
import org.mkui.canvas.MouseMotionListener
import org.mkui.canvas.MouseWheelListener
import org.mkui.geom.Point
import org.mkui.graphics.CPImage

class DefaultTreeMapView<N, Row, Column>() : AbstractTreeMapView<N, Row, Column>(Headless()) {
    /**
     * Created on first access; because the init block touches it, the canvas always exists once
     * construction finishes, and it is given this view.
     */
    override val component: TreeMapCanvas<N, Row, Column> by lazy { TreeMapCanvas(this) }
    private val timerInstance: CPTimer by lazy {
        CPHelper.getInstance().createTimer("TreeMapViewUpdater", 40, false, TreeMapViewUpdaterListener(this))
    }
    protected val timer: CPTimer get() = timerInstance

    override var model: TreeMapModel<N, Row, Column>?
        get() = super.model
        set(model) {
            // Both shared labeling factories get a fresh Headless before the base class receives
            // the model.
            LabelingFactory.SURROUND.headless = Headless()
            LabelingFactory.COLORED_SURROUND.headless = Headless()

            super.model = model
        }

    /**
     * The delay argument is not used; every request restarts the same timer, so several calls in a
     * row lead to the updater listener being driven from one timer rather than one repaint each.
     */
    override fun repaint(delay: Long) {
        timer.restart()
    }

    override fun updateSize() {
        val model = this.model
        // A model without a stored dimension counts as 0 x 0, so only the canvas size matters
        // then.
        val m = if (model != null && model.settings.dimension != null) {
            model.settings.dimension!!
        } else {
            Dimension(0, 0)
        }

        val v = Dimension(component.width.toInt(), component.height.toInt())

        // The ranges cover the larger of the stored and canvas sizes, while the extents are the
        // canvas size; e.g. stored 800 x 600 and canvas 400 x 300 give ranges 0..800 and 0..600,
        // extents 400 and 300, and a vertical value of 600 - 300 = 300.
        val width = max(0.0, max(m.width, v.width))
        val height = max(0.0, max(m.height, v.height))
        val w = max(0, v.iwidth)
        val h = max(0, v.iheight)

        xRangeModel.setMinMax(0.0, width)
        yRangeModel.setMinMax(0.0, height)
        xRangeModel.maximumExtent = w
        yRangeModel.maximumExtent = h

        // The visible window starts at the left edge and at the bottom of the vertical range,
        // which counts from the bottom, so the top of the map is shown (see ScreenTransform)
        xRangeModel.setValue(0.0, xRangeModel.maximumExtent)
        yRangeModel.setValue(height - yRangeModel.maximumExtent, yRangeModel.maximumExtent)

        screenTransform.setScreenSize(w, h)
    }

    override fun setLicenseModel(licenseModel: LicenseModel?) {}

    override fun getProgressive(): Progressive = super.getProgressive()

    override fun setProgressive(progressive: Progressive) {}

    override fun updateModelDimension() {
        val model = this.model
        // Only writes when size tracking is on and the settings are not fixed; a null
        // dimensionFixed makes the !! throw.
        if (model != null && isUpdateModelDimension && !model.settings.dimensionFixed!!) {
            val dimension = Dimension(component.width.toInt(), component.height.toInt())
            model.settings.dimension = dimension
        }
    }

    override val image: CPImage?
        get() = null

    override fun getToolTipImage(node: N): CPImage? {
        return null
    }

    /**
     * The shared tooltip is pointed at the node just long enough to read its preferred location,
     * then put back, so the tooltip currently shown keeps its node; a null toolTip throws.
     */
    override fun getToolTipPreferredLocation(node: N): Point? {
        val tip = toolTip!!
        val oldNode = tip.node
        tip.node = node
        val p = tip.preferredLocation
        tip.node = oldNode
        return p
    }

    override fun waitUntilReady() {}

    override val background: Color?
        get() = null

    /**
     * Always the canvas size; assigned values are discarded.
     */
    override var size: Dimension
        get() = Dimension(component.width.toInt(), component.height.toInt())
        set(dimension) {}

    override fun addMouseListener(l: MouseListener) {
        component.addMouseListener(l)
    }

    private fun startDragging() {
    }

    private fun stopDragging() {
    }


    /**
     * Width and height come from its own CPCanvas, not from component, and redraw calls a draw
     * that paints nothing.
     */
    inner class NativeComponent(val view: DefaultTreeMapView<N, Row, Column>) {
        private val canvas = CPCanvas()
        val width: Double
            get() = canvas.width
        val height: Double
            get() = canvas.height

        private fun draw() {

        }

        fun redraw() {
            draw()
        }
    }

    override fun addMouseMotionListener(l: MouseMotionListener) {
       component.addMouseMotionListener(l)
    }

    override fun addMouseWheelListener(l: MouseWheelListener) {
       component.addMouseWheelListener(l)
    }

    override fun addKeyListener(l: KeyListener) {
       component.addKeyListener(l)
    }

    override fun addContextMenuListener(l: ContextMenuListener) {
       component.addContextMenuListener(l)
    }

    init {
        component.addCanvasListener(object : CanvasListener {
            override fun sizeChange(width: Int, height: Int) {
                // Order matters: updateSize takes the maximum with the stored model dimension, so
                // writing the new size first lets a shrink take effect; otherwise a canvas going
                // from 800 to 400 wide would keep an 800 wide range.
                updateModelDimension()
                updateSize()
            }
        })

        component.addLayer(TreeMapDrawing())

        // Sizes the ranges once at construction, before any size event arrives.
        updateModelDimension()
        updateSize()
    }
}
