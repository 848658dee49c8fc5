package com.zalrora

/**
 * Whether a view paints progressively.
 */
enum class Progressive {
    Disabled,
    Enabled,
}
