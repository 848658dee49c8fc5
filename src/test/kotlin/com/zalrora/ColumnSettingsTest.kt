/*
 * Checks how one column's settings fall back on the shared defaults. A column keeps its own
 * override per key, and reading a key gives that override or else the default's value. reset()
 * drops only that column's overrides. With override-defaults off, a column's writes and resets go
 * to the shared defaults instead, so every other column sees them.
 */
package com.zalrora

import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_COLORMAP
import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_HEADER_INSETS
import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_LABELING_CONTRASTENHANCEMENT
import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_ORDERING
import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_OVERRIDE_DEFAULTS
import com.zalrora.AbstractTreeMapColumnSettings.Companion.PROPERTY_SCALE
import java.awt.Color
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.mkui.colormap.MutableColorMap
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel.ContrastEnhancement

class ColumnSettingsTest {
    @Test
    fun aColumnOverridesTheDefaultsByKeyAndResetDropsItsOverrides() {
        // sampleModel groups by Region then Country, so both columns have settings of their own
        // next to the defaults.
        val settings = sampleModel().settings
        val defaults = settings.defaultColumnSettings
        val country = settings.getColumnSettings("Country")
        val region = settings.getColumnSettings("Region")

        country.setProperty(PROPERTY_ORDERING, Ordering.Label)
        assertEquals(Ordering.Label, country.ordering)
        assertEquals(Ordering.Label, country.getPropertyOverride(PROPERTY_ORDERING))
        // Region has no override of its own, so it reads the defaults' Size ordering; Country's
        // Label override leaves it untouched.
        assertEquals(Ordering.Size, region.getProperty(PROPERTY_ORDERING))
        assertNull(region.getPropertyOverride(PROPERTY_ORDERING))
        assertEquals(Ordering.Size, defaults.getProperty(PROPERTY_ORDERING))

        // A stub map that gives blue for any value; assertSame then shows the override holds this
        // very object.
        val blue = object : MutableColorMap {
            override fun getColor(value: Any?) = Color.BLUE
        }
        country.colorMap = blue
        assertSame(blue, country.getPropertyOverride(PROPERTY_COLORMAP))

        // A default not overridden shows through.
        defaults.setProperty(PROPERTY_SCALE, Scale.SquareRoot)
        assertEquals(Scale.SquareRoot, country.scale)
        assertNull(country.getPropertyOverride(PROPERTY_SCALE))

        // Reset takes ordering back to the default Size and the colour map back to null. The scale
        // was only ever the default's, so SquareRoot stays.
        country.reset()
        assertEquals(Ordering.Size, country.getProperty(PROPERTY_ORDERING))
        assertNull(country.getPropertyOverride(PROPERTY_ORDERING))
        assertNull(country.colorMap)
        assertEquals(Scale.SquareRoot, country.scale)
    }

    @Test
    fun withoutOverridingAColumnWritesAndResetsTheSharedDefaults() {
        val settings = sampleModel().settings
        val country = settings.getColumnSettings("Country")
        val region = settings.getColumnSettings("Region")
        // From here on, the Country column holds no values of its own and passes its writes to the
        // shared defaults.
        country.setProperty(PROPERTY_OVERRIDE_DEFAULTS, false)
        assertFalse(country.isOverrideDefaults)

        country.setProperty(PROPERTY_ORDERING, Ordering.Natural)
        // The write went to the defaults, so Region, which never set an ordering, reads Natural as
        // well.
        assertEquals(Ordering.Natural, region.ordering)
        assertEquals(Ordering.Natural, settings.defaultColumnSettings.ordering)

        // Reset on a non-overriding column resets the shared defaults themselves, so Region and
        // the defaults both go back to Size.
        country.reset()
        assertEquals(Ordering.Size, region.ordering)
        assertEquals(Ordering.Size, settings.defaultColumnSettings.ordering)

        // Every declared key reaches its setting on the defaults too.
        settings.defaultColumnSettings.setProperty(PROPERTY_HEADER_INSETS, Insets(4, 4, 4, 4))
        settings.defaultColumnSettings.setProperty(PROPERTY_LABELING_CONTRASTENHANCEMENT, ContrastEnhancement.None)
        assertEquals(Insets(4, 4, 4, 4), region.headerInsets)
        assertEquals(ContrastEnhancement.None, region.labelingContrastEnhancement)
    }
}
