package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite sheet: its image, where the image's top left lies from the sprite's
 * position, and its collision boxes.
 */
public final class Hitbox {
    /** Null where the sheet was loaded without this frame. */
    public Image image;
    public int width, height;
    /**
     * Added to the sprite's position to place the image's top left. Mirrored drawing uses x - dx -
     * width instead.
     */
    public int dx, dy;
    /**
     * Slot 0 holds the body boxes and slot 1 the attack boxes, 4 shorts a box: left, top, right
     * and bottom from the sprite's position, facing right. A slot without boxes is null.
     */
    public short[][] boxes;
}
