/*
 * Shows a floating tooltip for one tree-map node inside a lazily created popup attached to the
 * view. Calling showNode stores the node, places the popup beside the mouse or the node's shape
 * centre, shows it and repaints it. Setting the node to null hides the popup. Sizing and painting
 * both go through the shared ToolTipTreeMapRenderer. Painting draws a rounded background and
 * border first, then the text inside the 2-pixel insets.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import org.mkui.geom.Point
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.graphics.Insets

/**
 *
 * @param N      the type of nodes.
 * @param Row    the type of row coordinate.
 * @param Column the type of column coordinate.
 */
abstract class AbstractTreeMapToolTip<N, Row, Column>(view: TreeMapView<N, Row, Column>) :
    TreeMapToolTip<N, Row, Column> {
    /**
     *
     * @return the view.
     */
    protected var view: TreeMapView<N, Row, Column>
    /**
     *
     * @return the node.
     */
    override var node: N? = null
        set(n) {
            // Only a real change acts, so setting the same node twice does nothing; clearing to
            // null hides the popup.
            if (field != n) {
                field = n
                if (node == null) {
                    hidePopup()
                }
            }
        }
    /**
     * Popup, created on first access.
     */
    protected var popup: TreeMapPopup? = null
        get() {
            // createPopup never returns null, so after the first read this getter always yields
            // the same popup and the null checks elsewhere always pass.
            if (field == null) {
                field = createPopup()
            }
            return field
        }
    /**
     *
     * @return preferred width.
     */
    override var preferredWidth: Int = 230
    /**
     *
     * @return the renderer.
     */
    var renderer: ToolTipTreeMapRenderer<N, Row, Column> = ToolTipTreeMapRenderer()
    /**
     *
     * @return the insets.
     */
    val insets: Insets
        get() = Insets(2, 2, 2, 2)

    /**
     *
     * @param view view.
     */
    init {
        this.view = view
    }

    /**
     *
     * @param g context.
     * @return the preferred dimension.
     */
    override fun getPreferredSize(g: TGraphics?): Dimension? {
        val model = this.view.model
        // Without a model or a node there is nothing to measure, so null tells callers not to show
        // anything.
        return if (model != null && this.node != null) {
            // The renderer measures with the same width and shifts used for painting. Each side
            // adds 1 plus the 2-pixel insets, so a 200x80 result becomes 205x85.
            val r = renderer.drawToolTip(
                g,
                this.view,
                model,
                this.node!!,
                preferredWidth,
                leftShift,
                topShift,
                false
            )
            (if (r != null) Dimension(
                r.iwidth + 1 + insets.left + insets.right,
                r.iheight + 1 + insets.top + insets.bottom
            ) else null)
        } else null
    }

    /**
     *
     * @return the border color.
     */
    protected val borderColor: Color?
        get() {
            // Throws if the view has no model, so this may only be read while a model is set.
            val model = view.model
            return model!!.settings.probingColor
        }

    /**
     *
     * @param g graphics context.
     */
    override fun paintBackground(g: TGraphics) {
        val model = view.model
        val background = model!!.settings.tooltipBackground
        // With no tooltip background set, neither fill nor border is drawn.
        if (background != null) {
            val i = this.insets
            val x = i.left
            val y = i.top
            val w = width - i.left - i.right
            val h = height - i.top - i.bottom
            g.setFill(background)
            g.fillRoundRect(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble(), 10.0, 10.0)

            val borderColor = borderColor
            if (borderColor != null) {
                g.setStroke(borderColor)
                // The border width equals the left inset (2). The rectangle is offset by half of
                // that (1), so the stroke lies along the fill's edge instead of being cut off at
                // the component edge.
                val d = i.left.toFloat()
                g.setLineWidth(d.toDouble())
                val th = d / 2
                g.strokeRoundRect(th.toDouble(), th.toDouble(), w.toDouble(), h.toDouble(), 10.0, 10.0)
            }
        }
    }

    /**
     *
     * @param g graphics context.
     */
    override fun paintText(g: TGraphics) {
        val i = this.insets
        val x = i.left
        val y = i.top
        val w = width - i.left - i.right
        val h = height - i.top - i.bottom
        // save/restore confine the translate and clip to the renderer's call, so it paints from
        // (0,0) and cannot spill past the inner area.
        g.save()
        g.translate(x, y)
        g.clip(Rectangle2D.Double(0.0, 0.0, w.toDouble(), h.toDouble()))
        g.setAntialias(true)
        renderer.paint(g, view, this.node, preferredWidth, leftShift, topShift, null)
        g.restore()
    }

    /**
     * Reading popup creates it if needed, so this returns the popup's anchor.
     */
    override val popupLocation: Point?
        get() = if (popup != null) popup!!.anchor else null

    /**
     * Creates the popup.
     * @return the popup.
     */
    protected fun createPopup(): TreeMapPopup {
        return DefaultTreeMapPopup(view)
    }

    @Synchronized
    override fun showNode(node: N?) {
        if (this.node != node) {
            this.node = node
            // Positioning needs both a location and a size; if either is null the popup is not
            // re-shown but is still repainted.
            val p = preferredLocation
            val size = getPreferredSize(null)
            if (p != null && size != null) {
                val popup = popup
                if (popup != null) {
                    showPopup(p.ix, p.iy)
                }
            }
            if (this.node == null) {
                hidePopup()
            }
            if (popup != null) {
                popup!!.repaint()
            }
        }
    }

    /**
     *
     * @param p mouse position.
     * @return the preferred popup location.
     */
    fun getPreferredLocation(p: Point?): Point? {
        // Starts from the mouse point, or the centre of the node's shape when there is none, then
        // offsets by 20 right and 7 down. Past the right edge it flips left of the point: view 800
        // wide, tooltip 205, x=700 gives 700-225=475. Past the bottom it is pinned: height 600,
        // tooltip 100, y=550 gives 493.
        var p = p
        val model = view.model!!
        if (this.node != null) {
            val root = model.currentRoot
            // currentRoot must be non-null here; its rendered shape only gates the result, and no
            // shape yields null.
            val rootShape = view.getRenderedShape(root!!)
            val x: Int
            val y: Int
            if (p != null) {
                x = p.ix
                y = p.iy
            } else {
                val shape = view.getRenderedShape(this.node!!)
                if (shape == null) return null
                p = Point(shape.bounds2D.centerX.toInt(), shape.bounds2D.centerY.toInt())
                x = p.ix
                y = p.iy
            }
            if (rootShape != null) {
                val dimension = getPreferredSize(null)
                if (dimension != null) {
                    val width = dimension.iwidth
                    val height = dimension.iheight
                    val location = Rectangle(x + leftShift, y + topShift, width, height)
                    val viewSize = view.size
                    if (x > viewSize.width - leftShift - width) {
                        location.ix = x - (leftShift + width)
                    }
                    if (y > viewSize.height - height - topShift) {
                        location.iy = viewSize.iheight - height - topShift
                    }
                    return Point(location.ix, location.iy)
                }
            }
        }
        return null
    }

    /**
     *
     * @param x x-pos.
     * @param y y-pos.
     */
    protected fun showPopup(x: Int, y: Int) {
        // The view's component is passed as the popup's owner.
        val popup = popup
        if (popup != null) popup.showPopup(
            x,
            y,
            view.component
        )
    }

    /**
     * Hides the popup.
     */
    protected fun hidePopup() {
        val popup = popup
        if (popup != null) {
            popup.hidePopup()
        }
    }

    /**
     * Shared offsets between the pointer or node centre and the tooltip's top-left corner.
     */
    companion object {
        /**
         * Top shift.
         */
        protected const val topShift: Int = 7

        /**
         * Left shift.
         */
        protected const val leftShift: Int = 20
    }
}
