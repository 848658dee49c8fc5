package com.zalrora.tagcloud

import com.macrofocus.common.properties.MutableProperties
import com.macrofocus.common.properties.MutableProperty
import com.zalrora.Algorithm
import java.awt.Font

/**
 * An algorithm that lays out a parent's children as a cloud of words, sized by their share of the
 * parent's size.
 */
interface TagCloudAlgorithm : Algorithm {
    /**
     * Maximum number of children that become words; the others get no shape.
     */
    var maxTags: Int

    /**
     * The properties below, by key.
     */
    val properties: MutableProperties<String>

    /**
     * Font the words are measured and drawn with.
     */
    val font: MutableProperty<Font>

    val orientationMode: MutableProperty<OrientationMode>

    /**
     * Path along which a word is moved until it overlaps no placed word.
     */
    val spiral: MutableProperty<Spiral>

    /**
     * Number of subdivisions for each bounding box in the hierarchy.
     */
    fun getnSubdivisions(): Int

    fun setnSubdivisions(nSubdivisions: Int)

    enum class OrientationMode {
        AllHorizontal,

        /**
         * Each word is turned vertical or not at random.
         */
        HorizontalAndVertical
    }

    enum class Spiral {
        /**
         * Rectangular rings around the centre, see [PositionIterator].
         */
        Rectangular,

        /**
         * A spiral whose radius grows with the angle, see [ArchimedeanSpiral].
         */
        Archimedean
    }
}
