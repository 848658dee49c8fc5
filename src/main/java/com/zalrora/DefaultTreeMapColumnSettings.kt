/*
 * Holds the base value of every column setting, each as a MutableProperty created in one
 * SimpleProperties store under its PROPERTY_* key, with a typed var that delegates to it through
 * the private getValue/setValue operators. The private property() helper creates each store entry
 * and records its starting value, and reset() writes those values back. Lookups by key read the
 * store directly. This object never reports an override: getPropertyOverride gives null,
 * isOverrideDefaults stays false and isDefaults is true. The three fonts come from the given font
 * factory, once, at construction.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import com.macrofocus.common.interval.MutableBoundedInterval
import com.macrofocus.common.properties.MutableProperties
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperties
import java.awt.Color
import java.awt.Font
import javax.swing.SwingConstants
import kotlin.reflect.KProperty
import org.mkui.colormap.MutableColorMap
import org.mkui.font.CPFontFactory
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel

/**
 * Lets a typed var delegate to a MutableProperty with `by`, so reading the var returns the
 * property's current value.
 */
private operator fun <T> MutableProperty<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

/**
 * Writes go into the same property object the store holds under the key, so getProperty(key) and
 * reset() see the change made through the var.
 */
private operator fun <T> MutableProperty<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

/**
 * The settings every column starts from. Each value is a property under its PROPERTY_* key, so
 * the override layers of the columns can look it up; values read with !! by callers are never
 * null here.
 */
class DefaultTreeMapColumnSettings(fontFactory: CPFontFactory = CPFontFactory()) : AbstractTreeMapColumnSettings() {
    /**
     * The single store that every property below is created in; getProperty and reset reach values
     * only through it.
     */
    override val properties: MutableProperties<String?> = SimpleProperties()

    /**
     * The starting value of each key, restored by [reset].
     */
    private val initialValues = LinkedHashMap<String, Any?>()

    /**
     * Every entry that reset should restore must be created here, since a property made straight
     * in the store is never recorded. A key given twice keeps the later value in initialValues but
     * stays at its first place in the reset order.
     */
    private fun <T> property(key: String, value: T): MutableProperty<T> {
        initialValues[key] = value
        return properties.createProperty(key, value)
    }

    /**
     * Each ...Property val must come before its delegating var: Kotlin runs initializers in
     * declaration order, and `by` evaluates the delegate at that point, so reordering would hand
     * the var an uninitialized property. Each settings object gets its own SquarifiedAlgorithm.
     */
    override val algorithmProperty: MutableProperty<Algorithm> = property(PROPERTY_ALGORITHM, SquarifiedAlgorithm())
    override var algorithm: Algorithm by algorithmProperty

    /**
     * Many types are nullable because the store allows null. Most starting values are non-null;
     * only labelingEffectColor, format and colorMap start null.
     */
    override val aggregationProperty: MutableProperty<Aggregation?> = property(PROPERTY_AGGREGATION, Aggregation.Sum)
    override var aggregation: Aggregation? by aggregationProperty

    override val scaleProperty: MutableProperty<Scale?> = property(PROPERTY_SCALE, Scale.Linear)
    override var scale: Scale? by scaleProperty

    override val nestingProperty: MutableProperty<Nesting?> = property(PROPERTY_NESTING, Nesting.Nested)
    override var nesting: Nesting? by nestingProperty

    override val orderingProperty: MutableProperty<Ordering> = property(PROPERTY_ORDERING, Ordering.Size)
    override var ordering: Ordering by orderingProperty

    /**
     * Ordering starts at Size together with this direction, so the two settings are read as a
     * pair.
     */
    override val orderingDirectionProperty: MutableProperty<Ordering.SortOrder?> =
        property(PROPERTY_ORDERING_DIRECTION, Ordering.SortOrder.Descending)
    override var orderingDirection: Ordering.SortOrder? by orderingDirectionProperty

