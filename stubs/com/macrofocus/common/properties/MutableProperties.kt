// Stand-in for the maker's com.macrofocus.common library: a set of properties by key.
package com.macrofocus.common.properties

/**
 * Properties looked up by key.
 */
interface MutableProperties<K> {
    /**
     * Creates the property for [key] holding [value] and keeps it under that key.
     */
    fun <T> createProperty(key: K, value: T): MutableProperty<T>

    /**
     * The property under [key]; one holding null is made when there is none yet.
     */
    fun getProperty(key: K): MutableProperty<Any?>

    /**
     * [listener] is told the key of each property whose value is set.
     */
    fun addPropertiesListener(listener: PropertiesListener<K>)
}
