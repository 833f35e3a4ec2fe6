package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of numbered slots. Each slot holds a sprite (Actor2) and the animation that the sprite
 * plays, and the layer steps and draws them.
 *
 * The flags of an animation: 1 mirrors it. 64 plays it once and then calls the sprite's
 * onUpdate(). 32 plays it once and holds the last frame. 16 does the same and sets the sprite's
 * state to 1. Without 64, 32 or 16 it loops. A frame of -1 in the animation's data ends it there
 * and empties the slot.
 */
public final class Actor {
    /**
     * A slot is stepped and drawn only while both its sprite and its sequence are set; removeSlot
     * clears both, and the other arrays keep stale values until setAnimation resets them.
     */
    public Actor2[] sprites;
    /** The ground line: a sprite is drawn at posY + its own posY. */
    public int posY;

    private short[][] sequences;
    private int[] flags;
    private int[] speeds;
    /**
     * Counts updates since the frame last changed. The frame moves on when the count reaches the
     * speed: speed 3 changes frame every 3rd update, and speed 0 or 1 changes it every update.
     */
    private int[] ticks;
    /**
     * Set when a play-once animation reaches its end. The slot is then skipped until setAnimation
     * clears it.
     */
    private boolean[] held;

    public Actor(int size) {
        sprites = new Actor2[size];
        sequences = new short[size][];
        flags = new int[size];
        speeds = new int[size];
        ticks = new int[size];
        held = new boolean[size];
    }

    /**
     * Puts the sprite of a slot at x, y and starts animation id on it; an empty slot gets a plain
     * sprite.
     */
    public void addActor(Animation anim, int slot, int id, int x, int y, int flags, int startFrame, int speed) {
        if (sprites[slot] == null)
            sprites[slot] = new Actor2();
        sprites[slot].posX = x;
        sprites[slot].posY = y;
        setAnimation(slot, anim, id, flags, startFrame, speed);
    }

    /**
     * Starts animation id on the sprite of a slot, from startFrame, showing each frame for speed
     * updates. An empty slot stays empty.
     */
    public void setAnimation(int slot, Animation anim, int id, int flags, int startFrame, int speed) {
        Actor2 sprite = sprites[slot];
        if (sprite == null)
            return;
        sprite.animation = anim;
        sprite.sheet = anim.sheet;
        sequences[slot] = anim.sequences[id];
        this.flags[slot] = flags;
        speeds[slot] = speed;
        ticks[slot] = 0;
        held[slot] = false;
        show(slot, startFrame);
    }

    private void show(int slot, int frame) {
        Actor2 sprite = sprites[slot];
        sprite.frame = frame;
        // The entry at frame must be a frame number of the sheet, not -1.
        sprite.animIndex = sequences[slot][frame];
        sprite.hitbox = sprite.sheet.frames[sprite.animIndex];
    }

    public void removeSlot(int slot) {
        sprites[slot] = null;
        sequences[slot] = null;
    }

    /** Empties every slot. */
    public void stop() {
        for (int i = sprites.length - 1; i >= 0; --i)
            removeSlot(i);
    }

    public void release() {
        stop();
        sprites = null;
        sequences = null;
    }

    /** Steps the animation of every sprite. An onUpdate may release the layer, which ends the step. */
    public void update() {
        for (int i = 0; sprites != null && i < sprites.length; ++i) {
            Actor2 sprite = sprites[i];
            // Because of short-circuiting, ticks only counts for slots that pass the earlier
            // tests, so an empty or held slot keeps its count.
            if (sprite == null || sequences[i] == null || held[i] || ++ticks[i] < speeds[i])
                continue;
            ticks[i] = 0;
            short[] sequence = sequences[i];
            int next = sprite.frame + 1;
            if (next < sequence.length) {
                // A -1 frame is never shown; the slot empties the moment it is reached.
                if (sequence[next] < 0)
                    removeSlot(i);
                else
                    show(i, next);
            } else if ((flags[i] & (64 | 32 | 16)) == 0) {
                show(i, 0);
            } else {
                // Held is set before onUpdate so that an animation started from onUpdate clears it
                // again rather than being frozen.
                held[i] = true;
                if ((flags[i] & 16) != 0)
                    sprite.state = 1;
                // onUpdate may start another animation in this slot, or empty it.
                if ((flags[i] & 64) != 0)
                    sprite.onUpdate();
            }
        }
    }

    /** Draws every sprite in world coordinates. */
    public void paint(Graphics g) {
        // Must not run after release, which leaves sprites null.
        for (int i = 0; i < sprites.length; ++i) {
            Actor2 sprite = sprites[i];
            if (sprite != null && sequences[i] != null)
                sprite.sheet.draw(g, sprite.animIndex, sprite.posX, posY + sprite.posY, flags[i]);
        }
    }
}
