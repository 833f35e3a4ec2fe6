package unnamed;

/**
 * A sprite with a position, a facing direction and per-frame collision boxes.
 */
public class Actor2 {
    public byte state;

    public byte kind;
    public byte dead;
    public byte active;
    public byte facing;
    public byte visible;

    public int posX;
    public int posY;

    /**
     * The x component of the last collision point.
     */
    public int hitX;
    /**
     * The y component of the last collision point.
     */
    public int hitY;

    public SpriteSheet sheet;
    public Animation animation;
    public int frame;
    public short animIndex;

    public Hitbox hitbox;

    public byte animSpeed;
    public byte jumping;

    public int lifetime;

    public byte health;

    public short[] boundsRect;
    public short[] hitRect;

    /**
     * Releases the sprite data, the collision rects and the hitbox
     */
    public void release() {
        this.sheet = null;
        this.animation = null;
        this.boundsRect = null;
        this.hitRect = null;
        this.hitbox = null;
    }

    public void onUpdate() {
    }

    /**
     * This actor hits another one when one of this actor's attack boxes overlaps one of the other
     * actor's body boxes in the current frames. The hitRect and boundsRect fields must have been
     * allocated beforehand.
     */
    public final boolean collidesWith(Actor2 actor) {
        // Slot 0 of the boxes holds body boxes and slot 1 holds attack boxes. Both are stored as
        // groups of 4 shorts per box.
        final short[][] myBoxes = this.sheet.frames[this.animIndex].boxes;
        final short[][] otherBoxes = actor.sheet.frames[actor.animIndex].boxes;

        if (myBoxes != null && otherBoxes != null) {
            // our attack boxes
            final short[] attackBoxes = myBoxes[1];
            if (attackBoxes == null) {
                return false;
            }
            // the opponent's body boxes
            final short[] bodyBoxes = otherBoxes[0];
            if (bodyBoxes == null) {
                return false;
            }
            //Iterate all our collisions
            for (int i = attackBoxes.length - 4; i >= 0; i -= 4) {
                // Set a collision rect
                SpriteSheet.boxToRect(attackBoxes, i, this.posX, this.posY, this.facing, this.hitRect);
                // boundsRect is reused as scratch space for the opponent's rect, so it is
                // overwritten here.
                for (int j = bodyBoxes.length - 4; j >= 0; j -= 4) {
                    // Get an opponent collision rect
                    SpriteSheet.boxToRect(bodyBoxes, j, actor.posX, actor.posY, actor.facing, this.boundsRect);
                    // If one of our collision rect intersects one collision rect of the opponent
                    if (this.hitRect[2] >= boundsRect[0] && this.hitRect[0] <= boundsRect[2] && this.hitRect[1] <= boundsRect[3] && this.hitRect[3] >= boundsRect[1]) {


                        // Remember the leading edge and the bottom of our rect as the hit point
                        if (facing == 0) {

                            this.hitX = this.hitRect[2];
                        } else {

                            this.hitX = this.hitRect[0];
                        }
                        this.hitY = this.hitRect[3];
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
