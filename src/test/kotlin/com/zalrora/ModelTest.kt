/*
 * Checks how the model builds its tree and keeps it up to date. There is one level per group-by
 * column and one leaf per row; array values become nested levels, and formatted values are the
 * grouping keys. It also checks which frame edits lay out the same tree again and which regroup,
 * that a replaced frame is read afresh, and that a newer request on the TreeMapWorker thread
 * replaces an older one. The rest covers the column queries: lookup by index and name, numeric
 * ranges and their overrides, uniqueness, and default colour maps. Each test waits with
 * waitUntilReady before it reads the tree.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.geom.Dimension
import java.awt.Color
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.molap.dataframe.DefaultDataFrame

class ModelTest {
    /** The tree below [node] as text: a parent as label[children], a leaf as its row. */
    private fun tree(node: AbstractTreeMapNode<Int, String>): String =
        node.children?.joinToString(",", "${node.labelName}[", "]") { tree(it) } ?: "${node.row}"

    @Test
    fun groupsRowsIntoOneLevelPerColumnWithOneLeafPerRow() {
        val model = sampleModel()
        assertEquals(
            "root[Europe[France[0,1],Spain[2,3]],Asia[Japan[4,5],India[6,7]]]",
            tree(model.currentRoot!!),
        )
        val tokyo = model.getNode(4)
        assertEquals("Tokyo", tokyo.labelName)
        // The root is level 0, Asia 1, Japan 2, and the Tokyo leaf 3.
        assertEquals(3, model.getLevel(tokyo))
        assertEquals("Country", model.getGroupByColumn(model.getParent(tokyo)!!))

        // With no group-by columns every row is a leaf of the root.
        val flat = DefaultTreeMapModel(sampleFrame())
        flat.waitUntilReady()
        assertEquals("root[0,1,2,3,4,5,6,7]", tree(flat.currentRoot!!))
    }

    @Test
    fun arrayValuesAreLevelsFormattedValuesAreKeysAndNullsSkipTheirLevel() {
        // Path holds an array per row, and Year has one null.
        val frame = DefaultDataFrame(
            listOf("Year", "Path", "Sales"),
            listOf(Int::class, Array<String>::class, Double::class),
            listOf(
                listOf(2011, arrayOf("a", "b"), 1.0),
                listOf(2012, arrayOf("a", "c"), 2.0),
                listOf(2023, arrayOf("a"), 3.0),
                listOf(null, arrayOf("a"), 4.0),
            ),
        )
        val model = DefaultTreeMapModel(frame)
        // The array column is the deepest one, which once failed with an index error.
        model.settings.groupByColumns = listOf("Year", "Path")
        model.waitUntilReady()
        // Row 0 goes 2011 > a > b. Row 2's path is only [a], so it gives 2023[a[2]]. Row 3 has a
        // null Year, so it skips that level and hangs a[3] straight off the root.
        assertEquals("root[2011[a[b[0]]],2012[a[c[1]]],2023[a[2]],a[3]]", tree(model.currentRoot!!))
        // The parent of row 0 is the "b" node, which belongs to the array column.
        assertEquals("Path", model.getGroupByColumn(model.getParent(model.getNode(0))!!))

        // A format is the grouping key, so setting one regroups and values that format alike share a node.
        model.settings.getColumnSettings("Year").format = object : CPFormat<Any?> {
            // Integer division turns 2011 and 2012 into "2010s" and 2023 into "2020s". That merges
            // the first two years and their "a" nodes into a[b[0],c[1]].
            override fun formatHtml(value: Any?, flag: Boolean) = "${value as Int / 10 * 10}s"
        }
        model.waitUntilReady()
        assertEquals("root[2010s[a[b[0],c[1]]],2020s[a[2]],a[3]]", tree(model.currentRoot!!))
    }

    @Test
    fun staysCurrentWhenTheFrameChanges() {
        val frame = sampleFrame()
        val model = sampleModel(frame)
        val told = AtomicInteger()
        // Counts every model event fired during the test.
        model.addTreeMapModelListener { told.incrementAndGet() }
        val root = model.currentRoot

        // A value outside the group-by columns: the same tree is laid out again, with fresh sizes and ranges.
        frame.setValueAt(0, "Sales", 100.0)
        model.waitUntilReady()
        assertSame(root, model.currentRoot)
        // Paris now has 100, so Europe is 100+20+30+10=160, and Sales' maximum rises to 100.
        assertEquals(160.0, model.getParent(model.getParent(model.getNode(0))!!)!!.size)
        assertEquals(100.0, model.getNumericMax("Sales"))

        // A group-by value regroups.
        frame.setValueAt(0, "Country", "Italy")
        model.waitUntilReady()
        assertNotSame(root, model.currentRoot)
        assertEquals("Italy", model.getParent(model.getNode(0))!!.labelName)

        // A new row is an unscoped change: regrouped too.
        frame.addRow("Asia", "Japan", "Kyoto", 5.0, 0.0, 1.0)
        model.waitUntilReady()
        assertEquals("Japan", model.getParent(model.getNode(8))!!.labelName)
        // At least one event for each of the three changes.
        assertTrue(told.get() >= 3)
    }

    @Test
    fun aReplacedFrameIsReadAfreshAndTheOldOneIsNoLongerHeard() {
        val old = sampleFrame()
        val model = sampleModel(old)
        // The old frame's Growth range is read before the swap, so the later checks show the range
        // comes from the new frame.
        model.getNumericMax("Growth")
        val next = DefaultDataFrame(
            listOf("Region", "Country", "City", "Sales", "Growth", "Height"),
            listOf(String::class, String::class, String::class, Double::class, Double::class, Double::class),
            listOf(listOf("North", "Norway", "Oslo", 5.0, 1.0, 1.0), listOf("North", "Sweden", "Lund", 7.0, 2.0, 1.0)),
        )
        model.dataFrame = next
        model.waitUntilReady()
        assertEquals("root[North[Norway[0],Sweden[1]]]", tree(model.currentRoot!!))
        // The new Growth range is 1.0 to 2.0. Oslo, at 1.0, is its smallest growth.
        assertEquals(2.0, model.getNumericMax("Growth"))
        // The colour range is the new frame's: its smallest growth is at the red end.
        assertEquals(Color(215, 48, 39), model.getColor(model.getNode(0)))

        val root = model.currentRoot
        // An edit to the old frame leaves the root unchanged, so the model no longer listens to
        // it.
        old.setValueAt(0, "Region", "Nowhere")
        model.waitUntilReady()
        assertSame(root, model.currentRoot)
    }

    @Test
    fun aNewerRequestCancelsTheOlderAndKeepsItsRegrouping() {
        val model = sampleModel()
        val blockOnce = AtomicBoolean(true)
        val entered = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // Only the first event fired on the worker thread blocks. It signals entered, then waits
        // at the gate for up to 10 s.
        model.addTreeMapModelListener {
            if (Thread.currentThread().name == "TreeMapWorker" && blockOnce.getAndSet(false)) {
                entered.countDown()
                gate.await(10, TimeUnit.SECONDS)
            }
        }
        // The new dimension starts a relayout, and its event holds the worker.
        model.settings.dimension = Dimension(200, 150)
        assertTrue(entered.await(10, TimeUnit.SECONDS))
        // The worker is held, so the regrouping is still queued when the relayout replaces it.
        model.settings.groupByColumns = listOf("Country")
        model.settings.sizeColumn = null
        gate.countDown()
        model.waitUntilReady()
        // Grouping by Country alone puts the countries straight under the root. With no size
        // column every leaf counts 1, so France is 2.
        assertEquals("root[France[0,1],Spain[2,3],Japan[4,5],India[6,7]]", tree(model.currentRoot!!))
        assertEquals(2.0, model.getParent(model.getNode(0))!!.size)
    }

    @Test
    fun answersColumnQueries() {
        val frame = sampleFrame()
        val model = sampleModel(frame)
        // The fixture's columns are Region, Country, City, Sales, Growth, Height. Index 3 is
        // Sales; 6 is past the end and -1 is before the start, so both give null.
        assertEquals("Sales", model.getTreeMapColumn(3))
        assertNull(model.getTreeMapColumn(6))
        assertNull(model.getTreeMapColumn(-1))
        assertEquals("Growth", model.getTreeMapColumnByName("Growth"))
        // Name lookup is case-sensitive.
        assertNull(model.getTreeMapColumnByName("growth"))
        assertEquals("City", model.getColumnName("City"))
        assertEquals(Double::class, model.getColumnClass("Sales"))

        // Seville has the smallest sales (10) and Tokyo the largest (60).
        assertEquals(10.0, model.getNumericMin("Sales"))
        assertEquals(60.0, model.getNumericMax("Sales"))
        model.setNumericMin("Sales", 0.0)
        model.setNumericMax("Sales", 80.0)
        assertEquals(0.0, model.getNumericMin("Sales"))
        assertEquals(80.0, model.getNumericMax("Sales"))
        // An override lasts until the data changes.
        frame.setValueAt(0, "Height", 9.0)
        assertEquals(10.0, model.getNumericMin("Sales"))

        assertTrue(model.isEveryValueUnique("City"))
        assertFalse(model.isEveryValueUnique("Country"))
        // Two nulls are duplicates, so City is no longer unique.
        frame.setValueAt(0, "City", null)
        frame.setValueAt(1, "City", null)
        assertFalse(model.isEveryValueUnique("City"))

        val growth = model.createDefaultColorMap("Growth")
        // -0.2 and 0.5 are Growth's minimum and maximum, the two ends of the default map.
        assertEquals(Color(215, 48, 39), growth.getColor(-0.2))
        assertEquals(Color(26, 152, 80), growth.getColor(0.5))
        val regions = model.createCategoricalColorMap("Region")
        assertNotEquals(regions.getColor("Europe"), regions.getColor("Asia"))
    }
}
