/*
 * Checks the sprite layers both inside a running level and on a bare one-slot Actor. Walking
 * animates, moves and draws the girl. An attack box meeting a body box counts as a hit, with hitX
 * mirrored by facing. The flags passed to setAnimation decide what happens when an animation ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayerTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void spritesPlacedByTheGameAnimateMoveAndDraw() {
        GameView g = Phone.play(0);
        Player2 girl = g.playerState;
        Phone.down(Phone.RIGHT);
        Phone.frames(1);
        int x = girl.posX;
        // One frame of holding right sets animIndex 1, the next sets 2, and posX moves 4 further.
        assertEquals(1, girl.animIndex);
        Phone.frames(1);
        assertEquals(2, girl.animIndex);
        assertEquals(x + 4, girl.posX);
        Phone.up(Phone.RIGHT);
        Phone.frames(1);
        // At her x and 32 px above the layer's base the pixel is her colour; 20 px to the right it
        // is black.
        assertEquals(0xFF60A0, Phone.pixel(girl.posX - g.cameraX, g.actorLayer.posY - 32));
        assertEquals(0, Phone.pixel(girl.posX - g.cameraX + 20, g.actorLayer.posY - 32));
    }

    @Test
    public void anAttackBoxMeetingABodyBoxIsAHit() {
        GameView g = Phone.play(0);
        Player2 girl = g.playerState;
        Enemy monster = g.enemies[0];
        monster.spawn((byte) 0, 20, 1, g.actorLayer, 4, (byte) 1);
        // Animation 3, the punch, has the attack box: it meets the monster at 20 but not at 40,
        // facing 1 mirrors it so -20 is hit with hitX -22, and animation 2 has no such box.
        g.actorLayer.setAnimation(0, girl.animation, 3, 64, 0, 2);
        assertTrue(girl.collidesWith(monster));
        assertEquals(22, girl.hitX);
        monster.posX = 40;
        assertFalse(girl.collidesWith(monster));
        girl.facing = 1;
        monster.posX = -20;
        assertTrue(girl.collidesWith(monster));
        assertEquals(-22, girl.hitX);
        g.actorLayer.setAnimation(0, girl.animation, 2, 64, 0, 2);
        assertFalse(girl.collidesWith(monster));
    }

    private static void update(Actor layer, int n) {
        for (int i = 0; i < n; i++)
            layer.update();
    }

    @Test
    public void theFlagsChooseHowAnAnimationEnds() {
        Animation chica = Phone.play(0).playerState.animation;
        int[] calls = new int[1];
        // Counting onUpdate calls tells the end-of-animation flags apart.
        Actor2 sprite = new Actor2() {
            public void onUpdate() {
                calls[0]++;
            }
        };
        Actor layer = new Actor(1);
        layer.sprites[0] = sprite;
        // The punch plays frames 3, 3 and 0.
        layer.setAnimation(0, chica, 3, 64, 0, 1);
        update(layer, 3);
        assertEquals(1, calls[0]);
        update(layer, 3);
        assertEquals(1, calls[0]);
        assertEquals(0, sprite.animIndex);

        // Flag 0 stays on animation 3; flag 32 returns to 0 and sets state 0; flag 16 sets state 1
        // without calling onUpdate.
        layer.setAnimation(0, chica, 3, 0, 0, 1);
        update(layer, 3);
        assertEquals(3, sprite.animIndex);
        layer.setAnimation(0, chica, 3, 32, 0, 2);
        update(layer, 5);
        assertEquals(0, sprite.animIndex);
        assertEquals(0, sprite.state);
        update(layer, 2);
        assertEquals(0, sprite.animIndex);
        layer.setAnimation(0, chica, 3, 16, 0, 1);
        update(layer, 3);
        assertEquals(1, sprite.state);
        assertEquals(1, calls[0]);

        // The spark ends with -1, which empties its slot.
        layer.addActor(chica, 0, 15, 5, 6, 0, 0, 1);
        assertEquals(5, sprite.posX);
        update(layer, 1);
        assertEquals(sprite, layer.sprites[0]);
        update(layer, 1);
        assertEquals(null, layer.sprites[0]);
    }
}
