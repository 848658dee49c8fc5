// Stand-in for the maker's com.macrofocus.common library: turns values into text.
package com.macrofocus.common.format

/**
 * Formats values of type [T].
 */
interface CPFormat<T> {
    /**
     * The value as HTML text; [flag] is passed on by callers and may be ignored.
     */
    fun formatHtml(value: T, flag: Boolean): String?
}
