package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A map of 32-pixel tiles: a band of tiles behind the sprites, and a row of floor tiles under it.
 * Its data holds the number n of its tile image /tilesn.png, whose tiles stand side by side, the x
 * where monsters drop in (0 for none), the map's columns and rows, the tile numbers of each row (-1
 * for none), the number of floor tiles and their tile numbers, which repeat along the floor, and
 * last the number of animated tiles and their tile numbers: an animated tile alternates with the
 * next tile of the image every 8 updates.
 */
public final class Background {
    /** The map's width in pixels. */
    public int width;
    /**
     * The view's width: the camera stops this far short of the end of the player's walk, which
     * leaves the band's last view over the end of the map.
     */
    public int viewWidth;
    /** The x where monsters drop in, or 0. */
    public int spawnX;
    /** The x the band is scrolled to. */
    public int scrollX;

    private int viewHeight;
    private static final int tileSize = 32;
    private int columns, rows;
    private short[] cells, floor;
    private boolean[] animated;
    private int tick;
    private Image image;
    private Image[] tiles;

    public void load(String name) throws IOException {
        int[] data = SpriteSheet.readNumbers(name);
        image = Image.createImage("/tiles" + data[0] + ".png");
        spawnX = data[1];
        columns = data[2];
        rows = data[3];
        width = columns * tileSize;
        int p = 4;
        cells = new short[columns * rows];
        for (int i = 0; i < cells.length; ++i)
            cells[i] = (short) data[p++];
        floor = new short[data[p++]];
        for (int i = 0; i < floor.length; ++i)
            floor[i] = (short) data[p++];
        // One entry per 32-pixel tile of the image: a 256-pixel image has 8. An animated tile
        // shows the next tile half the time, so it must not be the image's last.
        animated = new boolean[image.getWidth() / tileSize];
        for (int i = data[p++]; i > 0; --i)
            animated[data[p++]] = true;
    }

    /** Cuts the tiles from the image, and puts the map back at its start. */
    public void reset() {
        // Must follow load, which sets the image and the number of tiles.
        tiles = new Image[animated.length];
        for (int i = 0; i < tiles.length; ++i)
            tiles[i] = Image.createImage(image, i * tileSize, 0, tileSize, tileSize, Sprite.TRANS_NONE);
        scrollX = tick = 0;
    }

    /** Sets the size of the view that the band is drawn in. */
    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Scrolls the band to x. It scrolls only sideways, and the whole view is drawn on each paint,
     * so y and redraw ask nothing more.
     */
    public void setPosition(int x, int y, boolean redraw) {
        scrollX = x;
    }

    /** One frame of play: steps the animated tiles. */
    public void update() {
        ++tick;
    }

    private Image tile(int t) {
        // tick & 8 is set for 8 updates of every 16: on ticks 0 to 7 tile t shows, on ticks 8 to
        // 15 tile t + 1.
        return tiles[animated[t] && (tick & 8) != 0 ? t + 1 : t];
    }

    /** Draws the band in the view at x, y, black where it has no tile; the clip is left on the view. */
    public void paint(Graphics g, int x, int y) {
        g.setClip(x, y, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(x, y, viewWidth, viewHeight);
        // Starts left of x by the part of the first column scrolled off: scrollX 70 gives column 2
        // at x - 6.
        int sx = x - scrollX % tileSize;
        // Ends at the map's last column or at the view's right edge, whichever comes first.
        for (int col = scrollX / tileSize; col < columns && sx < x + viewWidth; ++col, sx += tileSize) {
            for (int row = 0; row < rows; ++row) {
                int t = cells[row * columns + col];
                if (t >= 0)
                    g.drawImage(tile(t), sx, y + row * tileSize, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Draws the floor at y, from x = parallax (0 to -31) across the view. */
    public void paintTiles(Graphics g, int parallax, int y) {
        int col = scrollX / tileSize;
        // The floor repeats along the map. With 3 floor tiles, column 7 shows floor[1]. A parallax
        // of 0 to -31 keeps the left edge covered.
        for (int x = parallax; x < viewWidth; x += tileSize, ++col)
            g.drawImage(tile(floor[col % floor.length]), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        image = null;
        tiles = null;
        cells = null;
    }
}
