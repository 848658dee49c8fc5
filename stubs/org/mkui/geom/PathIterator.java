// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom;

/**
 * Iterates the segments of a shape's outline. Codes, winding rules and coordinates are those of
 * {@link java.awt.geom.PathIterator}. Java, so that both {@code isDone()} and {@code isDone} work.
 */
public interface PathIterator {
    int SEG_MOVETO = java.awt.geom.PathIterator.SEG_MOVETO;
    int SEG_LINETO = java.awt.geom.PathIterator.SEG_LINETO;
    int SEG_QUADTO = java.awt.geom.PathIterator.SEG_QUADTO;
    int SEG_CUBICTO = java.awt.geom.PathIterator.SEG_CUBICTO;
    int SEG_CLOSE = java.awt.geom.PathIterator.SEG_CLOSE;

    int getWindingRule();

    boolean isDone();

    void next();

    int currentSegment(float[] coords);

    int currentSegment(double[] coords);
}
