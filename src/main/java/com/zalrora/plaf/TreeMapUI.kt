package com.zalrora.plaf

import javax.swing.plaf.ComponentUI

/**
 * The look and feel of a treemap view's component.
 */
abstract class TreeMapUI : ComponentUI()
