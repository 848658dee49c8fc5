/*
 * Maps string property keys onto typed settings of a treemap column, so a caller holding only a
 * key and an untyped value can change one setting. Callers pass one of the PROPERTY_ constants
 * from the companion object to setProperty. setProperty matches that key, casts the value to the
 * type that setting needs, and assigns it to the matching overridden property. Key matching is
 * exact and case-sensitive, because `when` compares the String with equals. An unmatched key is
 * only printed and changes nothing.
 */
package com.zalrora

import com.macrofocus.common.format.CPFormat
import java.awt.Color
import java.awt.Font
import org.mkui.colormap.MutableColorMap
import org.mkui.graphics.Insets
import org.mkui.labeling.EnhancedLabel

/**
 * Left abstract: the settings that setProperty writes to are overridden members that a subclass
 * must supply, and this class only routes values to them.
 */
abstract class AbstractTreeMapColumnSettings : TreeMapColumnSettings {

    /**
     * Each entry name is spelled the same as one key string in the companion object, for example
     * colormap and "colormap" and showLabel and "showLabel", so both lists hold 44 names.
     */
    private enum class PropertyType {
        algorithm,
        aggregation,
        scale,
        nesting,
        ordering,
        orderingDirection,
        orderingVerticalVanishingPoint,
        orderingHorizontalVanishingPoint,
        labeling,
        labelingForeground,
        labelingEffectColor,
        labelingFont,
        labelingEffect,
        labelingHorizontalAlignment,
        labelingVerticalAlignment,
        labelingRendering,
        labelingMinimumCharactersToDisplay,
        labelingEffectOpacity,
        labelingShrinkTextToFitShape,
        labelingResizeTextToFitShape,
        labelingFloat,
        labelingContrastEnhancement,
        nestingAmount,
        nestingBackground,
        headerForeground,
        headerEffectColor,
        headerBackground,
        headerFont,
        headerEffect,
        headerHorizontalAlignment,
        headerVerticalAlignment,
        headerRendering,
        headerMinimumCharactersToDisplay,
        headerEffectOpacity,
        headerInsets,
        tooltipForeground,
        tooltipFont,
        tooltipRendering,
        borderColor,
        borderThickness,
        format,
        showLabel,
        colormap,
        overrideDefaults
    }