    /**
     * Both vanishing points start at 0. They are handed to the algorithm's layout, where
     * SquarifiedAlgorithm does not use them.
     */
    override val orderingVerticalVanishingPointProperty: MutableProperty<Int?> = property(PROPERTY_ORDERING_VERTICALVANISHINGPOINT, 0)
    override var orderingVerticalVanishingPoint: Int? by orderingVerticalVanishingPointProperty

    override val orderingHorizontalVanishingPointProperty: MutableProperty<Int?> = property(PROPERTY_ORDERING_HORIZONTALVANISHINGPOINT, 0)
    override var orderingHorizontalVanishingPoint: Int? by orderingHorizontalVanishingPointProperty

    /**
     * LabelingFactory.SURROUND is one shared object, so every defaults instance starts with the
     * same labeling, and reset restores that same instance.
     */
    override val labelingProperty: MutableProperty<Labeling?> = property(PROPERTY_LABELING, LabelingFactory.SURROUND)
    override var labeling: Labeling? by labelingProperty

    /**
     * Built through the companion helper, so other code can make the same starting leaf font from
     * a font factory.
     */
    override val labelingFontProperty: MutableProperty<Font?> = property(PROPERTY_LABELING_FONT, getDefaultLabelingFont(fontFactory))
    override var labelingFont: Font? by labelingFontProperty

    override val labelingForegroundProperty: MutableProperty<Color?> = property(PROPERTY_LABELING_FOREGROUND, Color.BLACK)
    override var labelingForeground: Color? by labelingForegroundProperty

    /**
     * Starts null, unlike headerEffectColor, which starts black.
     */
    override val labelingEffectColorProperty: MutableProperty<Color?> = property(PROPERTY_LABELING_EFFECT_COLOR, null)
    override var labelingEffectColor: Color? by labelingEffectColorProperty

    override val labelingEffectProperty: MutableProperty<EnhancedLabel.Effect?> = property(PROPERTY_LABELING_EFFECT, EnhancedLabel.Effect.None)
    override var labelingEffect: EnhancedLabel.Effect? by labelingEffectProperty

    /**
     * Alignments are SwingConstants int codes. The renderers also fall back to CENTER when a
     * column's value is null.
     */
    override val labelingHorizontalAlignmentProperty: MutableProperty<Int?> =
        property(PROPERTY_LABELING_HORIZONTALALIGNMENT, SwingConstants.CENTER)
    override var labelingHorizontalAlignment: Int? by labelingHorizontalAlignmentProperty

    override val labelingVerticalAlignmentProperty: MutableProperty<Int?> =
        property(PROPERTY_LABELING_VERTICALALIGNMENT, SwingConstants.CENTER)
    override var labelingVerticalAlignment: Int? by labelingVerticalAlignmentProperty

    override val labelingRenderingProperty: MutableProperty<EnhancedLabel.Rendering?> =
        property(PROPERTY_LABELING_RENDERING, EnhancedLabel.Rendering.WordWrap)
    override var labelingRendering: EnhancedLabel.Rendering? by labelingRenderingProperty

    override val labelingMinimumCharactersToDisplayProperty: MutableProperty<Int?> =
        property(PROPERTY_LABELING_MINIMUMCHARACTERSTODISPLAY, 3)
    override var labelingMinimumCharactersToDisplay: Int? by labelingMinimumCharactersToDisplayProperty

    /**
     * An opacity of 0.5f; the header effect opacity starts at the same value.
     */
    override val labelingEffectOpacityProperty: MutableProperty<Float?> = property(PROPERTY_LABELING_EFFECTOPACITY, 0.5f)
    override var labelingEffectOpacity: Float? by labelingEffectOpacityProperty

    /**
     * Shrinking to fit starts on and resizing starts off, so text may get smaller but not larger
     * until a setting changes.
     */
    override val labelingShrinkTextToFitShapeProperty: MutableProperty<Boolean> = property(PROPERTY_LABELING_SHRINKTEXTTOFITSHAPE, true)
    override var labelingShrinkTextToFitShape: Boolean by labelingShrinkTextToFitShapeProperty

