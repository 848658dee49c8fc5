/*
 * One paint step of a view, drawn on a toolkit-independent surface, with an optional progress
 * future.
 */
package com.zalrora

import com.macrofocus.common.command.Future
import com.zalrora.crossplatform.TGraphics

/**
 * Paints something of a view.
 */
interface TreeMapRenderer<N, Row, Column> {
    fun paint(g: TGraphics, view: TreeMapView<N, Row, Column>, progress: Future<*>?)
}
