package com.zalrora.example

import com.zalrora.AbstractTreeMapNode
import com.zalrora.DefaultTreeMapModel
import com.zalrora.SwingTreeMapView
import java.awt.Dimension
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import org.molap.dataframe.DefaultDataFrame

/**
 * Shows a treemap of the sales of a few cities, grouped by continent and country, sized by sales,
 * coloured by growth and raised by rating. Moving the mouse over a cell shows its tooltip.
 * With a file name argument, writes the view's image there as PNG and exits instead.
 */
fun main(args: Array<String>) {
    val cities = mapOf(
        "Europe" to mapOf(
            "France" to listOf("Paris", "Lyon", "Marseille", "Toulouse"),
            "Germany" to listOf("Berlin", "Hamburg", "Munich", "Cologne", "Frankfurt"),
            "Italy" to listOf("Rome", "Milan", "Naples", "Turin"),
        ),
        "Asia" to mapOf(
            "Japan" to listOf("Tokyo", "Osaka", "Nagoya", "Sapporo"),
            "India" to listOf("Delhi", "Mumbai", "Bangalore", "Chennai", "Kolkata"),
            "China" to listOf("Shanghai", "Beijing", "Shenzhen", "Chengdu"),
        ),
        "Americas" to mapOf(
            "USA" to listOf("New York", "Los Angeles", "Chicago", "Houston"),
            "Brazil" to listOf("Sao Paulo", "Rio de Janeiro", "Brasilia"),
        ),
    )
    var i = 0
    val rows = cities.flatMap { (continent, countries) ->
        countries.flatMap { (country, names) ->
            names.map { city ->
                i++
                val sales = 10.0 + (i * 37) % 90
                val growth = ((i * 13) % 21 - 10) / 10.0
                listOf(continent, country, city, sales, growth, (i * 7 % 5).toDouble())
            }
        }
    }
    val frame = DefaultDataFrame(
        listOf("Continent", "Country", "City", "Sales", "Growth", "Rating"),
        List(3) { String::class } + List(3) { Double::class },
        rows,
    )

    val model = DefaultTreeMapModel(frame)
    model.settings.groupByColumns = listOf("Continent", "Country")
    model.settings.sizeColumn = "Sales"
    model.settings.colorColumn = "Growth"
    model.settings.heightColumn = "Rating"
    model.settings.maximumHeight = 0.01 // rise <= 1% of the view: headers stay legible
    model.settings.setLabelsColumns(listOf("City"))
    model.settings.setToolTipColumns(listOf("City", "Country", "Sales", "Growth", "Rating"))

    val view = SwingTreeMapView<AbstractTreeMapNode<Int, String>, Int, String>()
    view.model = model

    val window = JFrame("Treemap example")
    SwingUtilities.invokeAndWait {
        window.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
        view.nativeComponent.preferredSize = Dimension(800, 600)
        window.contentPane.add(view.nativeComponent)
        // Packing lays the view out, watermark included, before it is shown or exported.
        window.pack()
    }

    if (args.isNotEmpty()) {
        view.waitUntilReady()
        ImageIO.write(view.image!!.nativeImage, "png", File(args[0]))
        exitProcess(0)
    }
    SwingUtilities.invokeAndWait { window.isVisible = true }
}
