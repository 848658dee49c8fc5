// Stand-in for the maker's com.macrofocus.common library: told when a property of a set changes.
package com.macrofocus.common.properties

fun interface PropertiesListener<K> {
    fun propertyChanged(key: K)
}
