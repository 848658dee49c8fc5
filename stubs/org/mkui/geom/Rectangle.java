// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.geom;

/**
 * A rectangle with integer geometry: {@code ix}, {@code iy}, {@code iwidth}, {@code iheight}, also
 * readable as doubles through {@code x}, {@code y}, {@code width}, {@code height}.
 */
public class Rectangle extends Rectangle2D {
    private int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getIx() { return x; }

    public void setIx(int x) { this.x = x; }

    public int getIy() { return y; }

    public void setIy(int y) { this.y = y; }

    public int getIwidth() { return width; }

    public int getIheight() { return height; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getWidth() { return width; }

    @Override public double getHeight() { return height; }

    /** The part shared with r, as {@link java.awt.Rectangle#intersection} computes it. */
    public Rectangle intersection(Rectangle r) {
        java.awt.Rectangle i = new java.awt.Rectangle(x, y, width, height)
                .intersection(new java.awt.Rectangle(r.x, r.y, r.width, r.height));
        return new Rectangle(i.x, i.y, i.width, i.height);
    }
}
