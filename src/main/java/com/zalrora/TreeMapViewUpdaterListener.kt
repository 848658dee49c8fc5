package com.zalrora

import com.macrofocus.common.timer.CPTimerListener

/**
 * Redraws the canvas of [view] when the view's repaint timer fires.
 */
class TreeMapViewUpdaterListener(private val view: DefaultTreeMapView<*, *, *>) : CPTimerListener {
    override fun timerTriggered() {
        view.component.redraw()
    }
}
