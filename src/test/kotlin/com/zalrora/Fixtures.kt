package com.zalrora

import com.macrofocus.common.geom.Dimension
import org.molap.dataframe.DefaultDataFrame

/**
 * A small frame shared by the tests: two regions, four countries, one city per row.
 */
fun sampleFrame(): DefaultDataFrame = DefaultDataFrame(
    listOf("Region", "Country", "City", "Sales", "Growth", "Height"),
    listOf(String::class, String::class, String::class, Double::class, Double::class, Double::class),
    listOf(
        listOf("Europe", "France", "Paris", 40.0, 0.1, 3.0),
        listOf("Europe", "France", "Lyon", 20.0, -0.2, 1.0),
        listOf("Europe", "Spain", "Madrid", 30.0, 0.3, 2.0),
        listOf("Europe", "Spain", "Seville", 10.0, 0.0, 5.0),
        listOf("Asia", "Japan", "Tokyo", 60.0, 0.5, 4.0),
        listOf("Asia", "Japan", "Osaka", 25.0, -0.1, 2.5),
        listOf("Asia", "India", "Delhi", 45.0, 0.4, 1.5),
        listOf("Asia", "India", "Mumbai", 35.0, 0.2, 3.5),
    ),
)

/**
 * A model over [frame] grouped by region then country, sized by sales and coloured by growth, laid out
 * in 400x300 and ready.
 */
fun sampleModel(frame: DefaultDataFrame = sampleFrame()): DefaultTreeMapModel<Int, String> {
    val model = DefaultTreeMapModel(frame)
    model.settings.groupByColumns = listOf("Region", "Country")
    model.settings.sizeColumn = "Sales"
    model.settings.colorColumn = "Growth"
    model.settings.setLabelsColumns(listOf("City"))
    model.settings.dimension = Dimension(400, 300)
    model.waitUntilReady()
    return model
}
