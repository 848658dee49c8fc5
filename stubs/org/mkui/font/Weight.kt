// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.font

/**
 * A font weight.
 */
enum class Weight {
    NORMAL,
    BOLD
}
