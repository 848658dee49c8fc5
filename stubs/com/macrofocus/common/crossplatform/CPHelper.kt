// Stand-in for the maker's com.macrofocus.common library: platform services.
package com.macrofocus.common.crossplatform

import com.macrofocus.common.timer.CPTimer
import com.macrofocus.common.timer.CPTimerListener
import kotlin.reflect.KClass

class CPHelper private constructor() {
    fun createTimer(name: String, delay: Int, repeats: Boolean, listener: CPTimerListener): CPTimer =
        CPTimer(name, delay, repeats, listener)

    /**
     * Whether [c] is an array class.
     */
    fun isArray(c: KClass<*>): Boolean = c.java.isArray

    companion object {
        private val instance = CPHelper()

        fun getInstance(): CPHelper = instance
    }
}
