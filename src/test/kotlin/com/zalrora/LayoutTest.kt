/*
 * Checks the geometry of the sample model's layout. The root fills the 400x300 dimension, and each
 * parent's children tile its nested shape with areas in proportion to their sizes and without
 * overlap. A parent's ordering and algorithm come from its group-by column's settings. Sizes
 * follow the size column's scale and aggregation, and colours come from the colour column or from
 * a column's own colour map. Parents left without a shape drop their whole subtree.
 */
package com.zalrora

import com.macrofocus.common.geom.Dimension
import java.awt.Color
import kotlin.math.sqrt
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.mkui.colormap.MutableColorMap
import org.mkui.geom.Shape

class LayoutTest {
    /**
     * Tolerance for comparing the layout's doubles.
     */
    private val eps = 1e-6

    private fun area(shape: Shape?) = shape!!.bounds2D.let { it.width * it.height }

    /**
     * first() throws if no child has that label.
     */
    private fun DefaultTreeMapModel<Int, String>.child(parent: AbstractTreeMapNode<Int, String>, label: String) =
        getChildren(parent).first { it.labelName == label }

    /** The label of the child of [parent] whose shape starts at the corner of the parent's nested shape. */
    private fun DefaultTreeMapModel<Int, String>.first(parent: AbstractTreeMapNode<Int, String>): String {
        val nested = getNestedShape(parent)!!.bounds2D
        // single() fails when no child, or more than one, starts at the nested shape's top-left
        // corner.
        return getChildren(parent).single { getBounds(it).x == nested.x && getBounds(it).y == nested.y }.labelName!!
    }

    @Test
    fun childrenTileTheirParentsNestedShapeBySizeAndTakeTheirColours() {
        val model = sampleModel()
        val root = model.currentRoot!!
        val r = model.getBounds(root)
        assertEquals(listOf(0.0, 0.0, 400.0, 300.0), listOf(r.x, r.y, r.width, r.height))
        for (parent in model.parentPreorderEnumeration(root)) {
            val nested = model.getNestedShape(parent)!!.bounds2D
            // The root's nested shape is not checked against its bounds. Every other parent's
            // nested shape lies strictly below its top, leaving room for the header band, and
            // inside its bounds.
            if (parent !== root) {
                val b = model.getBounds(parent)
                assertTrue(nested.y > b.y && nested.maxY <= b.maxY && nested.x >= b.x && nested.maxX <= b.maxX)
            }
            val children = model.getChildren(parent).toList()
            assertEquals(parent.size, children.sumOf { it.size }, eps)
            for (child in children) {
                val b = model.getBounds(child)
                assertTrue(b.x >= nested.x - eps && b.y >= nested.y - eps && b.maxX <= nested.maxX + eps && b.maxY <= nested.maxY + eps)
                // Area follows size. For example, Europe's sales are 40+20+30+10=100 of 265 in
                // all, so it takes 100/265 of the 120000 px² root.
                assertEquals(child.size / parent.size, area(b) / area(nested), eps)
                for (other in children) {
                    if (other === child) continue
                    val overlap = b.createIntersection(model.getBounds(other))
                    // Neighbouring tiles may share an edge, so an overlap is tolerated when it is
                    // only as thin as a line.
                    assertTrue(overlap.width <= eps || overlap.height <= eps, "$child overlaps $other")
                }
            }
        }
        // Tokyo has the largest growth (0.5) and Lyon the smallest (-0.2), so these are the two
        // ends of the colour range.
        assertEquals(Color(26, 152, 80), model.getColor(model.getNode(4)))
        assertEquals(Color(215, 48, 39), model.getColor(model.getNode(1)))
    }

