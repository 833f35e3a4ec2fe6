package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from the glyphs of one image. A font /name.fnt comes with the image /name.png. Its
 * data holds the line height, the width of a space, and then for each glyph:
 * its character code, and its x and width in the image. A character without a glyph is drawn as a
 * space. Characters stand a pixel apart.
 *
 * Anchors: bit 1 centres the text on x, else bit 2 ends it at x, else it starts at x. y is its top.
 */
public final class BitmapFont {
    public int lineHeight;
    private int spaceWidth;
    private Image image;
    /**
     * Indexed by character code, so only codes below 256 can have a glyph. A width of 0 means
     * there is no glyph.
     */
    private short[] glyphX = new short[256];
    private byte[] glyphWidth = new byte[256];

    public BitmapFont(String name) {
        try {
            int[] data = SpriteSheet.readNumbers(name);
            image = Image.createImage(name.substring(0, name.lastIndexOf('.')) + ".png");
            lineHeight = data[0];
            spaceWidth = data[1];
            for (int p = 2; p < data.length; p += 3) {
                // Codes in the data must be below 256. A width over 127 turns negative in the
                // byte, and that glyph then counts as missing.
                glyphX[data[p]] = (short) data[p + 1];
                glyphWidth[data[p]] = (byte) data[p + 2];
            }
        } catch (IOException e) {
            // If the data or the image cannot be read, every glyph stays missing and spaceWidth
            // stays 0, so text draws nothing and each character advances 1 pixel.
            e.printStackTrace();
        }
    }

    private int advance(char c) {
        // The 1 is the gap between characters: a glyph 5 pixels wide advances 6.
        return (c < 256 && glyphWidth[c] > 0 ? glyphWidth[c] : spaceWidth) + 1;
    }

    public int width(String s) {
        int w = 0;
        for (int i = s.length() - 1; i >= 0; --i)
            w += advance(s.charAt(i));
        return w;
    }

    private static int left(int x, int width, int anchor) {
        if ((anchor & 1) != 0)
            return x - (width >> 1);
        if ((anchor & 2) != 0)
            return x - width;
        return x;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        x = left(x, width(s), anchor);
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // The anchor has already placed the whole string, so each character is drawn at its
            // own left edge.
            drawChar(g, c, x, y, 0);
            x += advance(c);
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        if (c < 256 && glyphWidth[c] > 0)
            g.drawRegion(image, glyphX[c], 0, glyphWidth[c], image.getHeight(), Sprite.TRANS_NONE,
                    left(x, advance(c), anchor), y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        image = null;
    }
}
