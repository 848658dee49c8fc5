package com.zalrora.crossplatform

import com.zalrora.AbstractTreeMapView
import org.mkui.canvas.CPCanvas

/**
 * The canvas a headless view is drawn on (a CPComponent). Its layers reach the view through [view].
 */
class TreeMapCanvas<N, Row, Column>(val view: AbstractTreeMapView<N, Row, Column>) : CPCanvas()