    /**
     * Each of the 44 keys has its own branch, and no branch falls through to another. A null or
     * unknown property reaches else, which prints the key and returns without throwing. A known
     * key whose value has the wrong runtime type throws at the cast, before anything is assigned.
     * A null value for any key except headerInsets also throws, because those casts are to
     * non-null types.
     */
    override fun setProperty(property: String?, value: Any?) {
        when (property) {
            // The value must already be a MutableColorMap instance, because the cast does no
            // conversion.
            PROPERTY_COLORMAP -> colorMap = value as MutableColorMap
            PROPERTY_ALGORITHM -> algorithm = value as Algorithm
            PROPERTY_AGGREGATION -> aggregation = value as Aggregation
            PROPERTY_SCALE -> scale = value as Scale
            PROPERTY_NESTING -> nesting = value as Nesting
            PROPERTY_ORDERING -> ordering = value as Ordering
            PROPERTY_ORDERING_DIRECTION -> orderingDirection = value as Ordering.SortOrder
            // The horizontal key is matched before the vertical key, but no branch depends on
            // another, so the order of branches does not change the result.
            PROPERTY_ORDERING_HORIZONTALVANISHINGPOINT -> orderingHorizontalVanishingPoint = value as Int
            PROPERTY_ORDERING_VERTICALVANISHINGPOINT -> orderingVerticalVanishingPoint = value as Int

            PROPERTY_LABELING -> labeling = value as Labeling
            PROPERTY_LABELING_FOREGROUND -> labelingForeground = value as Color
            PROPERTY_LABELING_EFFECT_COLOR -> labelingEffectColor = value as Color
            PROPERTY_LABELING_FONT -> labelingFont = value as Font
            PROPERTY_LABELING_EFFECT -> labelingEffect = value as EnhancedLabel.Effect
            PROPERTY_LABELING_HORIZONTALALIGNMENT -> labelingHorizontalAlignment = value as Int
            PROPERTY_LABELING_VERTICALALIGNMENT -> labelingVerticalAlignment = value as Int
            PROPERTY_LABELING_RENDERING -> labelingRendering = value as EnhancedLabel.Rendering
            PROPERTY_LABELING_MINIMUMCHARACTERSTODISPLAY -> labelingMinimumCharactersToDisplay = value as Int
            // A Float is required here and for headerEffectOpacity. Passing the Kotlin literal 0.5
            // boxes a Double, and the cast throws, so callers must pass 0.5f.
            PROPERTY_LABELING_EFFECTOPACITY -> labelingEffectOpacity = value as Float
            PROPERTY_LABELING_SHRINKTEXTTOFITSHAPE -> labelingShrinkTextToFitShape = value as Boolean
            PROPERTY_LABELING_RESIZETEXTTOFITSHAPE -> labelingResizeTextToFitShape = value as Boolean
            PROPERTY_LABELING_FLOAT -> labelingFloat = value as Boolean
            PROPERTY_LABELING_CONTRASTENHANCEMENT -> labelingContrastEnhancement = value as EnhancedLabel.ContrastEnhancement

            PROPERTY_NESTING_BACKGROUND -> nestingBackground = value as Color
            // A boxed Int is not accepted as a Double. setProperty("nestingAmount", 2) throws
            // ClassCastException, while setProperty("nestingAmount", 2.0) stores 2.0. The same
            // holds for borderThickness.
            PROPERTY_NESTING_AMOUNT -> nestingAmount = value as Double

            PROPERTY_HEADER_FOREGROUND -> headerForeground = value as Color
            PROPERTY_HEADER_EFFECT_COLOR -> headerEffectColor = value as Color
            PROPERTY_HEADER_BACKGROUND -> headerBackground = value as Color
            PROPERTY_HEADER_FONT -> headerFont = value as Font
            PROPERTY_HEADER_EFFECT -> headerEffect = value as EnhancedLabel.Effect
            PROPERTY_HEADER_HORIZONTALALIGNMENT -> headerHorizontalAlignment = value as Int
            PROPERTY_HEADER_VERTICALALIGNMENT -> headerVerticalAlignment = value as Int
            PROPERTY_HEADER_RENDERING -> headerRendering = value as EnhancedLabel.Rendering
            PROPERTY_HEADER_MINIMUMCHARACTERSTODISPLAY -> headerMinimumCharactersToDisplay = value as Int
            PROPERTY_HEADER_EFFECTOPACITY -> headerEffectOpacity = value as Float
            // Of all the branches, this is the only cast to a nullable type, so passing null
            // clears headerInsets instead of throwing.
            PROPERTY_HEADER_INSETS -> headerInsets = value as Insets?

            PROPERTY_TOOLTIP_FOREGROUND -> tooltipForeground = value as Color
            PROPERTY_TOOLTIP_FONT -> tooltipFont = value as Font
            PROPERTY_TOOLTIP_RENDERING -> tooltipRendering = value as EnhancedLabel.Rendering
            // The key for this branch is the string "showLabel", not one beginning with "tooltip",
            // although the constant is named PROPERTY_TOOLTIP_SHOWLABEL.
            PROPERTY_TOOLTIP_SHOWLABEL -> showLabel = value as Boolean

            PROPERTY_BORDER_COLOR -> borderColor = value as Color
            PROPERTY_BORDER_THICKNESS -> borderThickness = value as Double

            // The type argument is erased at run time, so the cast checks only that the value is a
            // CPFormat. A format built for another element type passes this check and can fail
            // later, when it is used.
            PROPERTY_FORMAT -> format = value as CPFormat<Any?>
            // The key "overrideDefaults" assigns to the property isOverrideDefaults, so the key
            // string and the property name differ here.
            PROPERTY_OVERRIDE_DEFAULTS -> isOverrideDefaults = value as Boolean

            else -> println("Unknonw property $property")
        }
    }

