package com.zalrora.colormap

import org.mkui.colormap.ColorMapFactory
import org.mkui.colormap.MutableColorMap
import org.molap.dataframe.DataFrame

/**
 * Makes the colour maps of data frame columns.
 */
object DataFrameColorMapFactory {
    /**
     * A continuous map over [min]..[max]; a column without numbers maps over 0..0.
     */
    fun <Row, Column> createColorMap(
        factory: ColorMapFactory,
        dataFrame: DataFrame<Row, Column, Any>?,
        column: Column,
        min: Number?,
        max: Number?,
    ): MutableColorMap = factory.createContinuousColorMap(min?.toDouble() ?: 0.0, max?.toDouble() ?: 0.0)

    /**
     * One colour per distinct value of [column], in the order of the rows.
     */
    fun <Row, Column> createQualitativeColorMap(
        factory: ColorMapFactory,
        dataFrame: DataFrame<Row, Column, Any>?,
        column: Column,
    ): MutableColorMap =
        factory.createCategoricalColorMap(dataFrame?.rows()?.map { dataFrame.getValueAt(it, column) }?.distinct().orEmpty())
}
