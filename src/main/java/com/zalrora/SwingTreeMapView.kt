/*
 * A Swing front end for the tree map view. It wraps a JComponent subclass whose look-and-feel
 * delegate does the painting, and it forwards input listeners to a SwingCanvasHandler bound to
 * that component. On each resize it writes the component size into the model, then reshapes the x
 * and y range models and the screen transform. While no valid license is set, it overlays a
 * translucent watermark label. The image and tooltip-image getters paint offscreen on the event
 * dispatch thread, temporarily pointing the shared tooltip at another node and restoring it
 * afterwards.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.macrofocus.common.timing.Timing
import com.macrofocus.license.LicenseModel
import com.zalrora.crossplatform.Headless
import com.zalrora.crossplatform.SwingTGraphics
import com.zalrora.crossplatform.TGraphics
import com.zalrora.plaf.TreeMapUI
import com.zalrora.plaf.basic.BasicTreeMapUI
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Font
import java.awt.RenderingHints
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.image.BufferedImage
import java.lang.reflect.InvocationTargetException
import java.util.HashMap
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JPanel
import javax.swing.OverlayLayout
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.plaf.ComponentUI
import kotlin.math.max
import org.mkui.canvas.ContextMenuListener
import org.mkui.canvas.KeyListener
import org.mkui.canvas.MouseListener
import org.mkui.canvas.MouseMotionListener
import org.mkui.canvas.MouseWheelListener
import org.mkui.canvas.SwingCanvasHandler
import org.mkui.color.colorOf
import org.mkui.component.CPComponent
import org.mkui.geom.Point
import org.mkui.graphics.CPImage
import org.mkui.labeling.EnhancedJLabel
import org.mkui.labeling.EnhancedLabel

class SwingTreeMapView<N, Row, Column> : AbstractTreeMapView<N, Row, Column>(Headless()) {

    /**
     * Swing component that actually paints the map; treeMapView lets the installed delegate reach
     * back to the outer view.
     */
    inner class NativeComponent : JComponent(), CPComponent {

        val treeMapView: SwingTreeMapView<N, Row, Column>
            get() = this@SwingTreeMapView

        override fun setUI(newUI: ComponentUI?) {
            super.setUI(newUI)
        }

        /**
         * Installs a UI delegate as soon as the component is built, so painting never runs without
         * one.
         */
        init {
            updateUI()
        }

        /**
         * Uses a delegate registered in UIManager under "TreeMapUI" when one exists, else falls
         * back to BasicTreeMapUI; a registered delegate of another type makes the cast throw
         * ClassCastException.
         */
        override fun updateUI() {
            if (UIManager.get(uiClassID) != null) {
                setUI(UIManager.getUI(this) as TreeMapUI)
            } else {
                setUI(BasicTreeMapUI())
            }
        }

        override fun getUI(): ComponentUI {
            return super.getUI() as TreeMapUI
        }

        override fun getUIClassID(): String {
            return "TreeMapUI"
        }

        /**
         * Widened to public so the outer view can fire the "showTiming" and "progressive" property
         * events through this component.
         */
        public override fun firePropertyChange(propertyName: String?, oldValue: Any?, newValue: Any?) {
            super.firePropertyChange(propertyName, oldValue, newValue)
        }

        override val nativeComponent: JComponent
            get() = this
    }

    /**
     * Still null when the init block runs, so setLicenseModel(null) there installs the watermark
     * at construction.
     */
    private var licenseModel: LicenseModel? = null

    /**
     * The watermark panel and its resize listener are always set and cleared together.
     */
    private var unregisteredPanel: JPanel? = null
    private var unregisteredPanelListener: ComponentAdapter? = null

    val nativeComponent: NativeComponent = NativeComponent()

    override val component: CPComponent
        get() = nativeComponent

    /**
     * A non-null model gives both labeling factories a fresh Headless before the model is handed
     * to the superclass.
     */
    override var model: TreeMapModel<N, Row, Column>?
        get() = super.model
        set(model) {
            if (model != null) {
                LabelingFactory.SURROUND.headless = Headless()
                LabelingFactory.COLORED_SURROUND.headless = Headless()
            }

            super.model = model
        }

    /**
     * Must be declared after nativeComponent, because Kotlin runs property initializers in order
     * and the handler needs the component.
     */
    private val handler: SwingCanvasHandler = SwingCanvasHandler(nativeComponent, Timing())

    /**
     * Replacing the whole object repaints; the init block adds keys with put on the existing map,
     * which bypasses this setter.
     */
    var renderingHints: RenderingHints = RenderingHints(HashMap<RenderingHints.Key, Any>())
        set(value) {
            field = value
            repaint()
        }

    /**
     * Whether timing information should be shown.
     */
    override var isShowTiming: Boolean
        get() = super.isShowTiming
        set(showTiming) {
            val old = super.isShowTiming
            super.isShowTiming = showTiming
            // Fired after the new value is stored, so listeners that read the property see the new
            // state.
            nativeComponent.firePropertyChange("showTiming", old, showTiming)
            nativeComponent.repaint()
        }

    private var progressive: Progressive = Progressive.Disabled

    override fun getProgressive(): Progressive {
        return progressive
    }

    /**
     * Changes the progressive painting mode and notifies listeners of the "progressive" property.
     */
    override fun setProgressive(progressive: Progressive) {
        // Identity comparison: setting the current mode again fires no event and causes no
        // repaint.
        if (this.progressive !== progressive) {
            val old = this.progressive

            this.progressive = progressive

            nativeComponent.firePropertyChange("progressive", old, progressive)
            nativeComponent.repaint()
        }
    }


    init {
        renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
        renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        // Probing shows the default tooltip; selection shows none.
        probingToolTip = DefaultTreeMapToolTip(this)
        selectionToolTip = null

        // Order matters: updateSize reads the model dimension, so that dimension must be refreshed
        // from the new size first.
        nativeComponent.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                updateModelDimension()
                updateSize()
            }
        })

        setLicenseModel(licenseModel)
    }

    override val background: Color
        get() = colorOf(nativeComponent.background)

    /**
     * Fractional sizes are truncated, e.g. 400.7 x 300.2 becomes 400 x 300.
     */
    override var size: Dimension
        get() {
            val d = nativeComponent.size
            return Dimension(d.width, d.height)
        }
        set(dimension) {
            nativeComponent.size = java.awt.Dimension(dimension.width.toInt(), dimension.height.toInt())
        }

    override fun repaint(delay: Long) {
        // May be called from the superclass constructor before the component exists
        if (nativeComponent != null) {
            nativeComponent.repaint(delay)
        }
    }

    /**
     * Each listener is registered on the handler, which was built on nativeComponent, so events
     * come from that component.
     */
    override fun addMouseListener(l: MouseListener) {
        handler.addMouseListener(l)
    }

    override fun addMouseMotionListener(l: MouseMotionListener) {
        handler.addMouseMotionListener(l)
    }


    override fun addMouseWheelListener(l: MouseWheelListener) {
        handler.addMouseWheelListener(l)
    }


    override fun addKeyListener(l: KeyListener) {
        handler.addKeyListener(l)
    }

    override fun addContextMenuListener(l: ContextMenuListener) {
        handler.addContextMenuListener(l)
    }

    /**
     * The scroll range spans the larger of the model dimension and the component size, and the
     * visible extent is the component size; with no model the dimension is 0x0, so range and
     * extent both equal the component size.
     */
    override fun updateSize() {
        val m = model?.settings?.dimension ?: Dimension(0, 0)

        val v = nativeComponent.size
        val width = max(0.0, max(m.width, v.width.toDouble()))
        val height = max(0.0, max(m.height, v.height.toDouble()))
        val w = max(0, v.width)
        val h = max(0, v.height)

        xRangeModel.setMinMax(0.0, width)
        yRangeModel.setMinMax(0.0, height)

        xRangeModel.maximumExtent = w
        yRangeModel.maximumExtent = h
        xRangeModel.setValue(0.0, xRangeModel.maximumExtent)
        // The y window sits at the bottom of the range: with a model dimension of 800x600 and a
        // 400x300 component, y gets value 300 and extent 300, while x gets value 0 and extent 400.
        // The y range counts from the bottom, so both windows start at the map's top-left corner.
        yRangeModel.setValue((height - yRangeModel.maximumExtent), yRangeModel.maximumExtent)

        screenTransform.setScreenSize(w, h)
    }

    /**
     * Copies the component size into the model only when dimension updating is enabled and the
     * dimension is not fixed; a null dimensionFixed throws.
     */
    override fun updateModelDimension() {
        if (model != null) {
            if (isUpdateModelDimension) {
                if (!model!!.settings.dimensionFixed!!)
                {
                    val v = nativeComponent.size
                    model!!.settings.dimension = Dimension(v.width, v.height)
                }
            }
        }
    }

    /**
     * Centers the component horizontally and aligns it to the bottom, e.g. parent 800x600 and
     * preferred 300x50 give bounds (250, 550, 300, 50); a component wider than the parent gets a
     * negative x.
     */
    fun centerBottom(parent: Container?, component: Component?) {
        if (parent == null || component == null) {
            return
        }

        val size = component.preferredSize
        val parentSize = parent.size

        val x = parentSize.width - size.width
        val y = parentSize.height - size.height
        component.setBounds(x / 2, y, size.width, size.height)
        parent.validate()
    }

    /**
     * A valid license removes any watermark; otherwise a new outlined label panel is built and
     * attached.
     */
    override fun setLicenseModel(licenseModel: LicenseModel?) {
        if (licenseModel != null && licenseModel.verify() == LicenseModel.State.Valid) {
            if (unregisteredPanel != null) {
                nativeComponent.removeComponentListener(unregisteredPanelListener)
                nativeComponent.remove(unregisteredPanel)
                unregisteredPanel = null
                unregisteredPanelListener = null
            }
        } else {
            val unregisteredLabel = EnhancedJLabel()
            unregisteredLabel.effect = EnhancedLabel.Effect.Outline
            // Shows the verification state's name, or "Unregistered version" when no license model
            // is given.
            unregisteredLabel.text = licenseModel?.verify()?.toString() ?: "Unregistered version"
            // Alpha 63 of 255 makes the text about a quarter opaque, so the map stays visible
            // beneath it.
            unregisteredLabel.foreground = Color(0, 0, 0, 63)
            unregisteredLabel.background = Color(255, 255, 255)

            unregisteredLabel.effectOpacity = 0.2f


            unregisteredPanel = object : JPanel() {}
            unregisteredPanel!!.isOpaque = false
            unregisteredPanel!!.layout = OverlayLayout(unregisteredPanel)
            unregisteredPanel!!.add(unregisteredLabel)

            var font = unregisteredLabel.font
            font = font!!.deriveFont(Font.BOLD, 32f)
            unregisteredLabel.font = font

            // Added at index 0 with the modal layer constant, then positioned only by centerBottom
            // on resize.
            nativeComponent.add(unregisteredPanel, JLayeredPane.MODAL_LAYER, 0)

            // Re-centers the watermark at the bottom after every resize of the view.
            unregisteredPanelListener = object : ComponentAdapter() {
                override fun componentResized(e: ComponentEvent) {
                    centerBottom(nativeComponent, unregisteredPanel)
                }
            }
            nativeComponent.addComponentListener(unregisteredPanelListener)
        }
    }


    override val image: CPImage?
        get() {
            // Off the event dispatch thread, an empty invokeAndWait blocks until earlier queued
            // events have run; on that thread it would deadlock, so it is skipped.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    SwingUtilities.invokeAndWait {
                        // Waits until the pending events on the event dispatch thread are processed
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }

            }

            // Sized by the model dimension, not the component size; it throws without a model or
            // dimension and returns null for a non-positive width or height.
            val dimension = model!!.settings.dimension!!
            val width = dimension.width.toInt()
            val height = dimension.height.toInt()
            if (width <= 0 || height <= 0) {
                return null
            }

            val b = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)

            val g = b.createGraphics()
            g.background = Color.white
            g.clearRect(0, 0, width, height)
            // Waits for the model to finish its work so the snapshot is not painted half-ready.
            model!!.waitUntilReady()

            val toolTip = this.toolTip
            // Painting may move the tooltip to another node, so its node is saved and restored
            // after the snapshot.
            val oldNode = toolTip?.node

            try {
                val r = Runnable {
                    nativeComponent.paint(g)
                }
                // Swing painting must run on the event dispatch thread, so the paint is run there
                // and waited for when called from another thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeAndWait(r)
                } else {
                    r.run()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

            toolTip?.let { it.node = oldNode }

            g.dispose()

            return CPImage(b)
        }

    /**
     * Synchronized with getToolTipPreferredLocation on this view, because both temporarily repoint
     * the single shared tooltip.
     */
    @Synchronized
    override fun getToolTipImage(node: N): CPImage? {
        val toolTip = this.toolTip!!
        val oldNode = toolTip.node
        toolTip.node = node

        // No tooltip columns give no size, hence no image.
        toolTip.size = toolTip.getPreferredSize(null) ?: Dimension(0, 0)

        if (toolTip.width <= 0 || toolTip.height <= 0) {
            // Restores the previous node even on this early return.
            toolTip.node = oldNode
            return null
        }

        // Text is painted into its own transparent layer, then drawn over the background at 0,0,
        // so both share one size.
        val background = BufferedImage(toolTip.width, toolTip.height, BufferedImage.TYPE_INT_ARGB)
        val text = BufferedImage(toolTip.width, toolTip.height, BufferedImage.TYPE_INT_ARGB)
        val bg = background.createGraphics()
        val tbg = SwingTGraphics(bg)
        val tg = text.createGraphics()
        val ttg: TGraphics = SwingTGraphics(tg)
        tbg.setTextAntialias(true)
        tbg.setAntialias(true)
        try {
            val r = Runnable {
                toolTip.paintBackground(tbg)
                toolTip.paintText(ttg)
                tbg.drawNativeImage(text, 0, 0)
            }
            // Painted on the event dispatch thread, waiting for it when called from elsewhere.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(r)
            } else {
                r.run()
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        bg.dispose()
        tg.dispose()

        // Put back the node the tooltip showed before, so the live tooltip is unchanged.
        toolTip.node = oldNode

        return CPImage(background)
    }

    @Synchronized
    override fun getToolTipPreferredLocation(node: N): Point? {
        val toolTip = this.toolTip!!
        val oldNode = toolTip.node
        toolTip.node = node
        val p = toolTip.preferredLocation

        toolTip.node = oldNode

        return p
    }

    override fun waitUntilReady() {
        // The model must be ready before the loop waits for the component to be laid out.
        if (model != null) {
            model!!.waitUntilReady()
        }

        // Polls every 50 ms until the component has a positive size. It never returns if the
        // component is never laid out, unless the waiting thread is interrupted.
        while (nativeComponent.width <= 0 || nativeComponent.height <= 0) {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                Thread.currentThread().interrupt()
                return
            }

        }

        // One more 50 ms pause after the size turns positive; an interrupt here restores the
        // interrupt flag and then returns normally.
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            Thread.currentThread().interrupt()
        }

    }
}
