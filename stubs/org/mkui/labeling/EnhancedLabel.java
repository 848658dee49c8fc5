// Stand-in for the maker's org.mkui library, written from this project's calls to it.
package org.mkui.labeling;

import java.awt.Color;
import java.awt.Font;
import javax.swing.SwingConstants;

/**
 * The data of one label: text, font, colours, insets, the size it should fit and how it is
 * rendered. Java, so that both {@code label.font = f} and {@code label.setFont(f)} work.
 */
public class EnhancedLabel {
    /** A decoration drawn around the glyphs, in the effect colour. */
    public enum Effect {
        None,
        Outline
    }

    /** Plain draws the text on one line; WordWrap breaks it between words to fit the width. */
    public enum Rendering {
        Plain,
        WordWrap
    }

    /** How a label's foreground is adapted to the colour behind it. */
    public enum ContrastEnhancement {
        /** The foreground is kept. */
        None,
        /** Black or white, whichever stands out more against the background. */
        BlackOrWhite;

        public Color adjustLabelColor(Color foreground, Color background) {
            if (this == None) {
                return foreground;
            }
            double luminance = (0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue()) / 255;
            return luminance > 0.5 ? Color.BLACK : Color.WHITE;
        }
    }

    private Font font;
    private Color foreground;
    private Color background;
    private String text;
    private int desiredWidth;
    private int desiredHeight;
    private int insetTop, insetLeft, insetBottom, insetRight;
    private Rendering rendering = Rendering.Plain;
    private Effect effect = Effect.None;
    private int horizontalAlignment = SwingConstants.CENTER;

    public Font getFont() { return font; }

    public void setFont(Font font) { this.font = font; }

    public Color getForeground() { return foreground; }

    public void setForeground(Color foreground) { this.foreground = foreground; }

    /** The colour of the effect when no effect colour is set; the label itself stays transparent. */
    public Color getBackground() { return background; }

    public void setBackground(Color background) { this.background = background; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    /** The width, without insets, that a word-wrapped label is broken to. */
    public int getDesiredWidth() { return desiredWidth; }

    public void setDesiredWidth(int desiredWidth) { this.desiredWidth = desiredWidth; }

    public int getDesiredHeight() { return desiredHeight; }

    public void setDesiredHeight(int desiredHeight) { this.desiredHeight = desiredHeight; }

    public void setInsets(int top, int left, int bottom, int right) {
        insetTop = top;
        insetLeft = left;
        insetBottom = bottom;
        insetRight = right;
    }

    public int getInsetTop() { return insetTop; }

    public int getInsetLeft() { return insetLeft; }

    public int getInsetBottom() { return insetBottom; }

    public int getInsetRight() { return insetRight; }

    public Rendering getRendering() { return rendering; }

    public void setRendering(Rendering rendering) { this.rendering = rendering; }

    public Effect getEffect() { return effect; }

    public void setEffect(Effect effect) { this.effect = effect; }

    /** A {@link SwingConstants} value: LEFT, CENTER or RIGHT. */
    public int getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(int horizontalAlignment) { this.horizontalAlignment = horizontalAlignment; }
}
