// Stand-in for the maker's com.macrofocus.common library: a timer, here on javax.swing.Timer.
package com.macrofocus.common.timer

import javax.swing.Timer

/**
 * Calls [listener] on the Swing event thread [delay] milliseconds after [restart], once or, when
 * [repeats], again every [delay] milliseconds.
 */
class CPTimer(name: String, delay: Int, repeats: Boolean, listener: CPTimerListener) {
    private val timer = Timer(delay) { listener.timerTriggered() }.apply { isRepeats = repeats }

    /**
     * Starts the timer anew, dropping a pending firing, so a burst of calls leads to one firing.
     */
    fun restart() {
        timer.restart()
    }
}
