package com.zalrora

import org.mkui.component.CPComponent
import org.mkui.geom.Point

/**
 * The window that shows a view's tooltip.
 */
interface TreeMapPopup {
    /** Where the popup was last shown, in the component's coordinates. */
    val anchor: Point?

    fun repaint()

    /** Shows the popup at ([x], [y]) of the component. */
    fun showPopup(x: Int, y: Int, component: CPComponent)

    fun hidePopup()
}
