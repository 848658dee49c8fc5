// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom;

/**
 * An axis-aligned rectangle; the geometry is done by {@link java.awt.geom.Rectangle2D}. Java, so
 * that both {@code r.x} and {@code r.getX()} work.
 */
public abstract class Rectangle2D implements Shape {
    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public double getMinX() { return getX(); }

    public double getMinY() { return getY(); }

    public double getMaxX() { return getX() + getWidth(); }

    public double getMaxY() { return getY() + getHeight(); }

    public double getCenterX() { return getX() + getWidth() / 2; }

    public double getCenterY() { return getY() + getHeight() / 2; }

    java.awt.geom.Rectangle2D toAwt() {
        return new java.awt.geom.Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public Rectangle2D getBounds2D() {
        return new Double(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public boolean contains(Point2D p) {
        return toAwt().contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return toAwt().intersects(r.toAwt());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return AwtShapes.toPathIterator(toAwt().getPathIterator(AwtShapes.toAwtTransform(at)));
    }

    public PathIterator getFlattenPathIterator(double flatness) {
        return AwtShapes.toPathIterator(toAwt().getPathIterator(null, flatness));
    }

    /** The true intersection (empty sizes may be negative, as in AWT). */
    public Rectangle2D createIntersection(Rectangle2D r) {
        return AwtShapes.toRectangle2D(toAwt().createIntersection(r.toAwt()));
    }

    @Override
    public String toString() {
        return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",w=" + getWidth() + ",h=" + getHeight() + "]";
    }

    /** A rectangle in double precision. */
    public static class Double extends Rectangle2D {
        private final double x, y, width, height;

        public Double(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override public double getX() { return x; }

        @Override public double getY() { return y; }

        @Override public double getWidth() { return width; }

        @Override public double getHeight() { return height; }

        /** Returns the union of this rectangle and r; this one is left unchanged. */
        public Double add(Rectangle2D r) {
            java.awt.geom.Rectangle2D u = toAwt().createUnion(r.toAwt());
            return new Double(u.getX(), u.getY(), u.getWidth(), u.getHeight());
        }
    }
}
