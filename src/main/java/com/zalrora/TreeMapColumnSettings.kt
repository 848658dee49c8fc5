/*
 * Declares the per-column treemap settings. Each option appears twice: as a MutableProperty for
 * observing and binding, and as a plain var for direct reads and writes. Key-based access is also
 * offered through getProperty, setProperty and the properties collection. The options cover layout
 * (algorithm, aggregation, scale, nesting, ordering), cell labels, group headers, tooltips,
 * borders, value format, color map and whether a name label is shown. Several vars are non-null
 * while their properties accept null, so how a null property value reads through the var is up to
 * the implementation.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.interval.MutableBoundedInterval
import com.macrofocus.common.properties.MutableProperties
import com.macrofocus.common.properties.MutableProperty
import java.awt.Color
import java.awt.Font
import org.mkui.colormap.MutableColorMap
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel

/**
 * Each var is named after the property declared just before it, but the nullability of the two
 * often differs.
 */
interface TreeMapColumnSettings {
    /**
     * Retrieves the value of the property with the specified key.
     *
     * @param key the key to the property
     * @return the property value
     */
    fun getProperty(key: String?): Any?

    fun setProperty(property: String?, value: Any?)

    /**
     * Returns all available properties.
     */
    val properties: MutableProperties<String?>

    /**
     * Treemap Algorithm
     */
    val algorithmProperty: MutableProperty<Algorithm?>

    /**
     * The read type is non-null while the property accepts null.
     */
    var algorithm: Algorithm


    val aggregationProperty: MutableProperty<Aggregation?>

    var aggregation: Aggregation?


    val scaleProperty: MutableProperty<Scale?>

    var scale: Scale?


    val nestingProperty: MutableProperty<Nesting?>

    var nesting: Nesting?


    val orderingProperty: MutableProperty<Ordering?>

    /**
     * Like algorithm, this reads as non-null though its property accepts null.
     */
    var ordering: Ordering


    /**
     * Unlike ordering itself, the direction may read as null.
     */
    val orderingDirectionProperty: MutableProperty<Ordering.SortOrder?>

    var orderingDirection: Ordering.SortOrder?


    val orderingVerticalVanishingPointProperty: MutableProperty<Int?>

    /**
     * Both vanishing points are nullable integers, so null is a separate state from zero that
     * implementations must handle.
     */
    var orderingVerticalVanishingPoint: Int?


    val orderingHorizontalVanishingPointProperty: MutableProperty<Int?>

    var orderingHorizontalVanishingPoint: Int?


    val labelingProperty: MutableProperty<Labeling?>

    var labeling: Labeling?

    val labelingFontProperty: MutableProperty<Font?>

    var labelingFont: Font?


    val labelingForegroundProperty: MutableProperty<Color?>

    var labelingForeground: Color?


    val labelingEffectColorProperty: MutableProperty<Color?>

    var labelingEffectColor: Color?


    val labelingEffectProperty: MutableProperty<EnhancedLabel.Effect?>

    var labelingEffect: EnhancedLabel.Effect?


    val labelingHorizontalAlignmentProperty: MutableProperty<Int?>

    /**
     * Alignments are plain integer codes rather than an enum, so any Int can be stored; nothing in
     * the type limits the values.
     */
    var labelingHorizontalAlignment: Int?


    val labelingVerticalAlignmentProperty: MutableProperty<Int?>

    var labelingVerticalAlignment: Int?


    val labelingRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>

    var labelingRendering: EnhancedLabel.Rendering?


    val labelingMinimumCharactersToDisplayProperty: MutableProperty<Int?>

    /**
     * Nullable, so "no minimum" can be told apart from a minimum of zero.
     */
    var labelingMinimumCharactersToDisplay: Int?


    val labelingEffectOpacityProperty: MutableProperty<Float?>

    /**
     * Nullable float; the type enforces no range on opacity.
     */
    var labelingEffectOpacity: Float?


    val labelingShrinkTextToFitShapeProperty: MutableProperty<Boolean?>

    /**
     * This and the following fitting and float flags read as non-null Booleans over properties
     * that accept null.
     */
    var labelingShrinkTextToFitShape: Boolean


