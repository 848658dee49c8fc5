package com.zalrora

/**
 * The shared labeling instances.
 */
object LabelingFactory {
    /** Headers drawn in a band above the children. */
    val SURROUND: SurroundLabeling = SurroundLabeling()

    /** Like [SURROUND], with the header in the parent's colour. */
    val COLORED_SURROUND: SurroundLabeling = ColoredSurroundLabeling()
}
