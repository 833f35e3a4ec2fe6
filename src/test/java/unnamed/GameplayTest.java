/*
 * Plays the game through Phone, which boots the emulator once for the class and runs frames only
 * when a test asks. Each test therefore restarts a level with Phone.play on the one shared
 * GameView, then holds keys, steps frames and reads fields and screen pixels. The boss tests chain
 * three helpers: walkToTheBoss holds the level's direction until the boss phase, fight closes in
 * and strikes until that boss is gone, and endTheLevel waits out the tally and leaves for the
 * intro. monster and hit always reuse enemy slot 0, so each call respawns the same Enemy.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class GameplayTest {
    @BeforeClass
    public static void start() throws Exception {
        // The canvas loop is stopped here, so frames run only through Phone.frames and every frame
        // count below is exact.
        Phone.start();
    }

    @Test
    public void theGirlWalksCrouchesJumpsAndAttacks() {
        GameView g = Phone.play(0);
        Player2 girl = g.playerState;
        Phone.down(Phone.RIGHT);
        Phone.frames(30);
        Phone.up(Phone.RIGHT);
        // Thirty frames of holding right leave her at posX 120.
        assertEquals(120, girl.posX);
        assertEquals(-20, g.cameraOffset);
        // The camera sits at posX - centerX - cameraOffset, so with the offset at -20 it is 20 px
        // further on than posX - centerX.
        assertEquals(girl.posX - g.centerX + 20, g.cameraX);
        // The backdrop scrolls at two thirds of the camera, with integer division: a cameraX of
        // 100 gives 66, and the map must hold that same value.
        assertEquals(g.cameraX * 2 / 3, g.scrollX);
        assertEquals(g.scrollX, g.map.scrollX);

        // Holding down puts her in state 8 within two frames, and one frame after the release she
        // is back in state 2.
        Phone.down(Phone.DOWN);
        Phone.frames(2);
        assertEquals(8, girl.state);
        Phone.up(Phone.DOWN);
        Phone.frames(1);
        assertEquals(2, girl.state);

        Phone.tap(Phone.UP);
        // The jump reaches phase 1 within five frames, and two frames later a negative posY shows
        // she is off the ground.
        assertTrue(Phone.until(5, () -> girl.jumpPhase == 1));
        Phone.frames(2);
        assertTrue(girl.posY < 0);
        // Fire in the air gives state 20, not the state 3 it gives on the ground, and the landing
        // returns jumpPhase to 0 with posY 0.
        Phone.tap(Phone.FIRE);
        assertEquals(20, girl.state);
        assertTrue(Phone.until(20, () -> girl.jumpPhase == 0));
        assertEquals(0, girl.posY);

        Phone.frames(4);
        // On the ground fire gives state 3 and kick gives state 7, and each returns to state 2
        // within a few frames.
        Phone.tap(Phone.FIRE);
        assertEquals(3, girl.state);
        assertTrue(Phone.until(5, () -> girl.state == 2));
        Phone.tap(Phone.KICK);
        assertEquals(7, girl.state);
        assertTrue(Phone.until(8, () -> girl.state == 2));
    }

    @Test
    public void heroesComeFromBothSidesAndThrowTheirKnivesAtHer() {
        GameView g = Phone.play(0);
        Phone.down(Phone.RIGHT);
        Phone.frames(50);
        Phone.up(Phone.RIGHT);
        // Phone.play left both seeds at -1; setting these three fields brings the two heroes in on
        // the very next frame, one 176 px on each side of her.
        g.seedB = 2;
        g.tick = 0;
        g.phaseTimer = 1;
        Phone.frames(1);
        assertEquals(g.playerState.posX - 176, g.heroes[0].posX);
        assertEquals(g.playerState.posX + 176, g.heroes[1].posX);
        Enemy hero = g.heroes[1];
        // tokens[1] goes with heroes[1], and it is already carried, in state 1, when the hero
        // arrives.
        Token knife = g.tokens[1];
        assertEquals(1, knife.state);

        assertTrue(Phone.until(300, () -> knife.state == 2));
        assertTrue(hero.action == 5 || hero.action == 6);
        // Token.fire copies the height into posY, so the hero's action decides the throw: action 5
        // throws low at -44 and action 6 throws high at -60.
        assertEquals(hero.action == 5 ? -44 : -60, knife.posY);
        int damage = g.playerState.damageTaken;
        // Token.move frees the knife when it hits her or passes a screen edge, and a hit adds 1792
        // to damageTaken; the check is "at least" because other damage may land in the same span.
        assertTrue(Phone.until(100, () -> knife.state == 0));
        assertTrue(g.playerState.damageTaken >= damage + 1792);
        // Once freed, the knife returns to its hero and takes the hero's posX when it is carried
        // again.
        assertTrue(Phone.until(300, () -> knife.state == 1));
        assertEquals(hero.posX, knife.posX);
    }

    /** Brings monster type of the level from the right, walking at her. */
    private static Enemy monster(GameView g, int type, int distance) {
        Enemy monster = g.enemies[0];
        // The kind passed is one more than the level's table entry for the type; a negative
        // distance brings the monster in from her left instead.
        monster.spawn((byte) type, g.playerState.posX + distance, 1, g.actorLayer, 4, (byte) (1 + g.levelEnemyTypes[g.level][type]));
        return monster;
    }

    @Test
    public void grabbersHoldHerUntilShakenOff() {
        GameView g = Phone.play(0);
        Player2 girl = g.playerState;
        Enemy grabber = monster(g, 0, 60);
        // Within 20 frames the grabber reaches action 13 and holds her, and four frames later she
        // is in state 17 with 4 × 25 = 100 damage.
        assertTrue(Phone.until(20, () -> grabber.action == 13));
        assertTrue(girl.held);
        Phone.frames(4);
        assertEquals(17, girl.state);
        assertEquals(4 * 25, girl.damageTaken);
        // Each press of fire, 5 or kick takes one from the count that frees her below 0.
        int[] keys = { Phone.FIRE, 53, Phone.KICK };
        // The loop runs until held clears, and each press must lower struggles by exactly one; the
        // keys cycle through fire, 5 and kick, so all three are shown to count.
        for (int i = 0; girl.held; i++) {
            int count = girl.struggles;
            Phone.press(keys[i % 3]);
            assertEquals(count - 1, girl.struggles);
        }
        // Once shaken off, the grabber goes to action 8 and then back to 0.
        assertEquals(8, grabber.action);
        assertTrue(Phone.until(20, () -> grabber.action == 0));
    }

    @Test
    public void droppersComeDownAndWalkAtHer() {
        GameView g = Phone.play(2);
        Enemy dropper = monster(g, 2, 60);
        // A dropper spawns above the ground, where posY is negative.
        assertTrue(dropper.posY < 0);
        assertTrue(dropper.posX == g.map.spawnX || dropper.action == 15);
        assertTrue(Phone.until(3000, () -> dropper.posY == 0));
        assertEquals(1, dropper.action);
        // Once down, it takes action 1 and walks toward her: speed -5 from her right, 5 from her
        // left.
        assertEquals(dropper.posX > g.playerState.posX ? -5 : 5, dropper.speed);

        // One drifting up, whose countdown to its next choice was set to zero, still comes down.
        Enemy drifter = g.enemies[1];
        drifter.spawn((byte) 2, g.playerState.posX + 60, 1, g.actorLayer, 5, dropper.kind);
        // Action 15 with a negative verticalVelocity is the drift up; wobble 0 is the countdown
        // the comment above names, set right at its end.
        drifter.action = 15;
        drifter.verticalVelocity = -2;
        drifter.wobble = 0;
        assertTrue(Phone.until(3000, () -> drifter.posY == 0));
    }

    @Test
    public void swingersSwingAndTurnAtTheScreensEdge() {
        GameView g = Phone.play(3);
        Enemy swinger = g.enemies[0];
        // Spawned 20 px inside the left edge of the view and moving left at speed -3, the swinger
        // must turn within 20 frames to a positive speed with facing 0, and its posY changes as it
        // swings.
        swinger.spawn((byte) 2, g.cameraX + 20, 1, g.actorLayer, 4, (byte) 4);
        int y = swinger.posY;
        assertEquals(-3, swinger.speed);
        assertTrue(Phone.until(20, () -> swinger.speed > 0));
        assertEquals(0, swinger.facing);
        assertTrue(swinger.posY != y);
    }

    private static int score(GameView g) {
        int score = 0;
        // scoreDigits holds seven decimal digits, ones first; read from the top down, { 4, 3, 2,
        // 1, 0, 0, 0 } gives 1234.
        for (int i = 6; i >= 0; --i)
            score = score * 10 + g.scoreDigits[i];
        return score;
    }

    /** The points of a hit on a monster, and that the hit shows the spark and frees its slot. */
    private static int hit(GameView g, Runnable attack, int distance) {
        Enemy monster = monster(g, 0, 60);
        int before = score(g);
        // The attack runs only once the monster has walked within distance, which varies with the
        // reach of each attack.
        assertTrue(Phone.until(20, () -> monster.posX - g.playerState.posX <= distance));
        attack.run();
        assertTrue(Phone.until(20, () -> monster.action == 8));
        Phone.frames(1);
        // The frame after the hit shows animation 13 in effect slot 0; the monster must then free
        // actor-layer slot 4, count one defeat and leave the effect slot empty.
        assertEquals(13, g.effects.sprites[0].animIndex);
        assertTrue(Phone.until(20, () -> monster.action == 0 && g.actorLayer.sprites[4] == null));
        assertEquals(1, monster.defeated);
        assertEquals(null, g.effects.sprites[0]);
        return score(g) - before;
    }

    @Test
    public void aHitScores25Or30AndFiveMoreInTheAir() {
        GameView g = Phone.play(0);
        // Fire from 30 px scores 25, kick from 34 px scores 30, and fire in a jump from 60 px
        // scores 30, five more than the same strike on the ground.
        assertEquals(25, hit(g, () -> Phone.tap(Phone.FIRE), 30));
        assertEquals(30, hit(g, () -> Phone.tap(Phone.KICK), 34));
        assertEquals(30, hit(g, () -> {
            Phone.tap(Phone.UP);
            Phone.until(5, () -> g.playerState.jumpPhase == 1);
            Phone.tap(Phone.FIRE);
        }, 60));
    }

    @Test
    public void theHudCountsTheScoreAndTheTimerAndDrawsTheBars() {
        GameView g = Phone.play(0);
        // timerDigits is ones first as well: 444 drops to 443 after eight frames.
        assertArrayEquals(new byte[] { 4, 4, 4 }, g.timerDigits);
        Phone.frames(8);
        assertArrayEquals(new byte[] { 3, 4, 4 }, g.timerDigits);
        // pendingScore moves into scoreDigits within one frame, and the drawn score lights the
        // pixel at (70, 200) white.
        g.pendingScore = 1234;
        Phone.frames(1);
        assertArrayEquals(new byte[] { 4, 3, 2, 1, 0, 0, 0 }, g.scoreDigits);
        assertEquals(0xFFFFFF, Phone.pixel(74 - 4, 200));

        int bar = g.centerX - 70;
        assertEquals(0xF0D000, Phone.pixel(bar + 3, g.barY + 3));
        // With the timer at zero, eight frames add 1792 damage, which blacks out the bar at bar +
        // 3 while bar + 8 stays lit.
        g.timerDigits = new byte[3];
        Phone.frames(8);
        assertEquals(1792, g.playerState.damageTaken);
        assertEquals(0, Phone.pixel(bar + 3, g.barY + 3));
        assertEquals(0xF0D000, Phone.pixel(bar + 8, g.barY + 3));
        assertEquals(0xF0D000, Phone.pixel(g.centerX + 2 + 2 * 8, g.midY - 11));
    }

    /** Walks her to the boss, with no other enemies coming. */
    private static void walkToTheBoss(GameView g) {
        // Even levels run right and odd ones run left.
        int key = (g.level & 1) == 0 ? Phone.RIGHT : Phone.LEFT;
        Phone.down(key);
        assertTrue(Phone.until(3000, () -> {
            // Both seeds are set back to -1 on every frame, as Phone.play sets them, so no other
            // enemy comes in before phase 2 brings the boss.
            g.seedA = g.seedB = -1;
            return g.phase == 2;
        }));
        Phone.up(key);
        assertTrue(g.knife.approaching);
    }

    /**
     * She fights the boss, her energy kept full, until it is beaten and another takes its place or
     * the level ends; she strikes only once ready holds, which is asked each frame. Every other 512
     * frames she steps in closer, as a boss at a wall may rest just out of her reach.
     */
    private static void fight(GameView g, BooleanSupplier ready) {
        Player2 girl = g.playerState;
        Knife boss = g.knife;
        int held = 0;
        // The loop stops after 3000 frames, when state leaves 0, or when g.knife becomes a
        // different boss.
        for (int i = 0; i < 3000 && g.state == 0 && g.knife == boss; i++) {
            int d = g.knife.posX - girl.posX;
            // Bit 512 of i flips every 512 frames, so reach is 40 for frames 0 to 511, 30 for 512
            // to 1023, and so on.
            int reach = (i & 512) == 0 ? 40 : 30;
            // Within reach, fire goes down only on even frames and only when ready holds, with no
            // key on odd frames, so each strike is a fresh press; out of reach, she walks toward
            // the boss.
            int key = Math.abs(d) < reach ? (i & 1) == 0 && ready.getAsBoolean() ? Phone.FIRE : 0 : d > 0 ? Phone.RIGHT : Phone.LEFT;
            // Key events are sent only on a change, and the old key goes up before the new one
            // goes down.
            if (key != held) {
                if (held != 0)
                    Phone.up(held);
                if (key != 0)
                    Phone.down(key);
                held = key;
            }
            // Zeroing damageTaken every frame keeps her energy full through the fight.
            girl.damageTaken = 0;
            Phone.frames(1);
        }
        if (held != 0)
            Phone.up(held);
    }

    /** Waits for the end of the level and the tally of the timer, and takes a key to go on. */
    private static void endTheLevel(GameView g) {
        // The digits are read ones first, so { 0, 3, 1 } gives 130; at twelve points a unit, that
        // adds 1560.
        int timer = g.timerDigits[0] + g.timerDigits[1] * 10 + g.timerDigits[2] * 100;
        int score = score(g);
        // State 6 is the tally, which counts the timer down to zero.
        assertTrue(Phone.until(500, () -> g.state == 6));
        assertTrue(Phone.until(500, () -> g.timerDigits[0] + g.timerDigits[1] + g.timerDigits[2] == 0));
        Phone.frames(1);
        // Ten points a unit of time left, and two more for each step of the tally.
        assertEquals(score + timer * 12, score(g));
        Phone.press(Phone.OK);
        Phone.frames(1);
    }

    @Test
    public void pastTheThresholdTheBossComesAndBeatingItEndsTheLevel() {
        GameView g = Phone.play(0);
        walkToTheBoss(g);
        assertEquals(0, g.knife.variant);
        // A turn asked for as it sets off walks it the new way.
        g.knife.facing = 0;
        g.knife.flip = true;
        // With flip set, approach turns facing from 0 to 1, and facing 1 goes with the negative
        // speed -5.
        g.knife.approach();
        assertEquals(1, g.knife.facing);
        assertEquals(-5, g.knife.speed);
        fight(g, () -> true);
        // Beating the boss gives state 5 and a velocity of 4 for her; after the tally the intro
        // opens in phase 2 with level 1 next.
        assertEquals(5, g.state);
        assertEquals(4, g.playerState.velocity);
        endTheLevel(g);
        assertEquals(App.intro, GameCanvas.instance.currentScreen);
        assertEquals(2, App.intro.phase);
        assertEquals(1, g.level);
    }

    @Test
    public void theLastLevelRunsFiveBossesAndThenTheEnding() {
        GameView g = Phone.play(4);
        boolean[] seen = new boolean[5];
        for (int stage = 0; stage < 5; stage++) {
            walkToTheBoss(g);
            Knife boss = g.knife;
            // The boss at each stage has variant equal to the stage, and only stages 1 and 3 are
            // armed with no minions.
            assertEquals(stage, boss.variant);
            assertEquals(stage == 1 || stage == 3, boss.armed && !boss.hasMinions);
            if (stage == 0) {
                Phone.frames(20);
                // Twenty frames after the first boss arrives, its energy reads 8960.
                assertEquals(8960, boss.energy);
            }
            int shown = stage;
            // ready lets her strike bosses 0 and 4 at once, and the others only after their own
            // flag is seen: minions stepping for 2, its weapon in effect slot 3 for 1, a nonzero
            // arcBase for 3, and state 10 for 4. seen[0] is never set, which is why the final
            // check starts with false.
            fight(g, () -> {
                seen[2] |= boss.hasMinions && boss.minionStep[0] > 0;
                seen[1] |= boss.armed && g.effects.sprites[3] == boss.weaponSprite;
                seen[3] |= boss.arcBase != 0;
                seen[4] |= boss.state == 10;
                // The last boss blocks about half her strikes, and is kept from falling until it has.
                if (shown == 4 && !seen[4])
                    boss.energy = 0;
                return shown == 0 || shown == 4 || seen[shown];
            });
        }
        assertArrayEquals(new boolean[] { false, true, true, true, true }, seen);
        endTheLevel(g);
        assertEquals(App.intro, GameCanvas.instance.currentScreen);
        // After the last level the intro opens in phase 1 rather than 2.
        assertEquals(1, App.intro.phase);
    }

    @Test
    public void theBoomerangHitsHerOnceAFrame() {
        GameView g = Phone.play(3);
        walkToTheBoss(g);
        Knife boss = g.knife;
        Player2 girl = g.playerState;
        assertTrue(Phone.until(3000, () -> {
            // Damage is kept at 0 while waiting, so the check below counts only the one frame that
            // follows.
            girl.damageTaken = 0;
            return boss.arcBase != 0;
        }));
        // She stands where it is as it leaves the boss's hand, and where it flies next.
        girl.posX = boss.posX + (boss.facing == 0 ? 10 : -10);
        // Placed 10 px ahead of the boss in its facing and set to state 2, she overlaps both the
        // hand and the next spot of the boomerang.
        girl.setState(2);
        girl.damageTaken = 0;
        Phone.frames(1);
        // The damage is exactly 1792, a single hit, even though both places meet her in that
        // frame.
        assertEquals(1792, girl.damageTaken);
    }

    @Test
    public void atFullDamageSheDiesAndWithNoLivesLeftTheGameIsOver() {
        GameView g = Phone.play(1);
        // A grab ends the first life, while the third monster slot has never been filled.
        Enemy grabber = monster(g, 0, -60);
        assertTrue(Phone.until(40, () -> grabber.action == 13));
        // This leaves her 25 short of 17920, so the grab still under way reaches it, and state 1
        // follows within two frames.
        g.playerState.damageTaken = 17920 - 25;
        Phone.frames(2);
        assertEquals(1, g.state);
        // Each pass zeroes the timer and expects state 1, then the intro with one life fewer:
        // phase 2 while lives remain and 3 at none, with the level still 1.
        for (int lives = 2; lives >= 0; --lives) {
            g.timerDigits = new byte[3];
            assertTrue(Phone.until(100, () -> g.state == 1));
            assertTrue(Phone.until(200, () -> GameCanvas.instance.currentScreen == App.intro));
            assertEquals(lives, g.playerState.lives);
            assertEquals(lives > 0 ? 2 : 3, App.intro.phase);
            assertEquals(1, g.level);
            // Eighty frames and OK leave the intro, as Phone.play does.
            Phone.frames(80);
            Phone.press(Phone.OK);
        }
    }

    @Test
    public void theRightSoftKeyOpensThePauseMenu() {
        GameView g = Phone.play(0);
        Phone.press(Phone.BACK);
        assertEquals(7, g.state);
        int lives = g.playerState.lives;
        // Keys 5, 4, 8 and 3 pressed in this order add one life and leave the cursor on the first
        // item.
        for (int key : new int[] { 53, 53, 53, 52, 52, 52, 56, 56, 56, 51, 51 })
            Phone.press(key);
        assertEquals(lives + 1, g.playerState.lives);
        assertEquals(0, g.menuIndex);

        // The menu ignores keys for a second after it opens, so menuOpenTime is pulled back 1000
        // first.
        g.menuOpenTime -= 1000;
        int sound = App.bSound;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // Item 1 steps the sound through three settings and rebuilds its label from texts[4] and
        // texts[6 + bSound].
        assertEquals((sound + 1) % 3, App.bSound);
        assertEquals(g.texts[4] + g.texts[6 + App.bSound], g.menuItems[1]);
        Phone.press(Phone.UP);
        // Item 0 resumes play, and the new sound setting is kept.
        Phone.press(Phone.OK);
        assertEquals(0, g.state);
        assertEquals((sound + 1) % 3, App.bSound);

        Phone.press(Phone.BACK);
        g.menuOpenTime -= 1000;
        // Up from the first item reaches the item that leaves for the main menu, and fire chooses
        // it as OK does.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(App.mainMenu, GameCanvas.instance.currentScreen);
    }
}
