// Stand-in for the maker's com.macrofocus.common library: properties kept in a map.
package com.macrofocus.common.properties

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps each property under its key and tells the listeners when a value is set.
 */
class SimpleProperties<K> : MutableProperties<K> {
    private val properties = HashMap<K, MutableProperty<Any?>>()
    private val listeners = CopyOnWriteArrayList<PropertiesListener<K>>()

    private inner class KeyedProperty<T>(private val key: K, initial: T) : MutableProperty<T> {
        @Volatile
        override var value: T = initial
            set(value) {
                field = value
                for (listener in listeners) listener.propertyChanged(key)
            }
    }

    override fun <T> createProperty(key: K, value: T): MutableProperty<T> {
        val property = KeyedProperty(key, value)
        @Suppress("UNCHECKED_CAST")
        synchronized(properties) { properties[key] = property as MutableProperty<Any?> }
        return property
    }

    override fun getProperty(key: K): MutableProperty<Any?> =
        synchronized(properties) { properties.getOrPut(key) { KeyedProperty<Any?>(key, null) } }

    override fun addPropertiesListener(listener: PropertiesListener<K>) {
        listeners.add(listener)
    }
}
