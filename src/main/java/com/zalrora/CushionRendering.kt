/*
 * Paints tree map nodes as shaded cushions in two passes. Pass 0 blanks filtered nodes with the
 * view background and draws text shapes flat. Other nodes get the model's cushion image, or a flat
 * colour when the node is too small or the image can't be built. Pass 1 acts only on rectangles:
 * it draws the cushion into the rendered top shape, then darker bottom and right faces that join
 * it to the base rectangle for a raised look. paintCushion scales the image into the bounds and
 * clips it to shapes that aren't rectangles; no separate border is ever painted.
 */
package com.zalrora

import com.zalrora.crossplatform.TGraphics
import org.mkui.geom.Rectangle
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.geom.TextShape
import org.mkui.graphics.CPImage

class CushionRendering : AbstractRendering() {
    /** Draw border around cushion.  */
    private var drawBorder = false

    /**
     * Paints the graphics of one rectangle with cushion.
     */
    override fun <N, Row, Column> paintNode(g: TGraphics, view: TreeMapView<N, Row, Column>, item: N,
                                            pass: Int, absBounds: Rectangle, rect: Shape): Boolean {
        // Stays true unless drawing the cushion image reports it did not finish; paintNode returns
        // it to the caller.
        var completed = true
        // The view must have a model, or the !! throws.
        val model = view.model!!
        when (pass) {
            0 -> {
                run {
                    // A node hidden by either the filter or the search is blanked and counts as
                    // complete, so no cushion work is done for it.
                    if (model.filter.isFiltered(item) || model.search.isFiltered(item)) {
                        // Use the tree map background color for filtered nodes
                        val background = view.background
                        if (background != null) {
                            g.setFill(background)
                            g.fill(rect)
                        }
                        return true
                    }

                    // Text shapes get a flat fill. Outlined text fills its shape; otherwise the
                    // text is drawn with its baseline at the bottom of its bounds, or, turned a
                    // quarter, at the left.
                    if (rect is TextShape) {
                        // The cushion colour takes precedence over the plain node colour when the
                        // model supplies one; if both are null nothing is drawn.
                        val cushionColor = model.getCushionColor(item)
                        val color = cushionColor ?: model.getColor(item)
                        if (color != null) {
                            g.setFill(color)

                            if (rect.isTextOutline) {
                                g.fill(rect)
                            } else {
                                g.font = rect.font!!
                                val textBounds = rect.bounds2D
                                g.fillText(rect.text, textBounds.x.toFloat(), (if (g.font.isTransformed) textBounds.y else textBounds.maxY).toFloat())
                            }
                        }

                        return true
                    }

                    // The cushion is only drawn for nodes large enough to show it
                    var cushionImage: CPImage? = null
                    // Rectangles need more than 4 pixels each way and other shapes more than 6;
                    // for example, a 5 by 5 rectangle gets a cushion, but a 5 by 5 non-rectangular
                    // shape is filled flat.
                    val shouldGetCushion = rect is Rectangle2D && absBounds.width > 4 && absBounds.height > 4 ||
                            rect !is Rectangle2D && absBounds.width > 6 && absBounds.height > 6
                    // Any failure while building the image is printed, and the node falls back to
                    // the flat fill below.
                    try {
                        cushionImage = if (shouldGetCushion) model.getCushionImage(item) else null
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // fall back to drawing the plain rectangle
                    }

                    // A failed image draw sets completed to false, and that value is what this
                    // pass returns.
                    if (cushionImage != null) completed = paintCushion(g, view, cushionImage, absBounds, rect) else {
                        val color = model.getCushionColor(item) ?: model.getColor(item)
                        if (color != null) {
                            g.setFill(color)
                            g.fill(rect)
                        }
                    }
                    return completed
                }
            }
            1 -> {
            run {
                // Only rectangles get the raised look; other shapes end the pass at once.
                if (rect !is Rectangle2D) {
                    return true
                }
                if (model.filter.isFiltered(item) || model.search.isFiltered(item)) {
                    return true
                }
                // getRenderedShape must return a Rectangle2D here, or the cast throws; faces are
                // drawn between this shape and rect, which stays the base.
                val topRect = getRenderedShape(view, model, item, rect) as Rectangle2D
                val baseRect = rect
                var cushionImage: CPImage? = null
                // After the check above rect is always a Rectangle2D, so only the 4-pixel rule can
                // apply.
                val shouldGetCushion = rect is Rectangle2D && absBounds.width > 4 && absBounds.height > 4 ||
                        rect !is Rectangle2D && absBounds.width > 6 && absBounds.height > 6
                if (shouldGetCushion) {
                    try {
                        cushionImage = model.getCushionImage(item)
                    } catch (e: Throwable) { // draw a plain background otherwise
                        e.printStackTrace()
                    }
                }
                // draw the gradient image
                if (cushionImage != null) {
                    val r = topRect.bounds2D
                    // The top shape is drawn with its own bounds, truncated to whole pixels,
                    // instead of absBounds.
                    val bounds = Rectangle(r.x.toInt(), r.y.toInt(), r.width.toInt(), r.height.toInt())
                    completed = paintCushion(g, view, cushionImage, bounds, topRect)
                } else {
                    val color = model.getCushionColor(item) ?: model.getColor(item)
                    g.setFill(color)
                    g.fill(rect)
                }
                // The faces are shaded from the node colour, which must be non-null here.
                val baseColor = model.getColor(item)!!

                // draw the 3d edges
                val iGraphics = g.getIGraphics()
                // draws the bottom face
                iGraphics.beginPath()
                // The bottom face is the quadrilateral from the top rectangle's lower edge down to
                // the base's lower edge.
                iGraphics.moveTo(topRect.minX, topRect.maxY)
                iGraphics.lineTo(baseRect.x, baseRect.maxY)
                iGraphics.lineTo(baseRect.maxX, baseRect.maxY)
                iGraphics.lineTo(topRect.maxX, topRect.maxY)
                iGraphics.closePath()
                val darker = baseColor.darker()
                iGraphics.setColor(darker)
                iGraphics.fill()
                // draws the right face
                iGraphics.beginPath()
                // The right face joins the top rectangle's right edge to the base's right edge, in
                // the same darker shade as the bottom face.
                iGraphics.moveTo(topRect.maxX, topRect.maxY)
                iGraphics.lineTo(baseRect.maxX, baseRect.maxY)
                iGraphics.lineTo(baseRect.maxX, baseRect.minY)
                iGraphics.lineTo(topRect.maxX, topRect.minY)
                iGraphics.closePath()
                iGraphics.setColor(baseColor.darker())

                iGraphics.fill()

                // The outline covers the top rectangle and three connecting edges; no edge is
                // drawn at the top-left corner.
                if (drawBorder) {
                    // draws the top rect
                    g.setStroke(g.getColorFactory().darkGray)
                    g.strokeRect(
                            topRect.x, topRect.y,
                            topRect.width, topRect.height)

                    // draws the edges connecting the top rect to the base rect
                    g.strokeLine(
                            topRect.minX.toInt(), topRect.maxY.toInt(), baseRect.x.toInt(), baseRect.maxY.toInt()
                    )

                    g.strokeLine(
                            topRect.maxX.toInt(), topRect.maxY.toInt(), baseRect.maxX.toInt(), baseRect.maxY.toInt()
                    )

                    g.strokeLine(
                            topRect.maxX.toInt(), topRect.minY.toInt(), baseRect.maxX.toInt(), baseRect.minY.toInt()
                    )
                }
            }
                return completed
            }
            else -> {
                // Passes other than 0 and 1 draw nothing and report completion.
                return true
            }
        }

    }