    override val labelingResizeTextToFitShapeProperty: MutableProperty<Boolean> = property(PROPERTY_LABELING_RESIZETEXTTOFITSHAPE, false)
    override var labelingResizeTextToFitShape: Boolean by labelingResizeTextToFitShapeProperty

    override val labelingFloatProperty: MutableProperty<Boolean> = property(PROPERTY_LABELING_FLOAT, false)
    override var labelingFloat: Boolean by labelingFloatProperty

    override val labelingContrastEnhancementProperty: MutableProperty<EnhancedLabel.ContrastEnhancement> =
        property(PROPERTY_LABELING_CONTRASTENHANCEMENT, EnhancedLabel.ContrastEnhancement.BlackOrWhite)
    override var labelingContrastEnhancement: EnhancedLabel.ContrastEnhancement by labelingContrastEnhancementProperty

    override val nestingAmountProperty: MutableProperty<Double> = property(PROPERTY_NESTING_AMOUNT, 2.0)
    override var nestingAmount: Double by nestingAmountProperty

    override val nestingBackgroundProperty: MutableProperty<Color> = property(PROPERTY_NESTING_BACKGROUND, Color.DARK_GRAY)
    override var nestingBackground: Color by nestingBackgroundProperty

    /**
     * The Font object is created once here and kept in initialValues, so reset puts back this same
     * object instead of asking the factory again. Header text is bold at 11, while tooltip and
     * leaf labels are plain at 12.
     */
    override val headerFontProperty: MutableProperty<Font> =
        property(PROPERTY_HEADER_FONT, fontFactory.createFont(Font.SANS_SERIF, Font.BOLD, 11.0))
    override var headerFont: Font by headerFontProperty

    override val headerForegroundProperty: MutableProperty<Color> = property(PROPERTY_HEADER_FOREGROUND, Color.WHITE)
    override var headerForeground: Color by headerForegroundProperty

    override val headerBackgroundProperty: MutableProperty<Color> = property(PROPERTY_HEADER_BACKGROUND, Color.DARK_GRAY)
    override var headerBackground: Color by headerBackgroundProperty

    override val headerEffectColorProperty: MutableProperty<Color> = property(PROPERTY_HEADER_EFFECT_COLOR, Color.BLACK)
    override var headerEffectColor: Color by headerEffectColorProperty

    override val headerEffectProperty: MutableProperty<EnhancedLabel.Effect?> = property(PROPERTY_HEADER_EFFECT, EnhancedLabel.Effect.None)
    override var headerEffect: EnhancedLabel.Effect? by headerEffectProperty

    /**
     * Headers start left-aligned, but DefaultTreeMapHeaderRenderer falls back to CENTER when this
     * value is null.
     */
    override val headerHorizontalAlignmentProperty: MutableProperty<Int?> = property(PROPERTY_HEADER_HORIZONTALALIGNMENT, SwingConstants.LEFT)
    override var headerHorizontalAlignment: Int? by headerHorizontalAlignmentProperty

    override val headerVerticalAlignmentProperty: MutableProperty<Int?> = property(PROPERTY_HEADER_VERTICALALIGNMENT, SwingConstants.CENTER)
    override var headerVerticalAlignment: Int? by headerVerticalAlignmentProperty

    override val headerRenderingProperty: MutableProperty<EnhancedLabel.Rendering?> =
        property(PROPERTY_HEADER_RENDERING, EnhancedLabel.Rendering.Plain)
    override var headerRendering: EnhancedLabel.Rendering? by headerRenderingProperty

    override val headerMinimumCharactersToDisplayProperty: MutableProperty<Int?> = property(PROPERTY_HEADER_MINIMUMCHARACTERSTODISPLAY, 3)
    override var headerMinimumCharactersToDisplay: Int? by headerMinimumCharactersToDisplayProperty