    val labelingResizeTextToFitShapeProperty: MutableProperty<Boolean?>

    var labelingResizeTextToFitShape: Boolean

    val labelingFloatProperty: MutableProperty<Boolean?>

    var labelingFloat: Boolean

    val labelingContrastEnhancementProperty: MutableProperty<EnhancedLabel.ContrastEnhancement?>

    /**
     * Reads as non-null, although its property accepts null.
     */
    var labelingContrastEnhancement: EnhancedLabel.ContrastEnhancement


    val nestingAmountProperty: MutableProperty<Double?>

    /**
     * A non-null Double over a nullable property; the type bounds no range.
     */
    var nestingAmount: Double


    val nestingBackgroundProperty: MutableProperty<Color?>

    var nestingBackground: Color


    val headerFontProperty: MutableProperty<Font?>

    /**
     * Header font, foreground, background and effect color read as non-null, while the header
     * effect, alignments and rendering below stay nullable.
     */
    var headerFont: Font


    val headerForegroundProperty: MutableProperty<Color?>

    var headerForeground: Color


    val headerBackgroundProperty: MutableProperty<Color?>

    var headerBackground: Color


    val headerEffectColorProperty: MutableProperty<Color?>

    var headerEffectColor: Color


    val headerEffectProperty: MutableProperty<EnhancedLabel.Effect?>

    var headerEffect: EnhancedLabel.Effect?


    val headerHorizontalAlignmentProperty: MutableProperty<Int?>

    var headerHorizontalAlignment: Int?


    val headerVerticalAlignmentProperty: MutableProperty<Int?>

    var headerVerticalAlignment: Int?


    val headerRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>

    var headerRendering: EnhancedLabel.Rendering?


    val headerMinimumCharactersToDisplayProperty: MutableProperty<Int?>

    var headerMinimumCharactersToDisplay: Int?


    val headerEffectOpacityProperty: MutableProperty<Float?>

    /**
     * Nullable like the labeling opacity, with no range enforced.
     */
    var headerEffectOpacity: Float?


    val headerInsetsProperty: MutableProperty<Insets?>

    var headerInsets: Insets?

    val tooltipFontProperty: MutableProperty<Font?>

    /**
     * Non-null, unlike the tooltip foreground and rendering declared next.
     */
    var tooltipFont: Font

    val tooltipForegroundProperty: MutableProperty<Color?>

    /**
     * The tooltip rendering property that follows may itself be null, so callers must check it
     * before binding.
     */
    var tooltipForeground: Color?


    val tooltipRenderingProperty: MutableProperty<EnhancedLabel.Rendering?>?

    var tooltipRendering: EnhancedLabel.Rendering?

    val borderColorProperty: MutableProperty<Color?>

    /**
     * Border thickness is exposed through a bounded interval of numbers rather than a property,
     * while its var reads as a Double.
     */
    var borderColor: Color?

    val borderThicknessInterval: MutableBoundedInterval<out Number>?

    var borderThickness: Double

    /**
     * The format accepts any value type, so a single formatter must handle whatever the column
     * holds.
     */
    val formatProperty: MutableProperty<CPFormat<Any?>?>

    var format: CPFormat<Any?>?

    val showLabelProperty: MutableProperty<Boolean?>

    /**
     * Reads as a non-null Boolean over a nullable property.
     */
    var showLabel: Boolean

    /**
     * The color map property object itself may be null, unlike most other options.
     */
    val colorMapProperty: MutableProperty<MutableColorMap?>?

    var colorMap: MutableColorMap?

    val isDefaults: Boolean

    /**
     * Reads as non-null, while the property declared next may itself be null.
     */
    var isOverrideDefaults: Boolean

    val overrideDefaultsProperty: MutableProperty<Boolean?>?


    /**
     * Retrieves the value overriding the default for the property
     * specified by `key`, or `null` if it does not override the
     * default value.
     *
     * @param key a string representing the specific type of value to
     * be returned
     * @return the overriding value
     */
    fun getPropertyOverride(key: String?): Any?

    /**
     * Resets all preferences to their default values.
     */
    fun reset()
}
