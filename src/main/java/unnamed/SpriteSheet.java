package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite frames cut from one image. A sheet /name.s comes with the image /name.png. Its data holds
 * the number of frames and, for each frame: its rectangle in the image (x, y, width, height),
 * where its top left lies from the sprite's position (dx, dy), its number of body boxes and of
 * attack boxes, and then those boxes (see Hitbox.boxes).
 */
public final class SpriteSheet {
    public Hitbox[] frames;

    public SpriteSheet load(String name) throws IOException {
        // -1, -1 gives every frame an image.
        return load(name, null, -1, -1);
    }

    public SpriteSheet load(String name, int first, int last) throws IOException {
        return load(name, null, first, last);
    }

    /**
     * Loads the sheet. Only frames first to last get images; -1, -1 gives every frame one. A
     * palette lists pairs of colours (0xRRGGBB): each pixel of the first colour of a pair takes the
     * second.
     */
    public SpriteSheet load(String name, String palette, int first, int last) throws IOException {
        int[] data = readNumbers(name);
        // The image's name replaces the data name's extension: "/a.s" loads "/a.png".
        Image image = Image.createImage(name.substring(0, name.lastIndexOf('.')) + ".png");
        // Recoloured once before cutting, so every frame takes the palette.
        if (palette != null)
            image = recolour(image, readNumbers(palette));

        frames = new Hitbox[data[0]];
        int p = 1;
        for (int i = 0; i < frames.length; ++i) {
            Hitbox frame = frames[i] = new Hitbox();
            int x = data[p++];
            int y = data[p++];
            frame.width = data[p++];
            frame.height = data[p++];
            frame.dx = data[p++];
            frame.dy = data[p++];
            int body = data[p++];
            int attack = data[p++];
            frame.boxes = new short[2][];
            frame.boxes[0] = boxes(data, p, body);
            // The boxes are read for every frame, with 4 numbers a box, whether or not the frame
            // gets an image. Frames without images therefore keep their boxes and the data stays
            // in step.
            p += body * 4;
            frame.boxes[1] = boxes(data, p, attack);
            p += attack * 4;
            // A first below 0 gives every frame an image, whatever last is. Frames without an
            // image are skipped by draw.
            if (first < 0 || i >= first && i <= last)
                frame.image = Image.createImage(image, x, y, frame.width, frame.height, Sprite.TRANS_NONE);
        }
        return this;
    }

    private static short[] boxes(int[] data, int p, int count) {
        if (count == 0)
            return null;
        short[] boxes = new short[count * 4];
        for (int i = 0; i < boxes.length; ++i)
            boxes[i] = (short) data[p + i];
        return boxes;
    }

    private static Image recolour(Image image, int[] palette) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = rgb.length - 1; i >= 0; --i) {
            for (int j = 0; j < palette.length; j += 2) {
                // Only the RGB part is compared and the alpha is kept. The first matching pair
                // wins.
                if ((rgb[i] & 0xFFFFFF) == palette[j]) {
                    rgb[i] = (rgb[i] & 0xFF000000) | palette[j + 1];
                    break;
                }
            }
        }
        // Processing alpha keeps the image's transparent pixels.
        return Image.createRGBImage(rgb, w, h, true);
    }

    public void release() {
        frames = null;
    }

    /**
     * Sets rect to the box at index i of boxes (left, top, right, bottom) for a sprite at x, y,
     * mirrored about x when facing is not 0.
     */
    public static void boxToRect(short[] boxes, int i, int x, int y, byte facing, short[] rect) {
        if (facing == 0) {
            // Example: a box from 2 to 10 at x 100 spans 102 to 110 facing right, and 90 to 98
            // mirrored.
            rect[0] = (short) (x + boxes[i]);
            rect[2] = (short) (x + boxes[i + 2]);
        } else {
            rect[0] = (short) (x - boxes[i + 2]);
            rect[2] = (short) (x - boxes[i]);
        }
        rect[1] = (short) (y + boxes[i + 1]);
        rect[3] = (short) (y + boxes[i + 3]);
    }

    /** Draws a frame for a sprite at x, y, mirrored about x where flags has bit 1. */
    public void draw(Graphics g, int frame, int x, int y, int flags) {
        Hitbox f = frames[frame];
        if (f.image == null)
            return;
        if ((flags & 1) == 0)
            g.drawImage(f.image, x + f.dx, y + f.dy, Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(f.image, 0, 0, f.width, f.height, Sprite.TRANS_MIRROR, x - f.dx - f.width, y + f.dy,
                    Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The numbers of a data resource: whole numbers apart by white space, 0x before a hexadecimal
     * one, and # starting a comment to the end of its line.
     */
    public static int[] readNumbers(String name) throws IOException {
        byte[] text = DisplayHolder.readResource(name);
        // Each number but the last takes at least one character and a separator, so half the
        // length plus one always holds them all.
        int[] numbers = new int[text.length / 2 + 1];
        int count = 0;
        for (int i = 0; i < text.length; ) {
            int c = text[i];
            if (c == '#') {
                // Stops at the '\n', which the last branch then steps past.
                while (i < text.length && text[i] != '\n')
                    ++i;
            } else if (c == '-' || c >= '0' && c <= '9') {
                int start = i;
                while (i < text.length && text[i] > ' ')
                    ++i;
                String word = new String(text, start, i - start);
                if (word.startsWith("0x"))
                    numbers[count++] = Integer.parseInt(word.substring(2), 16);
                else
                    numbers[count++] = Integer.parseInt(word);
            } else {
                ++i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }
}
