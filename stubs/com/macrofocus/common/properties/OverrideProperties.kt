// Stand-in for the maker's com.macrofocus.common library: a layer of overrides over default properties.
package com.macrofocus.common.properties

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Layers overrides over [defaults] without copying them. The [overriding] flag is read on every
 * access: while it is true, writes go to this layer and an override present in it is what
 * [OverrideProperty.value] returns; while it is false, reads and writes go to the defaults.
 * Listeners hear of changes made here.
 */
open class OverrideProperties(
    private val defaults: MutableProperties<String?>,
    private val overriding: MutableProperty<Boolean>,
) : MutableProperties<String?> {
    private val overrides = HashMap<String?, Any?>()
    private val properties = HashMap<String?, OverrideProperty>()
    private val listeners = CopyOnWriteArrayList<PropertiesListener<String?>>()

    /**
     * The property seen through this layer.
     */
    inner class OverrideProperty(private val key: String?) : MutableProperty<Any?> {
        override var value: Any?
            get() = synchronized(overrides) {
                if (overriding.value && overrides.containsKey(key)) overrides[key] else defaults.getProperty(key).value
            }
            set(value) {
                if (overriding.value) {
                    synchronized(overrides) { overrides[key] = value }
                    fire(key)
                } else {
                    defaults.getProperty(key).value = value
                }
            }

        /**
         * The value set in this layer, or null when the property keeps its default.
         */
        val overrideValue: Any?
            get() = synchronized(overrides) { overrides[key] }
    }

    override fun <T> createProperty(key: String?, value: T): MutableProperty<T> {
        val property = getProperty(key)
        property.value = value
        @Suppress("UNCHECKED_CAST")
        return property as MutableProperty<T>
    }

    override fun getProperty(key: String?): OverrideProperty =
        synchronized(properties) { properties.getOrPut(key) { OverrideProperty(key) } }

    override fun addPropertiesListener(listener: PropertiesListener<String?>) {
        listeners.add(listener)
    }

    /**
     * Drops every override of this layer; the defaults are untouched.
     */
    fun reset() {
        val keys = synchronized(overrides) { overrides.keys.toList().also { overrides.clear() } }
        for (key in keys) fire(key)
    }

    private fun fire(key: String?) {
        for (listener in listeners) listener.propertyChanged(key)
    }
}
