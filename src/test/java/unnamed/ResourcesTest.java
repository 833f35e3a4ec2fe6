/*
 * Loads the game's packaged resource files through each loader and checks the decoded values, then
 * checks palette recolouring over a frame range and the mirroring of a hit box. Phone.start runs
 * once before the tests so the loaders have the emulated device to work on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void eachLoaderReadsItsFormat() throws Exception {
        SpriteSheet sheet = new SpriteSheet().load("/chica.s");
        assertEquals(14, sheet.frames.length);
        assertArrayEquals(new short[] { -8, -64, 8, 0 }, sheet.frames[3].boxes[0]);
        assertArrayEquals(new short[] { 6, -54, 22, -46 }, sheet.frames[3].boxes[1]);
        assertEquals(null, sheet.frames[0].boxes[1]);
        assertEquals(32, sheet.frames[3].image.getWidth());

        Animation animation = new Animation().load("/chica.ani", sheet);
        assertEquals(sheet, animation.sheet);
        assertArrayEquals(new short[] { 13, 13, -1 }, animation.sequences[15]);
        assertEquals(null, animation.sequences[0]);

        BitmapFont font = new BitmapFont("/font.fnt");
        assertEquals(9, font.lineHeight);
        // Widths add up per character: A 6, b 6, space 5 and c 6 give 23.
        assertEquals(6 + 6 + 5 + 6, font.width("Ab c"));

        Background map = new Background();
        map.load("/mapa2.fix");
        assertEquals(96 * 32, map.width);
        assertEquals(1600, map.spawnX);
    }

    private static int colour(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // Masking drops the alpha byte, so the checks compare only the red, green and blue of the
        // top-left pixel.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aPaletteRecoloursTheSheetAndARangeCutsOnlyItsFrames() throws Exception {
        SpriteSheet plain = new SpriteSheet().load("/m0.s");
        // Frames outside 2 to 6 get no image, yet the array keeps the full frame count of the
        // plain sheet.
        SpriteSheet heroes = new SpriteSheet().load("/m0.s", "/m1.pal", 2, 6);
        assertEquals(0x40A040, colour(plain.frames[0].image));
        assertEquals(0x3070D0, colour(heroes.frames[2].image));
        assertEquals(null, heroes.frames[1].image);
        assertTrue(heroes.frames[6].image != null);
        assertEquals(null, heroes.frames[7].image);
        assertEquals(plain.frames.length, heroes.frames.length);
    }

    @Test
    public void boxesMirrorAboutTheSpritesPosition() {
        short[] rect = new short[4];
        short[] boxes = { 0, 0, 1, 1, 6, -54, 22, -46 };
        // Box 1 starts at index 4; unflipped, x 100 is added to 6 and 22, and y -10 is added to
        // -54 and -46.
        SpriteSheet.boxToRect(boxes, 4, 100, -10, (byte) 0, rect);
        assertArrayEquals(new short[] { 106, -64, 122, -56 }, rect);
        // Flipped, x mirrors about the sprite: 100 - 22 = 78 and 100 - 6 = 94, while the y values
        // stay the same.
        SpriteSheet.boxToRect(boxes, 4, 100, -10, (byte) 1, rect);
        assertArrayEquals(new short[] { 78, -64, 94, -56 }, rect);
    }
}