    /** Draws the image into the given bounds, clipped to the shape if it is not a rectangle.
     * @return whether the drawing completed
     */
    private fun <N, Row, Column> paintCushion(g: TGraphics, view: TreeMapView<N, Row, Column>, cushionImage: CPImage,
                                              absBounds: Rectangle, rect: Shape): Boolean {
        var success = true

        // the image is scaled to the bounds so that it covers the whole node
        if (rect is Rectangle2D) {
            // Bilinear interpolation is turned on only when the image must be enlarged, and the
            // earlier setting is restored afterwards so later drawing is unaffected.
            if (absBounds.width > cushionImage.width || absBounds.height > cushionImage.height) {
                val isInterpBilinear = g.isInterpolationBilinear()
                g.setInterpolationBilinear(true)
                success = g.drawImage(
                        cushionImage,
                        absBounds.ix, absBounds.iy,
                        absBounds.iwidth, absBounds.iheight)
                g.setInterpolationBilinear(isInterpBilinear)
            } else {
                success = g.drawImage(
                        cushionImage,
                        absBounds.ix, absBounds.iy,
                        absBounds.iwidth, absBounds.iheight)
            }
        } else {
            // The clip size is capped at the view size, so a shape larger than the view is clipped
            // to at most the view's width and height.
            val clipWidth = Math.min(absBounds.iwidth, view.size.iwidth)
            val clipHeight = Math.min(absBounds.iheight, view.size.iheight)
            if (absBounds.width > cushionImage.width || absBounds.height > cushionImage.height) {
                val isInterpBilinear = g.isInterpolationBilinear()
                g.setInterpolationBilinear(true)
                success = g.drawClippedImage(
                        cushionImage,
                        absBounds.ix, absBounds.iy,
                        absBounds.iwidth, absBounds.iheight,
                        clipWidth, clipHeight,
                        absBounds,
                        rect)
                g.setInterpolationBilinear(isInterpBilinear)
            } else {
                success = g.drawClippedImage(
                        cushionImage,
                        absBounds.ix, absBounds.iy,
                        absBounds.iwidth, absBounds.iheight,
                        clipWidth, clipHeight,
                        absBounds,
                        rect)
            }
        }
        // Reports whether drawImage or drawClippedImage finished; paintNode passes this on as its
        // own result.
        return success
    }

    /**
     * Paints the border of one rectangle.
     */
    override fun <N, Row, Column> paintBorder(g2: TGraphics, view: TreeMapView<N, Row, Column>, item: N, pass:
    Int, absBounds: Rectangle, rect: Shape) { // no separate border is painted for cushions
    }

    /** The name of this class.
     * @return The name of the CushionRendering class.
     */
    override fun toString(): String {
        return "Cushion"
    }
}
