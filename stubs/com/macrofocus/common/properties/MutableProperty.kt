// Stand-in for the maker's com.macrofocus.common library: a value that can be read and written.
package com.macrofocus.common.properties

/**
 * A value holder. Declared covariant, so a `MutableProperty<X>` may stand where a
 * `MutableProperty<X?>` is expected; writing stays possible through [value].
 */
interface MutableProperty<out T> {
    var value: @UnsafeVariance T
}
