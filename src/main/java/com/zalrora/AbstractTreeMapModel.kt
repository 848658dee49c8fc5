package com.zalrora

import com.macrofocus.common.crossplatform.CPHelper
import com.macrofocus.common.geom.Dimension
import java.awt.Color
import java.awt.image.BufferedImage
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import kotlin.math.max
import kotlin.math.sqrt
import org.mkui.colormap.ColorMapFactory
import org.mkui.colormap.MutableColorMap
import org.mkui.geom.Rectangle2D
import org.mkui.geom.Shape
import org.mkui.graphics.CPImage
import org.molap.dataframe.DataFrame

/**
 * Groups the rows of [dataFrame] into a tree and lays it out, both on one background thread. Each
 * request cancels the one before it; a finished tree and its layout are published together, and
 * then the listeners are told.
 */
abstract class AbstractTreeMapModel<Row : Any, Column : Any> : TreeMapModel<AbstractTreeMapNode<Row, Column>, Row, Column> {
    abstract var dataFrame: DataFrame<Row, Column, Any>?

    /**
     * The geometry and colours of one node in a layout.
     */
    class NodeLayout {
        var shape: Shape? = null
        var nestedShape: Shape? = null
        var color: Color? = null
        var cushion: Cushion? = null
        var cushionImage: CPImage? = null
    }

    /**
     * A tree with its leaves by row and its layout, published as one.
     */
    private inner class Snapshot(
        val root: AbstractTreeMapNode<Row, Column>?,
        val rows: MutableMap<Row, AbstractTreeMapNode<Row, Column>>,
        val layouts: MutableMap<AbstractTreeMapNode<Row, Column>, NodeLayout>,
    )

    /**
     * One grouping (when [regroup]) or layout request, run on the worker thread.
     */
    private inner class Update(val regroup: Boolean) : FutureTask<Any?>(Callable { null }), TreeMapWorker {
        @Volatile
        var published = false

        override fun run() {
            try {
                if (!isCancelled) update(this)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                super.run()
            }
        }
    }

    @Volatile
    private var snapshot = Snapshot(null, HashMap(), HashMap())

