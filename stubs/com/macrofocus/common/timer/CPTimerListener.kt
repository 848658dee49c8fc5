// Stand-in for the maker's com.macrofocus.common library: told when a timer fires.
package com.macrofocus.common.timer

fun interface CPTimerListener {
    fun timerTriggered()
}