    /**
     * These constants are the only keys setProperty recognizes. Renaming a string here without
     * changing the matching branch would send that key to the else branch, where it is printed and
     * ignored.
     */
    companion object {
        const val PROPERTY_ALGORITHM = "algorithm"
        const val PROPERTY_AGGREGATION = "aggregation"
        const val PROPERTY_SCALE = "scale"
        const val PROPERTY_NESTING = "nesting"
        const val PROPERTY_ORDERING = "ordering"
        const val PROPERTY_ORDERING_DIRECTION = "orderingDirection"
        const val PROPERTY_ORDERING_VERTICALVANISHINGPOINT = "orderingVerticalVanishingPoint"
        const val PROPERTY_ORDERING_HORIZONTALVANISHINGPOINT = "orderingHorizontalVanishingPoint"
        const val PROPERTY_LABELING = "labeling"
        const val PROPERTY_LABELING_FOREGROUND = "labelingForeground"
        const val PROPERTY_LABELING_EFFECT_COLOR = "labelingEffectColor"
        const val PROPERTY_LABELING_FONT = "labelingFont"
        const val PROPERTY_LABELING_EFFECT = "labelingEffect"
        const val PROPERTY_LABELING_HORIZONTALALIGNMENT = "labelingHorizontalAlignment"
        const val PROPERTY_LABELING_VERTICALALIGNMENT = "labelingVerticalAlignment"
        const val PROPERTY_LABELING_RENDERING = "labelingRendering"
        const val PROPERTY_LABELING_MINIMUMCHARACTERSTODISPLAY = "labelingMinimumCharactersToDisplay"
        const val PROPERTY_LABELING_EFFECTOPACITY = "labelingEffectOpacity"
        const val PROPERTY_LABELING_SHRINKTEXTTOFITSHAPE = "labelingShrinkTextToFitShape"
        const val PROPERTY_LABELING_RESIZETEXTTOFITSHAPE = "labelingResizeTextToFitShape"
        const val PROPERTY_LABELING_FLOAT = "labelingFloat"
        const val PROPERTY_LABELING_CONTRASTENHANCEMENT = "labelingContrastEnhancement"
        const val PROPERTY_NESTING_AMOUNT = "nestingAmount"
        const val PROPERTY_NESTING_BACKGROUND = "nestingBackground"
        const val PROPERTY_HEADER_FOREGROUND = "headerForeground"
        const val PROPERTY_HEADER_EFFECT_COLOR = "headerEffectColor"
        const val PROPERTY_HEADER_BACKGROUND = "headerBackground"
        const val PROPERTY_HEADER_FONT = "headerFont"
        const val PROPERTY_HEADER_EFFECT = "headerEffect"
        const val PROPERTY_HEADER_HORIZONTALALIGNMENT = "headerHorizontalAlignment"
        const val PROPERTY_HEADER_VERTICALALIGNMENT = "headerVerticalAlignment"
        const val PROPERTY_HEADER_RENDERING = "headerRendering"
        const val PROPERTY_HEADER_MINIMUMCHARACTERSTODISPLAY = "headerMinimumCharactersToDisplay"
        const val PROPERTY_HEADER_EFFECTOPACITY = "headerEffectOpacity"
        const val PROPERTY_HEADER_INSETS = "headerInsets"
        const val PROPERTY_TOOLTIP_FOREGROUND = "tooltipForeground"
        const val PROPERTY_TOOLTIP_FONT = "tooltipFont"
        const val PROPERTY_TOOLTIP_RENDERING = "tooltipRendering"
        const val PROPERTY_BORDER_COLOR = "borderColor"
        const val PROPERTY_BORDER_THICKNESS = "borderThickness"
        const val PROPERTY_FORMAT = "format"
        /**
         * The string value "showLabel" does not carry the TOOLTIP prefix that the constant name
         * has, so callers sending raw strings must use "showLabel".
         */
        const val PROPERTY_TOOLTIP_SHOWLABEL = "showLabel"
        const val PROPERTY_COLORMAP = "colormap"
        const val PROPERTY_OVERRIDE_DEFAULTS = "overrideDefaults"
    }
}
