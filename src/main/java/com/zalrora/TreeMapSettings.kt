package com.zalrora

import com.macrofocus.common.geom.Dimension
import java.awt.Color
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * The settings of one model: which columns group, size, colour, raise and label the nodes, the
 * world size the layout fills, and the settings of each column. Every change is reported to
 * [changed] with what it requires of the model.
 */
class TreeMapSettings<Column>(private val changed: (Change) -> Unit) {
    /**
     * What a change requires: a repaint, a new layout or a new grouping.
     */
    enum class Change {
        Repaint,
        Layout,
        GroupBy,
    }

    /**
     * The settings every column starts from; they also serve the root, whose group-by column is
     * null.
     */
    val defaultColumnSettings: TreeMapColumnSettings = DefaultTreeMapColumnSettings()

    private val columnSettings = HashMap<Column, TreeMapColumnSettings>()

    init {
        defaultColumnSettings.properties.addPropertiesListener { key -> changed(columnChange(key)) }
    }

    /**
     * The settings of [column], an override layer over [defaultColumnSettings] made on first use;
     * the defaults themselves for a null column.
     */
    fun getColumnSettings(column: Column?): TreeMapColumnSettings {
        if (column == null) return defaultColumnSettings
        return synchronized(columnSettings) {
            columnSettings.getOrPut(column) {
                OverridingTreeMapColumnSettings(defaultColumnSettings).also {
                    it.properties.addPropertiesListener { key -> changed(columnChange(key)) }
                }
            }
        }
    }

    /**
     * Formatted values are the group keys, so a format change regroups.
     */
    private fun columnChange(key: String?): Change =
        if (key == AbstractTreeMapColumnSettings.PROPERTY_FORMAT) Change.GroupBy else Change.Layout

    private fun <T> setting(initial: T, change: Change): ReadWriteProperty<Any?, T> =
        Delegates.observable(initial) { _, old, new -> if (old != new) changed(change) }

    /**
     * One tree level per column, outermost first; null entries are skipped.
     */
    var groupByColumns: List<Column?>? by setting(null, Change.GroupBy)

    /**
     * Leaves are sized by this column's values (1 each without it).
     */
    var sizeColumn: Column? by setting(null, Change.Layout)

    /**
     * Nodes are coloured from this column's values through its colour map.
     */
    var colorColumn: Column? by setting(null, Change.Layout)

    /**
     * A numeric or temporal column here raises the leaves in a second paint pass.
     */
    var heightColumn: Column? by setting(null, Change.Repaint)

    /**
     * Its values are written behind the leaves' labels.
     */
    var backgroundColumn: Column? by setting(null, Change.Repaint)

    /**
     * The world size the layout fills; the views keep it equal to their size unless
     * [dimensionFixed] is true.
     */
    var dimension: Dimension? by setting(null, Change.Layout)

    var dimensionFixed: Boolean? by setting(null, Change.Repaint)

    /**
     * The levels shown nested below the current root.
     */
    var depth: Depth? by setting(null, Change.Repaint)

    var rendering: Rendering by setting(FlatRendering(), Change.Repaint)

    var background: Color? by setting(null, Change.Repaint)

    var probingColor: Color? by setting(null, Change.Repaint)

    var tooltipBackground: Color? by setting(null, Change.Repaint)

    /**
     * How far raised leaves move, as a share of the smaller side of [dimension].
     */
    var maximumHeight: Double by setting(0.1, Change.Repaint)

    /**
     * The height of each cushion ridge and the share of ambient light in cushion shading.
     */
    var lightSourceHeight: Double by setting(0.25, Change.Layout)

    var lightSourceAmbient: Double by setting(0.2, Change.Layout)

    private var _labelsColumns: List<Column>? by setting(null, Change.Layout)

    private var _toolTipColumns: List<Column?>? by setting(null, Change.Repaint)

    /**
     * The columns whose values label the leaves.
     */
    fun getLabelsColumns(): List<Column>? = _labelsColumns

    fun setLabelsColumns(columns: List<Column>?) {
        _labelsColumns = columns
    }

    /**
     * The columns shown in the tooltip, one row each.
     */
    fun getToolTipColumns(): List<Column?>? = _toolTipColumns

    fun setToolTipColumns(columns: List<Column?>?) {
        _toolTipColumns = columns
    }
}
