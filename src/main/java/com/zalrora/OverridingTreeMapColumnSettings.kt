/*
 * Gives one treemap column a settings object layered over another settings object passed to the
 * constructor, whose property store becomes the base layer. All typed values live in a single
 * OverrideProperties built from that store and from a Boolean flag property, and each typed
 * accessor finds its entry there by a string key on every call. Getters read the entry's value and
 * setters assign it, mostly through setProperty, so keys in a getter and its setter must match.
 * The flag starts true and is the state shared by isOverrideDefaults, overrideDefaultsProperty,
 * the OverrideProperties and reset, which uses it to choose which layer to reset.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.interval.MutableBoundedInterval
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.OverrideProperties
import com.macrofocus.common.properties.SimpleProperty
import java.awt.Color
import java.awt.Font
import org.mkui.colormap.MutableColorMap
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel

/**
 * Apart from the flag, the class keeps no fields of its own; every setting is an entry in
 * properties, looked up by key when a member is accessed.
 */
class OverridingTreeMapColumnSettings(private val defaultSettings: TreeMapColumnSettings) :
    AbstractTreeMapColumnSettings() {

    /**
     * Starts true, and this same object is given to the OverrideProperties below, so a change
     * through isOverrideDefaults or setProperty also changes the flag that layer was built with.
     */
    private val overrideDefaultsProp: MutableProperty<Boolean> = SimpleProperty(true)

    /**
     * Built once, when the object is constructed, as an anonymous subclass that adds no members,
     * from defaultSettings.properties and the flag above.
     */
    override val properties: OverrideProperties =
        object : OverrideProperties(defaultSettings.properties, overrideDefaultsProp) {}

    /**
     * Always false here, whatever the flag holds.
     */
    override val isDefaults: Boolean
        get() = false

    /**
     * Getter and setter both act directly on overrideDefaultsProp, so this and
     * overrideDefaultsProperty always agree.
     */
    override var isOverrideDefaults: Boolean
        get() = overrideDefaultsProp.value
        set(value) {
            overrideDefaultsProp.value = value
        }

    override val overrideDefaultsProperty: MutableProperty<Boolean>
        get() = overrideDefaultsProp

    /**
     * The typed Property getters cast the looked-up entry to MutableProperty of a given type;
     * under erasure that cast is unchecked, so an entry holding another type only fails where its
     * value is used.
     */
    override val algorithmProperty: MutableProperty<Algorithm>
        get() = properties.getProperty("algorithm") as MutableProperty<Algorithm>
    /**
     * The !! makes a null value fail with NullPointerException instead of being returned; the same
     * holds for every getter below that ends in !!, while getters without it, such as aggregation,
     * pass null through.
     */
    override var algorithm: Algorithm
        get() = algorithmProperty.value!!
        set(value) {
            // The key must be spelled as in algorithmProperty, or reads and writes would go to
            // different entries; each setter in this class repeats its getter's key this way.
            setProperty("algorithm", value)
        }
    override val aggregationProperty: MutableProperty<Aggregation>
        get() = properties.getProperty("aggregation") as MutableProperty<Aggregation>
    /**
     * Unlike algorithm, the value may be null, and a null read is returned as is.
     */
    override var aggregation: Aggregation?
        get() = aggregationProperty.value
        set(value) {
            setProperty("aggregation", value)
        }
    override val scaleProperty: MutableProperty<Scale>
        get() = properties.getProperty("scale") as MutableProperty<Scale>

    override var scale: Scale?
        get() = scaleProperty.value
        set(value) {
            setProperty("scale", value)
        }

    override val nestingProperty: MutableProperty<Nesting>
        get() = properties.getProperty("nesting") as MutableProperty<Nesting>

    override var nesting: Nesting?
        get() = nestingProperty.value
        set(value) {
            setProperty("nesting", value)
        }

    override val orderingProperty: MutableProperty<Ordering>
        get() = properties.getProperty("ordering") as MutableProperty<Ordering>

    /**
     * Like algorithm, a null value here throws on read.
     */
    override var ordering: Ordering
        get() = orderingProperty.value!!
        set(value) {
            setProperty("ordering", value)
        }

    /**
     * The direction is a separate entry from ordering, so each may be set without the other.
     */
    override val orderingDirectionProperty: MutableProperty<Ordering.SortOrder?>
        get() = properties.getProperty("orderingDirection") as MutableProperty<Ordering.SortOrder?>

    override var orderingDirection: Ordering.SortOrder?
        get() = orderingDirectionProperty.value
        set(value) {
            setProperty("orderingDirection", value)
        }

    override val orderingVerticalVanishingPointProperty: MutableProperty<Int?>
        get() = properties.getProperty("orderingVerticalVanishingPoint") as MutableProperty<Int?>

    override var orderingVerticalVanishingPoint: Int?
        get() = orderingVerticalVanishingPointProperty.value
        set(value) {
            setProperty("orderingVerticalVanishingPoint", value)
        }

    override val orderingHorizontalVanishingPointProperty: MutableProperty<Int?>
        get() = properties.getProperty("orderingHorizontalVanishingPoint") as MutableProperty<Int?>

    override var orderingHorizontalVanishingPoint: Int?
        get() = orderingHorizontalVanishingPointProperty.value
        set(value) {
            setProperty("orderingHorizontalVanishingPoint", value)
        }

    override val labelingProperty: MutableProperty<Labeling?>
        get() = properties.getProperty("labeling") as MutableProperty<Labeling?>

    override var labeling: Labeling?
        get() = labelingProperty.value
        set(value) {
            setProperty("labeling", value)
        }

    override val labelingFontProperty: MutableProperty<Font?>
        get() = properties.getProperty("labelingFont") as MutableProperty<Font?>
    /**
     * Although typed Font?, a read throws when the value is null, because of !!;
     * labelingForeground, both labeling alignments, labelingRendering and
     * labelingMinimumCharactersToDisplay behave the same.
     */
    override var labelingFont: Font?
        get() = labelingFontProperty.value!!
        set(value) {
            setProperty("labelingFont", value)
        }

    override val labelingForegroundProperty: MutableProperty<Color?>
        get() = properties.getProperty("labelingForeground") as MutableProperty<Color?>
    override var labelingForeground: Color?
        get() = labelingForegroundProperty.value!!
        set(value) {
            setProperty("labelingForeground", value)
        }

    override val labelingEffectColorProperty: MutableProperty<Color?>
        get() = properties.getProperty("labelingEffectColor") as MutableProperty<Color?>
    /**
     * No !! here, so a null effect color is returned to the caller as null.
     */
    override var labelingEffectColor: Color?
        get() = labelingEffectColorProperty.value
        set(value) {
            setProperty("labelingEffectColor", value)
        }

    override val labelingEffectProperty: MutableProperty<EnhancedLabel.Effect?>
        get() = properties.getProperty("labelingEffect") as MutableProperty<EnhancedLabel.Effect?>
    override var labelingEffect: EnhancedLabel.Effect?
        get() = labelingEffectProperty.value
        set(value) {
            setProperty("labelingEffect", value)
        }

    override val labelingHorizontalAlignmentProperty: MutableProperty<Int?>
        get() = properties.getProperty("labelingHorizontalAlignment") as MutableProperty<Int?>
    override var labelingHorizontalAlignment: Int?
        get() = labelingHorizontalAlignmentProperty.value!!
        set(value) {
            setProperty("labelingHorizontalAlignment", value)
        }

    override val labelingVerticalAlignmentProperty: MutableProperty<Int?>
        get() = properties.getProperty("labelingVerticalAlignment") as MutableProperty<Int?>

    override var labelingVerticalAlignment: Int?
        get() = labelingVerticalAlignmentProperty.value!!
        set(value) {
            setProperty("labelingVerticalAlignment", value)
        }

    override val labelingRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>
        get() = properties.getProperty("labelingRendering") as MutableProperty<EnhancedLabel.Rendering?>
    override var labelingRendering: EnhancedLabel.Rendering?
        get() = labelingRenderingProperty.value!!
        set(value) {
            setProperty("labelingRendering", value)
        }

    override val labelingMinimumCharactersToDisplayProperty: MutableProperty<Int?>
        get() = properties.getProperty("labelingMinimumCharactersToDisplay") as MutableProperty<Int?>
    override var labelingMinimumCharactersToDisplay: Int?
        get() = labelingMinimumCharactersToDisplayProperty.value!!
        set(value) {
            setProperty("labelingMinimumCharactersToDisplay", value)
        }

    override val labelingEffectOpacityProperty: MutableProperty<Float?>
        get() = properties.getProperty("labelingEffectOpacity") as MutableProperty<Float?>
    override var labelingEffectOpacity: Float?
        get() = labelingEffectOpacityProperty.value
        set(value) {
            setProperty("labelingEffectOpacity", value)
        }

    /**
     * The three Boolean labeling switches and labelingContrastEnhancement read with !!, so each
     * needs a non-null value in the layer.
     */
    override val labelingShrinkTextToFitShapeProperty: MutableProperty<Boolean>
        get() = properties.getProperty("labelingShrinkTextToFitShape") as MutableProperty<Boolean>
    override var labelingShrinkTextToFitShape: Boolean
        get() = labelingShrinkTextToFitShapeProperty.value!!
        set(value) {
            setProperty("labelingShrinkTextToFitShape", value)
        }

    override val labelingResizeTextToFitShapeProperty: MutableProperty<Boolean>
        get() = properties.getProperty("labelingResizeTextToFitShape") as MutableProperty<Boolean>
    override var labelingResizeTextToFitShape: Boolean
        get() = labelingResizeTextToFitShapeProperty.value!!
        set(value) {
            setProperty("labelingResizeTextToFitShape", value)
        }

    override val labelingFloatProperty: MutableProperty<Boolean>
        get() = properties.getProperty("labelingFloat") as MutableProperty<Boolean>
    override var labelingFloat: Boolean
        get() = labelingFloatProperty.value!!
        set(value) {
            setProperty("labelingFloat", value)
        }

    override val labelingContrastEnhancementProperty: MutableProperty<EnhancedLabel.ContrastEnhancement>
        get() = properties.getProperty("labelingContrastEnhancement") as MutableProperty<EnhancedLabel.ContrastEnhancement>
    override var labelingContrastEnhancement: EnhancedLabel.ContrastEnhancement
        get() = labelingContrastEnhancementProperty.value!!
        set(value) {
            setProperty("labelingContrastEnhancement", value)
        }

    /**
     * nestingAmount and nestingBackground also read with !! and throw on null.
     */
    override val nestingAmountProperty: MutableProperty<Double>
        get() = properties.getProperty("nestingAmount") as MutableProperty<Double>

    override var nestingAmount: Double
        get() = nestingAmountProperty.value!!
        set(value) {
            setProperty("nestingAmount", value)
        }

    override val nestingBackgroundProperty: MutableProperty<Color>
        get() = properties.getProperty("nestingBackground") as MutableProperty<Color>

    override var nestingBackground: Color
        get() = nestingBackgroundProperty.value!!
        set(value) {
            setProperty("nestingBackground", value)
        }

    /**
     * The header font, colors and effect color read with !!, but the header alignments, rendering,
     * opacity and insets below return null as is.
     */
    override val headerFontProperty: MutableProperty<Font>
        get() = properties.getProperty("headerFont") as MutableProperty<Font>

    override var headerFont: Font
        get() = headerFontProperty.value!!
        set(value) {
            setProperty("headerFont", value)
        }

    override val headerForegroundProperty: MutableProperty<Color>
        get() = properties.getProperty("headerForeground") as MutableProperty<Color>

    override var headerForeground: Color
        get() = headerForegroundProperty.value!!
        set(value) {
            setProperty("headerForeground", value)
        }

    override val headerBackgroundProperty: MutableProperty<Color>
        get() = properties.getProperty("headerBackground") as MutableProperty<Color>

    override var headerBackground: Color
        get() = headerBackgroundProperty.value!!
        set(value) {
            setProperty("headerBackground", value)
        }

    override val headerEffectColorProperty: MutableProperty<Color>
        get() = properties.getProperty("headerEffectColor") as MutableProperty<Color>

    override var headerEffectColor: Color
        get() = headerEffectColorProperty.value!!
        set(value) {
            setProperty("headerEffectColor", value)
        }

    override val headerEffectProperty: MutableProperty<EnhancedLabel.Effect>
        get() = properties.getProperty("headerEffect") as MutableProperty<EnhancedLabel.Effect>

    /**
     * The property is typed with a non-null Effect, yet this accessor is declared nullable and
     * reads without !!, so it passes on whatever the entry holds.
     */
    override var headerEffect: EnhancedLabel.Effect?
        get() = headerEffectProperty.value
        set(value) {
            setProperty("headerEffect", value)
        }

    override val headerHorizontalAlignmentProperty: MutableProperty<Int?>
        get() = properties.getProperty("headerHorizontalAlignment") as MutableProperty<Int?>

    override var headerHorizontalAlignment: Int?
        get() = headerHorizontalAlignmentProperty.value
        set(value) {
            setProperty("headerHorizontalAlignment", value)
        }

    override val headerVerticalAlignmentProperty: MutableProperty<Int?>
        get() = properties.getProperty("headerVerticalAlignment") as MutableProperty<Int?>

    override var headerVerticalAlignment: Int?
        get() = headerVerticalAlignmentProperty.value
        set(value) {
            setProperty("headerVerticalAlignment", value)
        }

    override val headerRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>
        get() = properties.getProperty("headerRendering") as MutableProperty<EnhancedLabel.Rendering?>

    override var headerRendering: EnhancedLabel.Rendering?
        get() = headerRenderingProperty.value
        set(value) {
            setProperty("headerRendering", value)
        }

    override val headerMinimumCharactersToDisplayProperty: MutableProperty<Int?>
        get() = properties.getProperty("headerMinimumCharactersToDisplay") as MutableProperty<Int?>

    override var headerMinimumCharactersToDisplay: Int?
        get() = headerMinimumCharactersToDisplayProperty.value
        set(value) {
            setProperty("headerMinimumCharactersToDisplay", value)
        }

    override val headerEffectOpacityProperty: MutableProperty<Float?>
        get() = properties.getProperty("headerEffectOpacity") as MutableProperty<Float?>

    override var headerEffectOpacity: Float?
        get() = headerEffectOpacityProperty.value
        set(value) {
            setProperty("headerEffectOpacity", value)
        }

    /**
     * Insets may be null, and a null value is returned without error.
     */
    override val headerInsetsProperty: MutableProperty<Insets?>
        get() = properties.getProperty("headerInsets") as MutableProperty<Insets?>

    override var headerInsets: Insets?
        get() = headerInsetsProperty.value
        set(value) {
            setProperty("headerInsets", value)
        }

    override val tooltipFontProperty: MutableProperty<Font>
        get() = properties.getProperty("tooltipFont") as MutableProperty<Font>

    /**
     * tooltipFont reads with !!, while tooltipForeground and tooltipRendering below may return
     * null.
     */
    override var tooltipFont: Font
        get() = tooltipFontProperty.value!!
        set(value) {
            setProperty("tooltipFont", value)
        }

    override val tooltipForegroundProperty: MutableProperty<Color?>
        get() = properties.getProperty("tooltipForeground") as MutableProperty<Color?>

    override var tooltipForeground: Color?
        get() = tooltipForegroundProperty.value
        set(value) {
            setProperty("tooltipForeground", value)
        }

    override val tooltipRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>
        get() = properties.getProperty("tooltipRendering") as MutableProperty<EnhancedLabel.Rendering?>

    override var tooltipRendering: EnhancedLabel.Rendering?
        get() = tooltipRenderingProperty.value
        set(value) {
            setProperty("tooltipRendering", value)
        }

    override val borderColorProperty: MutableProperty<Color?>
        get() = properties.getProperty("borderColor") as MutableProperty<Color?>

    override var borderColor: Color?
        get() = borderColorProperty.value
        set(value) {
            setProperty("borderColor", value)
        }

    /**
     * Always null: no bounded interval is supplied for border thickness by this class.
     */
    override val borderThicknessInterval: MutableBoundedInterval<out Number>?
        get() = null

    /**
     * Not an override, so it is reachable only through this class; the getter casts the entry to a
     * non-null Double property.
     */
    val borderThicknessProperty: MutableProperty<Double>
        get() = properties.getProperty("borderThickness") as MutableProperty<Double>

    /**
     * Read without !!, as the property is typed with non-null Double.
     */
    override var borderThickness: Double
        get() = borderThicknessProperty.value
        set(value) {
            setProperty("borderThickness", value)
        }

    override val showLabelProperty: MutableProperty<Boolean?>
        get() = properties.getProperty("showLabel") as MutableProperty<Boolean?>

    /**
     * The property allows null, but this getter uses !!, so a null value throws here.
     */
    override var showLabel: Boolean
        get() = showLabelProperty.value!!
        set(value) {
            // Goes through setPropertyOverride, so the value is assigned to the entry without
            // setProperty's check for the override-defaults key.
            setPropertyOverride("showLabel", value)
        }

    override val formatProperty: MutableProperty<CPFormat<Any?>?>
        get() = properties.getProperty("format") as MutableProperty<CPFormat<Any?>?>

    override var format: CPFormat<Any?>?
        get() = formatProperty.value
        set(value) {
            setPropertyOverride("format", value)
        }

    /**
     * The key is the all-lowercase "colormap"; the setter below uses the same spelling, so both
     * reach one entry.
     */
    override val colorMapProperty: MutableProperty<MutableColorMap?>
        get() = properties.getProperty("colormap") as MutableProperty<MutableColorMap?>


    override var colorMap: MutableColorMap?
        get() = colorMapProperty.value
        set(value) {
            setPropertyOverride("colormap", value)
        }

    /**
     * Untyped read by key: getProperty("scale") returns the same as the scale getter, without its
     * cast or any !!.
     */
    override fun getProperty(key: String?): Any? {
        return properties.getProperty(key).value
    }

    /**
     * Reads the entry's overrideValue rather than its value, the only place in this class that
     * reads overrideValue.
     */
    override fun getPropertyOverride(key: String?): Any? {
        return properties.getProperty(key).overrideValue
    }

    /**
     * Every typed setter except showLabel, format and colorMap ends here, assigning through the
     * override layer. The override-defaults key sets the flag itself.
     */
    override fun setProperty(key: String?, value: Any?) {
        // Example: setProperty(PROPERTY_OVERRIDE_DEFAULTS, false) sets the flag to false and looks
        // up no entry; the value is cast to Boolean, so a non-Boolean or a null value throws
        // instead.
        if (key == PROPERTY_OVERRIDE_DEFAULTS) isOverrideDefaults = value as Boolean
        else properties.getProperty(key).value = value
    }

    /**
     * Same assignment as setProperty's else branch, but with no special case, so even
     * PROPERTY_OVERRIDE_DEFAULTS is looked up in properties rather than setting the flag.
     */
    fun setPropertyOverride(key: String?, value: Any?) {
        properties.getProperty(key).value = value
    }

    /**
     * Acts on one layer only: with the flag false it resets defaultSettings and leaves this
     * object's properties as they are; with the flag true, the starting state, it resets
     * properties and leaves defaultSettings untouched.
     */
    override fun reset() {
        if (!overrideDefaultsProp.value) {
            defaultSettings.reset()
        } else {
            properties.reset()
        }
    }
}