    /**
     * The snapshot being built, seen only by the worker thread while it builds it.
     */
    private val building = ThreadLocal<Snapshot>()

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "TreeMapWorker").apply { isDaemon = true }
    }

    @Volatile
    private var latest: Update? = null

    private val listeners = CopyOnWriteArrayList<TreeMapModelListener>()

    private val sizes = ConcurrentHashMap<AbstractTreeMapNode<Row, Column>, Double>()

    private val defaultColorMaps = ConcurrentHashMap<Column, MutableColorMap>()

    protected val cpHelper: CPHelper = CPHelper.getInstance()

    protected val colorMapFactory = ColorMapFactory()

    override val settings: TreeMapSettings<Column> = TreeMapSettings { change ->
        when (change) {
            TreeMapSettings.Change.Repaint -> fireTableModelChanged()
            TreeMapSettings.Change.Layout -> scheduleUpdateLayout()
            TreeMapSettings.Change.GroupBy -> scheduleUpdateGroupBy()
        }
    }

    override val filter = TreeMapFilter<AbstractTreeMapNode<Row, Column>> { fireTableModelChanged() }

    override val search = TreeMapFilter<AbstractTreeMapNode<Row, Column>> { fireTableModelChanged() }

    override val highlighting = TreeMapHighlighting<AbstractTreeMapNode<Row, Column>> { fireTableModelChanged() }

    // The light comes from the upper left, high above the surface.
    override val normalizedLightSourceX: Double = -1 / sqrt(105.0)

    override val normalizedLightSourceY: Double = -2 / sqrt(105.0)

    override val normalizedLightSourceZ: Double = 10 / sqrt(105.0)

    /**
     * The leaf of each row, in the tree being built on the worker thread, else in the published
     * tree.
     */
    protected val rowNode: MutableMap<Row, AbstractTreeMapNode<Row, Column>>
        get() = (building.get() ?: snapshot).rows

    override val currentRoot: AbstractTreeMapNode<Row, Column>?
        get() = snapshot.root

    protected abstract fun createRootNode(childrenGroupByColumn: Column?): AbstractTreeMapNode<Row, Column>

    /**
     * Adds the rows below [parent]; returns true when [worker] was cancelled first.
     */
    protected abstract fun doGroupBy(parent: AbstractTreeMapNode<Row, Column>?, worker: TreeMapWorker?): Boolean

    /**
     * Sets the settings read with !! that have no value yet.
     */
    protected fun initDefaults() {
        settings.dimension = Dimension(800, 600)
        settings.dimensionFixed = false
        settings.depth = Depth()
        settings.probingColor = Color.WHITE
        settings.tooltipBackground = Color(255, 255, 225)
    }

    override fun addTreeMapModelListener(listener: TreeMapModelListener) {
        listeners.add(listener)
    }

    override fun removeTreeMapModelListener(listener: TreeMapModelListener) {
        listeners.remove(listener)
    }

    protected fun fireTableModelChanged() {
        for (listener in listeners) listener.treeMapModelChanged()
    }

    protected fun scheduleUpdateGroupBy() = schedule(true)

    protected fun scheduleUpdateLayout() = schedule(false)

    /**
     * Queues a request and cancels the one before; a grouping that was not published yet is
     * carried over to the new request.
     */
    @Synchronized
    private fun schedule(regroup: Boolean) {
        val previous = latest
        val update = Update(regroup || (previous != null && previous.regroup && !previous.published))
        latest = update
        previous?.cancel(false)
        executor.execute(update)
    }

    override fun waitUntilReady() {
        while (true) {
            val update = latest ?: return
            try {
                update.get()
            } catch (e: CancellationException) {
                // replaced by a newer request, which is waited for next
            }
            if (update === latest) return
        }
    }

    /**
     * Drops the cached sizes and default colour maps, which are made from the data.
     */
    protected fun clearAggregationCache() {
        sizes.clear()
        defaultColorMaps.clear()
    }

    private fun update(worker: Update) {
        val old = snapshot
        val regroup = worker.regroup || old.root == null
        val next = Snapshot(null, if (regroup) HashMap() else old.rows, HashMap())
        building.set(next)
        clearAggregationCache()
        val root = try {
            val root = if (regroup) {
                createRootNode(settings.groupByColumns?.firstOrNull { it != null }).takeUnless { doGroupBy(it, worker) }
            } else {
                old.root
            }
            root?.takeUnless { layout(it, next.layouts, worker) }
        } finally {
            building.remove()
        } ?: return
        synchronized(this) {
            if (worker.isCancelled) return
            snapshot = Snapshot(root, next.rows, next.layouts)
            worker.published = true
        }
        fireTableModelChanged()
    }

    /**
     * Lays out the tree below [root] into [layouts], level by level. Returns true when cancelled.
     */
    private fun layout(
        root: AbstractTreeMapNode<Row, Column>,
        layouts: MutableMap<AbstractTreeMapNode<Row, Column>, NodeLayout>,
        worker: TreeMapWorker,
    ): Boolean {
        val accessor = object : TreeMapAccessor<AbstractTreeMapNode<Row, Column>> {
            override fun getSize(node: AbstractTreeMapNode<Row, Column>): Double = this@AbstractTreeMapModel.getSize(node)

            override fun setShape(node: AbstractTreeMapNode<Row, Column>, shape: Shape?) {
                layouts.getOrPut(node) { NodeLayout() }.shape = shape
            }
        }
        val dimension = settings.dimension
        val w = dimension?.iwidth ?: 0
        val h = dimension?.iheight ?: 0
        accessor.setShape(root, Rectangle2D.Double(0.0, 0.0, w.toDouble(), h.toDouble()))
        // The root's surface is flat; each level below adds its own ridge.
        layouts[root]!!.cushion = Cushion(null, this, 0, w, w, 0, h, h)
        val queue = ArrayDeque<AbstractTreeMapNode<Row, Column>>()
        queue.add(root)
        while (queue.isNotEmpty()) {
            if (worker.isCancelled) return true
            val node = queue.removeFirst()
            val layout = layouts[node]!!
            val shape = layout.shape!!
            layout.color = computeColor(node)
            val children = node.children
            if (children.isNullOrEmpty()) continue
            val columnSettings = settings.getColumnSettings(node.getGroupByColumn())
            val nested = columnSettings.labeling!!.subtract(this, shape, node) ?: continue
            layout.nestedShape = nested
            val ordered = order(children, columnSettings)
            val algorithm = columnSettings.algorithm
            if (algorithm.breadthFirstLayout<AbstractTreeMapNode<Row, Column>, Row, Column>(
                    nested, node, ordered, ordered.sumOf { getSize(it) },
                    columnSettings.orderingHorizontalVanishingPoint ?: 0,
                    columnSettings.orderingVerticalVanishingPoint ?: 0,
                    accessor, worker)
            ) {
                return true
            }
            for (child in ordered) {
                val childLayout = layouts[child] ?: continue
                val b = childLayout.shape?.bounds2D ?: continue
                val x = b.x.toInt()
                val y = b.y.toInt()
                childLayout.cushion = Cushion(layout.cushion, this, x, x + b.width.toInt(), b.width.toInt(), y, y + b.height.toInt(), b.height.toInt())
                queue.add(child)
            }
        }
        return false
    }

    /**
     * [children] in the order of their parent column's ordering and direction.
     */
    private fun order(
        children: List<AbstractTreeMapNode<Row, Column>>,
        columnSettings: TreeMapColumnSettings,
    ): Array<AbstractTreeMapNode<Row, Column>> {
        val comparator: Comparator<AbstractTreeMapNode<Row, Column>> = when (columnSettings.ordering) {
            Ordering.Size -> compareBy { getSize(it) }
            Ordering.Label -> compareBy { it.labelName }
            Ordering.Natural -> return children.toTypedArray()
        }
        val direction = columnSettings.orderingDirection
        return children.sortedWith(if (direction == Ordering.SortOrder.Descending) comparator.reversed() else comparator).toTypedArray()
    }

    /**
     * A leaf's size is its size-column value on the size column's scale (1 without a size
     * column); a parent's aggregates its children's. Both are cached until the next update
     * starts.
     */
    fun getSize(node: AbstractTreeMapNode<Row, Column>): Double = sizes.getOrPut(node) {
        val column = settings.sizeColumn
        val columnSettings = settings.getColumnSettings(column)
        val children = node.children
        if (children == null) {
            if (column == null) return@getOrPut 1.0
            val value = max(0.0, (getValueAt(node, column) as? Number)?.toDouble() ?: 0.0)
            when (columnSettings.scale) {
                Scale.SquareRoot -> sqrt(value)
                else -> value
            }
        } else {
            val childSizes = children.map { getSize(it) }
            if (columnSettings.aggregation == Aggregation.Average && childSizes.isNotEmpty()) childSizes.average() else childSizes.sum()
        }
    }

    internal fun setSize(node: AbstractTreeMapNode<Row, Column>, size: Double) {
        sizes[node] = size
    }

    /**
     * The colour of [node]'s colour-column value in that column's colour map. A parent takes the
     * mean of its children's numbers, or the value they all share; a node without a value, or
     * with one the map does not know, takes [DEFAULT_COLOR].
     */
    private fun computeColor(node: AbstractTreeMapNode<Row, Column>): Color? {
        val column = settings.colorColumn ?: return DEFAULT_COLOR
        val colorMap = settings.getColumnSettings(column).colorMap
            ?: defaultColorMaps.getOrPut(column) {
                if (isNumericType(column)) createDefaultColorMap(column) else createCategoricalColorMap(column)
            }
        val value = colorValue(node, column) ?: return DEFAULT_COLOR
        return colorMap.getColor(value) ?: DEFAULT_COLOR
    }

    private fun colorValue(node: AbstractTreeMapNode<Row, Column>, column: Column): Any? {
        val children = node.children ?: return getValueAt(node, column)
        val values = children.map { colorValue(it, column) }
        val numbers = values.filterIsInstance<Number>()
        return if (numbers.isNotEmpty()) numbers.sumOf { it.toDouble() } / numbers.size else values.distinct().singleOrNull()
    }

    internal fun layoutOf(node: AbstractTreeMapNode<Row, Column>): NodeLayout? = (building.get() ?: snapshot).layouts[node]

    internal fun createCushionImage(node: AbstractTreeMapNode<Row, Column>): CPImage? {
        val layout = layoutOf(node) ?: return null
        layout.cushionImage?.let { return it }
        val b = layout.shape?.bounds2D ?: return null
        val color = layout.color ?: return null
        val w = b.width.toInt()
        val h = b.height.toInt()
        if (w <= 0 || h <= 0) return null
        val image = CPImage(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB))
        layout.cushion?.fillRaster(this, color, b.x.toInt(), b.y.toInt(), w, h, image)
        layout.cushionImage = image
        return image
    }

    internal fun createCushionColor(node: AbstractTreeMapNode<Row, Column>): Color? {
        val layout = layoutOf(node) ?: return null
        val b = layout.shape?.bounds2D ?: return null
        return layout.cushion?.computeColor(this, layout.color, b.x.toInt(), b.y.toInt(), b.width.toInt(), b.height.toInt())
    }

    override fun getLevel(node: AbstractTreeMapNode<Row, Column>): Int = node.level

    override fun hasNoChildren(node: AbstractTreeMapNode<Row, Column>): Boolean = node.hasNoChildren()

    override fun getGroupByColumn(node: AbstractTreeMapNode<Row, Column>): Column? = node.getGroupByColumn()

    override fun getShape(node: AbstractTreeMapNode<Row, Column>): Shape? = layoutOf(node)?.shape

    override fun getNestedShape(node: AbstractTreeMapNode<Row, Column>): Shape? = layoutOf(node)?.nestedShape

    override fun getBounds(node: AbstractTreeMapNode<Row, Column>): Rectangle2D =
        getShape(node)?.bounds2D ?: Rectangle2D.Double(0.0, 0.0, 0.0, 0.0)

    override fun getColor(node: AbstractTreeMapNode<Row, Column>): Color? = layoutOf(node)?.color

    override fun preorderEnumeration(root: AbstractTreeMapNode<Row, Column>): Iterable<AbstractTreeMapNode<Row, Column>> =
        ArrayList<AbstractTreeMapNode<Row, Column>>().also { preorder(root, false, it) }

    override fun parentPreorderEnumeration(root: AbstractTreeMapNode<Row, Column>): Iterable<AbstractTreeMapNode<Row, Column>> =
        ArrayList<AbstractTreeMapNode<Row, Column>>().also { preorder(root, true, it) }

    private fun preorder(
        node: AbstractTreeMapNode<Row, Column>,
        parentsOnly: Boolean,
        nodes: MutableList<AbstractTreeMapNode<Row, Column>>,
    ) {
        if (parentsOnly && node.isLeaf) return
        nodes.add(node)
        node.children?.forEach { preorder(it, parentsOnly, nodes) }
    }

    override fun isNumericType(column: Column): Boolean =
        Number::class.java.isAssignableFrom(getColumnClass(column).javaObjectType)

    override fun isTemporalType(column: Column): Boolean {
        val type = getColumnClass(column).java
        return java.util.Date::class.java.isAssignableFrom(type) || java.time.temporal.Temporal::class.java.isAssignableFrom(type)
    }

    companion object {
        /**
         * The colour of every node when no colour column is set.
         */
        private val DEFAULT_COLOR: Color = Color(170, 170, 170)
    }
}
