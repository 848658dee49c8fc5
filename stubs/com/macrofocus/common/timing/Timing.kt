// Stand-in for the maker's com.macrofocus.common library: timing of user interaction.
package com.macrofocus.common.timing

/**
 * Handed to event handlers; no member is used by this project.
 */
class Timing
