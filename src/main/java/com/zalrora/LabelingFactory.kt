package com.zalrora

import com.zalrora.crossplatform.Headless

/**
 * The shared labeling instances. They measure headers with a [Headless] from the start, so a
 * model can be laid out before a view is attached.
 */
object LabelingFactory {
    /** Headers drawn in a band above the children. */
    val SURROUND: SurroundLabeling = SurroundLabeling().apply { headless = Headless() }

    /** Like [SURROUND], with the header in the parent's colour. */
    val COLORED_SURROUND: SurroundLabeling = ColoredSurroundLabeling().apply { headless = Headless() }
}
