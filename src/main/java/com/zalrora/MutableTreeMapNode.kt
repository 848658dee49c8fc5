/*
 * Makes a tree map node's size, color, shape and nested shape writable.
 */
package com.zalrora

import java.awt.Color
import org.mkui.geom.Shape

interface MutableTreeMapNode<Column: Any>: TreeMapNode<Column> {
    override var size: Double
    override var color: Color?
    override var shape: Shape?
    override var nestedShape: Shape?
}
