package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.macrofocus.license.LicenseModel
import com.zalrora.crossplatform.Headless
import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import org.mkui.canvas.ContextMenuListener
import org.mkui.canvas.KeyListener
import org.mkui.canvas.MouseEvent
import org.mkui.canvas.MouseListener
import org.mkui.canvas.MouseMotionListener
import org.mkui.canvas.MouseWheelListener
import org.mkui.component.CPComponent
import org.mkui.geom.AffineTransform
import org.mkui.geom.Point
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage

/**
 * The parts of a view that do not depend on the user interface toolkit: the world-to-screen
 * mapping, the renderers, the tooltips and the paint path. The view repaints when its model
 * changes.
 *
 * @param N      the type of nodes.
 * @param Row    the type of row coordinate.
 * @param Column the type of column coordinate.
 */
abstract class AbstractTreeMapView<N, Row, Column>(override val headless: Headless) : TreeMapView<N, Row, Column> {
    private val modelListener = TreeMapModelListener { repaint() }

    private var probing = false

    /**
     * The model shown. Setting it listens to the new model, gives it the view's size (if the view
     * has one) and repaints.
     */
    override var model: TreeMapModel<N, Row, Column>? = null
        set(model) {
            if (field !== model) {
                field?.removeTreeMapModelListener(modelListener)
                field = model
                model?.addTreeMapModelListener(modelListener)
                installProbing()
                // An unsized view leaves the model's dimension alone.
                if (size.width > 0 && size.height > 0) updateModelDimension()
                updateSize()
                repaint()
            }
        }

    override val background: Color?
        get() = null

    abstract override var size: Dimension

    abstract override val component: CPComponent

    /** The view as an image, or null if it has nothing to show. */
    abstract val image: CPImage?

    protected val xRangeModel: RangeModel = RangeModel()

    protected val yRangeModel: RangeModel = RangeModel()

    protected val screenTransform: ScreenTransform = ScreenTransform(xRangeModel, yRangeModel)

    /** Whether a resize of the view is copied into the model's dimension. */
    var isUpdateModelDimension: Boolean = true

    /** Whether the paint path also draws how long it took. */
    open var isShowTiming: Boolean = false

    open fun getProgressive(): Progressive = Progressive.Disabled

    abstract fun setProgressive(progressive: Progressive)

    var probingToolTip: TreeMapToolTip<N, Row, Column>? = null

    var selectionToolTip: TreeMapToolTip<N, Row, Column>? = null

    /** The tooltip that follows the mouse. */
    override val toolTip: TreeMapToolTip<N, Row, Column>?
        get() = probingToolTip

    override var headerRenderer: TreeMapHeaderRenderer<N, Row, Column>? = DefaultTreeMapHeaderRenderer()

    override var labelRenderer: TreeMapLabelRenderer<N, Row, Column>? = DefaultTreeMapLabelRenderer()

    override var tooltipRenderer: TreeMapTooltipRenderer<N, Row, Column>? = DefaultTreeMapTooltipRenderer()

    override val zoomFactor: Float
        get() = screenTransform.scaleX.toFloat()

    /** Requests a repaint after [delay] milliseconds. */
    abstract fun repaint(delay: Long = 0)

    /** Fits the range models and the screen transform to the view's and the model's size. */
    abstract fun updateSize()

    /** Copies the view's size into the model's dimension. Must run before [updateSize]. */
    abstract fun updateModelDimension()

    abstract fun setLicenseModel(licenseModel: LicenseModel?)

    abstract fun waitUntilReady()

    abstract fun getToolTipImage(node: N): CPImage?

    abstract fun getToolTipPreferredLocation(node: N): Point?

    abstract fun addMouseListener(l: MouseListener)

    abstract fun addMouseMotionListener(l: MouseMotionListener)

    abstract fun addMouseWheelListener(l: MouseWheelListener)

    abstract fun addKeyListener(l: KeyListener)

    abstract fun addContextMenuListener(l: ContextMenuListener)

    override fun worldToScreenX(x: Double): Int = screenTransform.worldToScreenX(x).toInt()

    override fun worldToScreenY(y: Double): Int = screenTransform.worldToScreenY(y).toInt()

    override fun worldToScreenPrecise(r: Rectangle2D): Rectangle2D {
        return Rectangle2D.Double(
            screenTransform.worldToScreenX(r.x),
            screenTransform.worldToScreenY(r.y),
            r.width * screenTransform.scaleX,
            r.height * screenTransform.scaleY
        )
    }

    override fun worldToScreenRectangle(r: Rectangle2D): Rectangle = toRectangle(worldToScreenPrecise(r))

