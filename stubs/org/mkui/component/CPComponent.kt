// Stand-in for the maker's org.mkui.component library: a component of some user interface toolkit.
package org.mkui.component

/**
 * A user interface component; [nativeComponent] is what the toolkit shows.
 */
interface CPComponent {
    val nativeComponent: Any?
}
