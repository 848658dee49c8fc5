package com.zalrora

import com.macrofocus.common.command.Future
import com.zalrora.crossplatform.TGraphics
import org.mkui.color.colorOf

/**
 * Renders the root node background.
 * @param N the type of node.
 * @param Row the type of row coordinate.
 * @param Column the type of column coordinate.
 */
class BackgroundRootNodeTreeMapRenderer<N, Row, Column> :
    TreeMapRenderer<N, Row, Column> {

    override fun paint(g: TGraphics, view: TreeMapView<N, Row, Column>, progress: Future<*>?) {
        val model = view.model
        if (model?.currentRoot != null) {
            val root = model.currentRoot
            val shape = view.getRenderedShape(root!!)
            if (shape != null) {
                // Background falls back from the model settings to the view background, then to a
                // light grey with 0xEF in each channel.
                var background = model.settings.background
                if (background == null) {
                    background = view.background
                    if (background == null) {
                        background =
                            colorOf(0xEF.toUByte(), 0xEF.toUByte(), 0xEF.toUByte())
                    }
                }
                // Fills the whole view size, not just the root shape; the root shape only decides
                // whether anything is painted.
                if (background != null) {
                    g.setFill(background)
                    val d = view.size
                    g.fillRect(0, 0, d.iwidth, d.iheight)
                }
            }
        }
    }
}
