/*
 * Lays out and paints parent headers as a band across the top of each rectangular parent, with
 * side and bottom insets whose thickness depends on tile area. subtract shrinks a parent's
 * rectangle to the child area below that band. On the first pass only, paintParent fills the same
 * band and fits the header text into it. Both derive the band height from computePreferredHeight
 * and computeAllocatedHeight, so layout and painting agree. Arc shapes instead get a label centred
 * on their centroid, and the colour getters are open for subclasses.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import com.zalrora.crossplatform.Headless
import com.zalrora.crossplatform.TGraphics
import java.awt.Color
import java.awt.Font
import org.mkui.font.deriveFontSize
import org.mkui.font.fontSize
import org.mkui.geom.Arc2D
import org.mkui.geom.Point2D
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.labeling.EnhancedLabel

/* subclass color label for parents surrounds the tiles.*/
public open class SurroundLabeling : AbstractLabeling() {
    /**
     * Bounds into which computeThickness clamps its area-based value; as initialised both are 0.0,
     * so the clamp yields 0.0 unless they are changed.
     */
    private var _maxThickness: Double = 0.0
    private var _minThickness: Double = 0.0
    /**
     * Used by computePreferredHeight to measure labels. If it is unset, the NullPointerException
     * raised there is caught and the preferred height stays 0.0.
     */
    var headless: Headless? = null

    /**
     * Reserves the default header font size plus 2, e.g. 14.0 for a 12-point font, or 0.0 when no
     * default font is set.
     */
    override fun <N, Row, Column> getTopSpace(model: TreeMapModel<N, Row, Column>?): Double {
        val defaultFont = model!!.settings.defaultColumnSettings.headerFont
        val labelHeight: Number = if (defaultFont != null) {
            defaultFont.fontSize + 2
        } else 0
        return labelHeight.toDouble()
    }

    override fun <N, Row, Column> getLeftSpace(model: TreeMapModel<N, Row, Column>?): Double {
        return 3.0
    }

    /**
     * Only non-root nodes whose model shape is a Rectangle2D are shrunk, and the passed shape is
     * then cast to Rectangle2D. The child area starts below the allocated header height and is
     * inset by the thickness at the sides and bottom. For example, r = (0, 0, 100, 50) with a
     * preferred height of 14 gives ahf = min(10, 14) = 10, and with thickness 0 the result is (0,
     * 10, 100, 40). If the remaining width or height is not positive, r is returned unshrunk.
     */
    override fun <N, Row, Column> subtract(model: TreeMapModel<N, Row, Column>?, shape: Shape?, node: N): Shape? {
        return if (!model!!.isRoot(node) && model.getShape(node) is Rectangle2D) {
            val r = shape as Rectangle2D
            val ph = computePreferredHeight(model, null, r, node)
            val ahf = computeAllocatedHeight(ph, r)
            val t = computeThickness(model, r, node)
            val w = r.width - 2 * t
            val h = r.height - (ahf + t)
            if (w > 0.0 && h > 0.0) {
                Rectangle2D.Double(r.x + t, r.y + ahf, w, h)
            } else {
                r
            }
        } else {
            shape
        }
    }