    override val headerEffectOpacityProperty: MutableProperty<Float?> = property(PROPERTY_HEADER_EFFECTOPACITY, 0.5f)
    override var headerEffectOpacity: Float? by headerEffectOpacityProperty

    override val headerInsetsProperty: MutableProperty<Insets?> = property(PROPERTY_HEADER_INSETS, Insets(1, 2, 1, 2))
    override var headerInsets: Insets? by headerInsetsProperty

    override val tooltipFontProperty: MutableProperty<Font> =
        property(PROPERTY_TOOLTIP_FONT, fontFactory.createFont(Font.SANS_SERIF, Font.PLAIN, 12.0))
    override var tooltipFont: Font by tooltipFontProperty

    override val tooltipForegroundProperty: MutableProperty<Color?> = property(PROPERTY_TOOLTIP_FOREGROUND, Color.BLACK)
    override var tooltipForeground: Color? by tooltipForegroundProperty

    override val tooltipRenderingProperty: MutableProperty<EnhancedLabel.Rendering?> =
        property(PROPERTY_TOOLTIP_RENDERING, EnhancedLabel.Rendering.Plain)
    override var tooltipRendering: EnhancedLabel.Rendering? by tooltipRenderingProperty

    override val borderColorProperty: MutableProperty<Color?> = property(PROPERTY_BORDER_COLOR, Color.GRAY)
    override var borderColor: Color? by borderColorProperty

    /**
     * No bounded interval is offered for the border thickness, so callers get null here.
     */
    override val borderThicknessInterval: MutableBoundedInterval<out Number>?
        get() = null

    /**
     * Unlike the others, this property is private: from outside, the thickness is reached only
     * through borderThickness or by its key.
     */
    private val borderThicknessProperty: MutableProperty<Double> = property(PROPERTY_BORDER_THICKNESS, 1.0)
    override var borderThickness: Double by borderThicknessProperty

    /**
     * With a null format, DefaultTreeMapLabelRenderer.formatValue falls back to the value's
     * toString(), or to null for a null value.
     */
    override val formatProperty: MutableProperty<CPFormat<Any?>?> = property(PROPERTY_FORMAT, null)
    override var format: CPFormat<Any?>? by formatProperty

    /**
     * Registered under the tooltip show-label key, not a labeling key.
     */
    override val showLabelProperty: MutableProperty<Boolean> = property(PROPERTY_TOOLTIP_SHOWLABEL, true)
    override var showLabel: Boolean by showLabelProperty

    override val colorMapProperty: MutableProperty<MutableColorMap?> = property(PROPERTY_COLORMAP, null)
    override var colorMap: MutableColorMap? by colorMapProperty

    /**
     * True marks this object as the base layer that columns fall back to.
     */
    override val isDefaults: Boolean
        get() = true

    /**
     * The defaults override nothing, so this stays false.
     */
    override var isOverrideDefaults: Boolean
        get() = false
        set(value) {}

    /**
     * Null because there is no override switch to bind to here.
     */
    override val overrideDefaultsProperty: MutableProperty<Boolean?>?
        get() = null

    /**
     * Returns the current value held by the store, including any change made through the typed
     * vars, since both share one property object.
     */
    override fun getProperty(key: String?): Any? = properties.getProperty(key).value

    /**
     * Always null: this object records no values above its own.
     */
    override fun getPropertyOverride(key: String?): Any? = null

    /**
     * Puts every key back to its starting value.
     */
    override fun reset() {
        // Walks the keys in the order they were first created and writes each starting value
        // through the store, so the typed vars read the restored values too.
        for ((key, value) in initialValues) {
            properties.getProperty(key).value = value
        }
    }

    /**
     * Holds the starting leaf font builder, so a font can be made without creating a whole
     * settings object.
     */
    companion object {
        /**
         * The font leaf labels start with.
         */
        fun getDefaultLabelingFont(fontFactory: CPFontFactory): Font = fontFactory.createFont(Font.SANS_SERIF, Font.PLAIN, 12.0)
    }
}