    /**
     * The node's world shape on the screen. A shape the mapping leaves unchanged is returned as it
     * is, so text shapes stay text shapes.
     */
    protected fun getScreenShape(node: N): Shape? {
        val shape = model?.getShape(node) ?: return null
        val t = screenTransform
        return when {
            t.scaleX == 1.0 && t.scaleY == 1.0 && t.originX == 0.0 && t.originY == 0.0 -> shape
            shape is Rectangle2D -> worldToScreenPrecise(shape)
            else -> AffineTransform(t.scaleX, 0.0, 0.0, t.scaleY, -t.originX * t.scaleX, -t.originY * t.scaleY)
                .createTransformedShape(shape)
        }
    }

    override fun getRenderedShape(node: N): Shape? {
        val model = model ?: return null
        val shape = getScreenShape(node) ?: return null
        return model.settings.rendering.getRenderedShape(this, model, node, shape)
    }

    /**
     * Shows the leaf under the screen point ([x], [y]) in the tooltip, or hides the tooltip when
     * there is none. The last leaf painted at that point wins.
     */
    protected fun probe(x: Int, y: Int) {
        val model = model ?: return
        val root = model.currentRoot ?: return
        val p = Point2D.Double(x.toDouble(), y.toDouble())
        var found: N? = null
        val rendering = model.settings.rendering
        for (node in rendering.getOrder(this, root, rendering.getPasses(model) - 1)) {
            if (node != root && model.hasNoChildren(node) && getRenderedShape(node)?.contains(p) == true) {
                found = node
            }
        }
        toolTip?.showNode(found)
    }

    /**
     * Listens to the mouse once, when a model is first set: the subclass's listener plumbing
     * does not exist yet while this constructor runs.
     */
    private fun installProbing() {
        if (!probing) {
            probing = true
            addMouseMotionListener(object : MouseMotionListener {
                override fun mouseMoved(e: MouseEvent) {
                    probe(e.x, e.y)
                }
            })
            addMouseListener(object : MouseListener {
                override fun mouseExited(e: MouseEvent) {
                    toolTip?.showNode(null)
                }
            })
        }
    }

    /**
     * Paints the view: the root background, then for each pass of the model's rendering the
     * parents, the leaves (node, border, background, label), and then the parent borders,
     * highlights and headers. The root gets no header.
     */
    open fun paint(g: TGraphics) {
        val start = System.nanoTime()
        BackgroundRootNodeTreeMapRenderer<N, Row, Column>().paint(g, this, null)
        val model = model
        val root = model?.currentRoot
        if (model != null && root != null) {
            val rendering = model.settings.rendering
            val passes = rendering.getPasses(model)
            var completed = true
            for (pass in 0 until passes) {
                for (node in rendering.getParentOrder(this, root, pass)) {
                    val shape = getScreenShape(node) ?: continue
                    rendering.paintParent(g, this, node, pass, toRectangle(shape.bounds2D), shape)
                }
                for (node in rendering.getOrder(this, root, pass)) {
                    if (node == root || !model.hasNoChildren(node)) continue
                    val shape = getScreenShape(node) ?: continue
                    val bounds = toRectangle(shape.bounds2D)
                    if (!rendering.paintNode(g, this, node, pass, bounds, shape)) completed = false
                    rendering.paintBorder(g, this, node, pass, bounds, shape)
                    rendering.paintBackground(g, this, node, pass, passes, bounds, shape)
                    rendering.paintLabel(g, this, node, pass, passes, bounds, shape)
                }
                for (node in model.parentPreorderEnumeration(root)) {
                    val shape = getScreenShape(node) ?: continue
                    val bounds = toRectangle(shape.bounds2D)
                    if (pass == 0) {
                        rendering.paintParentBorder(g, node, bounds, shape, model)
                        rendering.paintParentHighlight(g, this, node, pass, bounds, shape)
                    }
                    paintHeader(g, model, root, node, bounds, pass, passes)
                }
            }
            if (!completed) repaint(100)
        }
        if (isShowTiming) {
            g.setFill(Color.black)
            g.fillText("${(System.nanoTime() - start) / 1000000} ms", 5, 15)
        }
    }

    /**
     * Paints a parent's header with the labeling of its column, if the algorithm that laid it out
     * supports parent labels.
     */
    private fun paintHeader(g: TGraphics, model: TreeMapModel<N, Row, Column>, root: N, node: N, bounds: Rectangle, pass: Int, passes: Int) {
        if (node == root || model.isRoot(node)) return
        val parent = model.getParent(node)
        val algorithm = model.settings.getColumnSettings(if (parent != null) model.getGroupByColumn(parent) else null).algorithm
        if (algorithm.isRenderingParentLabelSupported) {
            model.settings.getColumnSettings(model.getGroupByColumn(node)).labeling?.paintParent(g, bounds, node, this, pass, passes)
        }
    }

    private fun toRectangle(r: Rectangle2D): Rectangle {
        return Rectangle(r.x.toInt(), r.y.toInt(), r.width.toInt(), r.height.toInt())
    }
}