    /**
     * Measures the label with a fresh DefaultTreeMapHeaderRenderer carrying the column's header
     * font, not the view's renderer. It returns 0.0 when there is no header font, no label name,
     * no bounds, a height of 3.0 or less, or when a NullPointerException is thrown while
     * measuring.
     */
    protected fun <N, Row, Column> computePreferredHeight(model: TreeMapModel<N, Row, Column>, graphicsContext: TGraphics?, bounds: Rectangle2D?, node: N): Double {
        var ph = 0.0
        val cs = model.settings.getColumnSettings(model.getGroupByColumn(node))
        val font = cs.headerFont
        if (font != null) {
            if (model.getLabelName(node) != null) {
                try {
                    if (bounds != null && bounds.height > 3.0) {
                        val headerRenderer: DefaultTreeMapHeaderRenderer<N, Row, Column> = DefaultTreeMapHeaderRenderer()
                        headerRenderer.font = font
                        val c = headerRenderer.getTreeMapHeaderRendererComponent(model, node, Dimension(bounds.width.toInt(), bounds.height.toInt()))
                        val pf = headless!!.sizeLabel(c, graphicsContext, bounds.width.toInt(), bounds.height.toInt())
                        ph = pf.preferredHeight
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }
        }
        return ph
    }

    private fun computeAllocatedHeight(preferredHeight: Double, bounds: Rectangle2D): Double {
        // the header takes at most a fifth of the height
        return Math.min(bounds.height / 5, preferredHeight)
    }

    private fun computeMagnificationFactor(z: Double, preferredHeight: Double): Double {
        return z / preferredHeight
    }

    /**
     * Thickness grows with area at 0.0005 per square unit, e.g. 100 by 50 gives 2.5, and is then
     * clamped to the min and max fields; model and node do not affect it.
     */
    private fun <N, Row, Column> computeThickness(model: TreeMapModel<N, Row, Column>, bounds: Rectangle2D, node: N): Double {
        val areaFactor = 0.0005
        val t = bounds.width * bounds.height * areaFactor
        return Math.max(_minThickness, Math.min(_maxThickness, t))
    }

    /**
     * Paints only on pass 0, and only for nodes with a header font and a label name. When the
     * zoomed font falls below MINIMUM_FONT_SIZE_TO_DISPLAY, just the header band is filled.
     * Otherwise the view's header renderer component is styled, placed, and shrunk until its text
     * fits.
     */
    override fun <N, Row, Column> paintParent(g2: TGraphics, bounds: Rectangle, node: N, view: TreeMapView<N, Row, Column>, pass: Int, passes: Int) {
        if (pass == 0) {
            val model = view.model!!
            val column = model.getGroupByColumn(node)
            val cs = model.settings.getColumnSettings(column)

            val font = cs.headerFont
            if (font != null) {
                if (model.getLabelName(node) != null) {
                    val shapeWorld = model.getShape(node)!!
                    val boundsWorld = shapeWorld.bounds2D

                    var centralPoint: Point2D? = null
                    if (shapeWorld is Arc2D) {
                        centralPoint = getCentroid(shapeWorld)
                    }

                    val ph = computePreferredHeight(model, g2, boundsWorld, node)
                    val ahf = computeAllocatedHeight(ph, boundsWorld)

                    // Because && binds tighter than ||, this reads boundsWorld != null ||
                    // (centralPoint != null && ahf > 0.0).
                    if (boundsWorld != null || centralPoint != null && ahf > 0.0) {

                        val screenBounds = view.worldToScreenPrecise(boundsWorld)

                        // The full zoom factor scales the font here, e.g. a 10-point font at zoom
                        // 0.4 gives 4, which is below the 5-point minimum.
                        var zoomedFontSize = font.fontSize * view.zoomFactor

                        var labelComponent: EnhancedLabel? = null
                        var insets: Rectangle2D
                        if (zoomedFontSize < MINIMUM_FONT_SIZE_TO_DISPLAY) {
                            // do not render container label components because
                            // they are too small
                            val nestedShapeWorld = model.getNestedShape(node)!!
                            val nestedBoundsWorld = nestedShapeWorld.bounds2D

                            // The band is measured again without a graphics context. It spans the
                            // nested shape's width less the thickness on each side, starts at the
                            // node's top, is ahf tall, and is converted to screen coordinates.
                            val ph = computePreferredHeight(model, null, boundsWorld, node)
                            val ahf = computeAllocatedHeight(ph, boundsWorld)
                            val t = computeThickness(model, boundsWorld, node)
                            insets = view.worldToScreenPrecise(Rectangle2D.Double(nestedBoundsWorld.x + t, boundsWorld.y, nestedBoundsWorld.width - 2 * t, ahf))
                        } else {
                            val foregroundColor = getForegroundColor(node, model)
                            val labelRenderer = view.headerRenderer!!
                            labelComponent = labelRenderer.getTreeMapHeaderRendererComponent(model, node, Dimension(bounds.iwidth, bounds.iheight))

                            val preferredLabelSize = g2.sizeLabel(labelComponent, bounds.iwidth, bounds.iheight)

                            // Header insets scale with zoom and are truncated to whole pixels,
                            // e.g. an inset of 3 at zoom 1.5 becomes 4.
                            labelComponent.setInsets((cs.headerInsets!!.top * view.zoomFactor).toInt(),
                                    (cs.headerInsets!!.left * view.zoomFactor).toInt(),
                                    (cs.headerInsets!!.bottom * view.zoomFactor).toInt(),
                                    (cs.headerInsets!!.right * view.zoomFactor).toInt())

                            val backgroundColor = getEffectColor(node, model)

                            labelComponent.font = if (zoomedFontSize != font.fontSize) font.deriveFontSize(zoomedFontSize) else font
                            // Both colours are forced non-null here, so getForegroundColor and
                            // getEffectColor must return a colour whenever a label is drawn.
                            labelComponent.foreground = foregroundColor!!
                            labelComponent.background = backgroundColor!!

                            var labelBounds: Rectangle2D

                            val size = preferredLabelSize.preferredSize
                            if (centralPoint != null) {
                                // For arcs the label takes the smaller of its preferred size and
                                // the tile's screen size, is narrowed to the chord between the
                                // arc's end points, centred on the centroid and clipped to bounds.
                                var width = Math.min(size.width, screenBounds.width)
                                var height = Math.min(size.height, screenBounds.height)

                                if (shapeWorld is Arc2D) {
                                    val startPoint = shapeWorld.startPoint
                                    val endPoint = shapeWorld.endPoint
                                    val startPointDestination = Point2D.Double(view.worldToScreenX(startPoint.x).toDouble(), view.worldToScreenY(startPoint.y).toDouble())
                                    val endPointDestination = Point2D.Double(view.worldToScreenX(endPoint.x).toDouble(), view.worldToScreenY(endPoint.y).toDouble())
                                    width = Math.min(startPointDestination.distance(endPointDestination), width)
                                }

                                val x = view.worldToScreenX(centralPoint.x) - width / 2
                                val y = view.worldToScreenY(centralPoint.y) - height / 2
                                labelBounds = Rectangle2D.Double(x, y, width, height)
                                labelBounds = labelBounds.createIntersection(bounds)
                            } else {

                                // TODO: this code is mostly duplicated from the previous block
                                val nestedShapeWorld = model.getNestedShape(node)!!
                                val nestedBoundsWorld = nestedShapeWorld.bounds2D

                                // Non-arc labels occupy the same header band as in the small-font
                                // branch.
                                val ph = computePreferredHeight(model, null, boundsWorld, node)
                                val ahf = computeAllocatedHeight(ph, boundsWorld)
                                val t = computeThickness(model, boundsWorld, node)
                                labelBounds = view.worldToScreenPrecise(Rectangle2D.Double(nestedBoundsWorld.x + t, boundsWorld.y, nestedBoundsWorld.width - 2 * t, ahf))

                            }

                            // From here on, insets holds the band or label rectangle in screen
                            // coordinates rather than margin sizes.
                            insets = labelBounds
                        }

                        // Only rectangular parents get the band filled, using the colour from
                        // getBackgroundColor.
                        if (shapeWorld is Rectangle2D) {
                            val backgroundColor = getBackgroundColor(node, model)
                            g2.setFill(backgroundColor)

                            g2.fillRect(insets.x, insets.y, insets.width, insets.height)
                        }

                        // Labels 8 pixels wide or narrower are not drawn. The component's desired
                        // size is the band minus its scaled insets.
                        if (labelComponent != null && insets.width > 8.0) {
                            val labelBounds = insets.bounds2D

                            labelComponent.desiredWidth = (labelBounds.width - labelComponent.insetLeft - labelComponent.insetRight).toInt()
                            labelComponent.desiredHeight = (labelBounds.height - labelComponent.insetTop - labelComponent.insetBottom).toInt()

                            val f = labelComponent.font!!

                            val pf = g2.sizeLabel(labelComponent, labelBounds.width.toInt(), labelBounds.height.toInt())

                            val expand = false

                            // now fit text inside labelBounds
                            zoomedFontSize = if (cs.headerRendering != EnhancedLabel.Rendering.WordWrap) {
                                // Outside word wrap, the font scales by the ratio of available
                                // inner height to measured inner height. For example, a 20-pixel
                                // band and a 28-pixel preferred height, each with 4 pixels of
                                // vertical insets, give 16 / 24 ≈ 0.67, so a 12-point font at zoom
                                // 1 becomes 8.
                                var scale = (labelBounds.height - labelComponent.insetTop - labelComponent.insetBottom) / (pf.preferredSize.height - labelComponent.insetTop - labelComponent.insetBottom)
                                font.fontSize * view.zoomFactor * scale * 1
                            } else {
                                // Word-wrapped text is fitted by the graphics context, passing a
                                // factor of 0.99 and expand = false.
                                g2.fitTextInsideRectangle(labelComponent, pf, f, labelBounds, 0.99, expand)
                            }

                            // Caps the fitted size at the component's current font size, so
                            // fitting can shrink the text but never enlarge it past the zoomed
                            // size.
                            zoomedFontSize = Math.min(f.fontSize.toDouble(), zoomedFontSize)

                            val derivedComponentFont: Font? = if (zoomedFontSize != labelComponent.font!!.fontSize) {
                                labelComponent.font!!.deriveFontSize(zoomedFontSize)
                            } else {
                                labelComponent.font
                            }
                            labelComponent.font = derivedComponentFont

                            g2.paintLabel(labelComponent, labelBounds.x.toInt(), labelBounds.y.toInt(), labelBounds.width.toInt(), labelBounds.height.toInt())
                        }
                    }
                }
            }
        }
    }

    /**
     * Open hook for the band fill colour, read from the node's group-by column settings;
     * subclasses can override it, as they can the foreground and effect getters below.
     */
    protected open fun <N, Row, Column> getBackgroundColor(node: N, model: TreeMapModel<N, Row, Column>): Color? {
        val column = model.getGroupByColumn(node)
        val cs = model.settings.getColumnSettings(column)
        return cs.headerBackground
    }

    protected open fun <N, Row, Column> getForegroundColor(node: N, model: TreeMapModel<N, Row, Column>): Color? {
        val column = model.getGroupByColumn(node)
        val cs = model.settings.getColumnSettings(column)
        return cs.headerForeground
    }

    protected open fun <N, Row, Column> getEffectColor(node: N, model: TreeMapModel<N, Row, Column>): Color? {
        val column = model.getGroupByColumn(node)
        val cs = model.settings.getColumnSettings(column)
        return cs.headerEffectColor
    }

    override fun toString(): String {
        return "Surround"
    }

    companion object {

        /**
         * Zoomed font sizes below this skip the label component and only fill the header band.
         */
        protected const val MINIMUM_FONT_SIZE_TO_DISPLAY = 5f
    }
}
