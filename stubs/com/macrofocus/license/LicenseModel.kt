// Stand-in for the maker's com.macrofocus.license library: declared only, nothing implements it.
package com.macrofocus.license

/**
 * Checks a licence.
 */
interface LicenseModel {
    fun verify(): State

    enum class State {
        Valid,
        Invalid,
        Expired,
    }
}
