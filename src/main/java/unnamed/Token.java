package unnamed;

import app.App;

/**
 * A knife that a hero carries and throws. state is 1 while carried, 2 in flight, and 0 while free
 * for its carrier to take back. It stands in the effects layer, in its carrier's slot.
 */
public final class Token extends Actor2 {
    public int speed;
    public byte slot;

    public Token() {
        boundsRect = new short[4];
        hitRect = new short[4];
    }

    /** Puts the knife in the hand of the carrier in slot, at x, y, facing dir. */
    public void spawn(SpriteSheet sheet, Animation anim, int slot, int x, int y, int speed, int dir) {
        this.sheet = sheet;
        this.animation = anim;
        this.slot = (byte) slot;
        this.posX = x;
        this.posY = y;
        this.speed = speed;
        this.facing = (byte) dir;
        this.state = 1;
    }

    /** Plays animation id of the knife, in the layer slot of its carrier. */
    public void setAction(byte id) {
        // The knife takes its carrier's slot in the effects layer before the animation is set in
        // that slot.
        App.game.effects.sprites[slot] = this;
        App.game.effects.setAnimation(slot, animation, id, facing, 0, 2);
    }

    /** Throws the knife towards dir at height (-44 low, -60 high). */
    public void fire(int dir, int height) {
        facing = (byte) dir;
        // Direction 0 gives a positive speed, so posX grows; any other direction gives the
        // negative speed.
        speed = dir != 0 ? -App.vCuchillo : App.vCuchillo;
        posY = height;
        state = 2;
    }

    /**
     * Moves the knife in flight. It hurts the girl it meets, and it ends free when it hits her or
     * leaves the screen.
     */
    public void move() {
        // A carried or free knife is not moved here.
        if (state != 2)
            return;
        posX += speed;
        Player2 girl = App.game.playerState;
        boolean hit = collidesWith(girl);
        if (hit)
            girl.takeDamage(1792, hitX, hitY, facing);
        // A hit also frees the knife, so one throw hurts her at most once. Passing either edge of
        // the camera's span of wScreen frees it too.
        if (hit || posX < App.game.cameraX || posX > App.game.cameraX + App.wScreen) {
            state = 0;
            App.game.effects.removeSlot(slot);
        }
    }
}
