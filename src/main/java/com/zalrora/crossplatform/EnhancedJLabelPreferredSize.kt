package com.zalrora.crossplatform

import java.awt.Graphics2D
import org.mkui.labeling.EnhancedJLabelRenderer

/**
 * The live preferred size of a label about to be painted on gc. Swing lays out the renderer with
 * its own font metrics, so gc does not change the measure.
 */
class EnhancedJLabelPreferredSize(gc: Graphics2D, component: EnhancedJLabelRenderer) : SwingPreferredSize(component)
