// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom

/**
 * A point with integer coordinates, for example a tooltip's location.
 */
class Point(val ix: Int, val iy: Int) {
    override fun toString(): String = "Point[$ix, $iy]"
}