    @Test
    fun eachParentOrdersAndLaysOutItsChildrenByItsGroupByColumnsSettings() {
        val model = sampleModel()
        val root = model.currentRoot!!
        val asia = model.child(root, "Asia")
        val europe = model.child(root, "Europe")
        // Defaults: by size, largest first.
        assertEquals("Asia", model.first(root))
        assertEquals("Japan", model.first(asia))

        val region = model.settings.getColumnSettings("Region")
        // The Region column governs the children of Region-level parents, which are the countries.
        // Ascending by label puts India before Japan and France before Spain. The root is not
        // grouped by Region, so it keeps size order.
        region.ordering = Ordering.Label
        region.orderingDirection = Ordering.SortOrder.Ascending
        model.waitUntilReady()
        assertEquals("India", model.first(asia))
        assertEquals("France", model.first(europe))
        assertEquals("Asia", model.first(root))

        // The Region column's algorithm lays out the countries; the root's children keep the default one.
        region.algorithm = object : AbstractAlgorithm() {
            // This algorithm hands every child the whole shape and returns false.
            override fun <N, Row, Column> breadthFirstLayout(
                shape: Shape, parent: N, children: Array<N>, sumSizes: Double, horizontalVanishingPoint: Int,
                verticalVanishingPoint: Int, accessor: TreeMapAccessor<in N>, worker: TreeMapWorker?,
            ): Boolean {
                for (child in children) accessor.setShape(child, shape)
                return false
            }
        }
        model.waitUntilReady()
        // Spain now covers all of Europe's nested shape.
        assertEquals(area(model.getNestedShape(europe)), area(model.getShape(model.child(europe, "Spain"))), eps)
        // The root still uses the default algorithm, so Europe keeps its 100/265 share of the
        // 400x300 area.
        assertEquals(100.0 / 265.0, area(model.getShape(europe)) / (400.0 * 300.0), eps)
    }

    @Test
    fun sizesFollowTheSizeColumnsScaleAndAggregation() {
        val frame = sampleFrame()
        val model = sampleModel(frame)
        val paris = model.getNode(0)
        val france = model.getParent(paris)!!
        val sales = model.settings.getColumnSettings("Sales")

        // A square-root scale with average aggregation makes Paris √40 ≈ 6.32 and France the mean
        // of √40 and √20, ≈ 5.40.
        sales.scale = Scale.SquareRoot
        sales.aggregation = Aggregation.Average
        model.waitUntilReady()
        assertEquals(sqrt(40.0), paris.size, eps)
        assertEquals((sqrt(40.0) + sqrt(20.0)) / 2, france.size, eps)

        // A negative value gives a size of 0.
        frame.setValueAt(0, "Sales", -5.0)
        model.waitUntilReady()
        assertEquals(0.0, model.getNode(0).size)

        // Without a size column every leaf counts 1, summed by the defaults.
        model.settings.sizeColumn = null
        model.waitUntilReady()
        // Each region holds four rows, so Europe sums to 4.
        assertEquals(4.0, model.getParent(model.getParent(model.getNode(0))!!)!!.size)
    }

    @Test
    fun aCategoricalColourColumnAndAColumnsOwnColourMapColourTheNodes() {
        val model = sampleModel()
        // Region is categorical: Paris and Mumbai get different colours, while Seville and the
        // whole Europe node share Paris's colour.
        model.settings.colorColumn = "Region"
        model.waitUntilReady()
        val europe = model.getColor(model.getNode(0))
        val asia = model.getColor(model.getNode(7))
        assertNotEquals(europe, asia)
        assertEquals(europe, model.getColor(model.getNode(3)))
        assertEquals(europe, model.getColor(model.getParent(model.getParent(model.getNode(3))!!)!!))

        // The column's own map takes over from the categorical one.
        model.settings.getColumnSettings("Region").colorMap = object : MutableColorMap {
            override fun getColor(value: Any?) = Color.BLUE
        }
        model.waitUntilReady()
        assertEquals(Color.BLUE, model.getColor(model.getNode(7)))
    }

    @Test
    fun childrenLeftWithoutAShapeAreSkippedWithTheirSubtrees() {
        val model = sampleModel()
        // A zero dimension leaves Asia without a shape, and Tokyo inside it gets none either.
        model.settings.dimension = Dimension(0, 0)
        model.waitUntilReady()
        val asia = model.getParent(model.getParent(model.getNode(4))!!)!!
        assertNull(model.getShape(asia))
        assertNull(model.getShape(model.getNode(4)))
    }
}
