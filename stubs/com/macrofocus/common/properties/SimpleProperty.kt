// Stand-in for the maker's com.macrofocus.common library: a plain value holder.
package com.macrofocus.common.properties

/**
 * A property that just holds its value.
 */
class SimpleProperty<T>(override var value: T) : MutableProperty<T>
