/*
 * Checks how the canvas meets the platform: key state bits, resources released on leaving a
 * screen, pausing when another displayable takes the display, and sound through App's players.
 * Each test starts a level with Phone.play on the shared emulator. Focus changes go through
 * Display.setCurrent, and the effect is awaited rather than stepped by frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class PlatformTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void aKeySetsItsBitsWhileHeldAndReachesTheScreen() {
        GameView g = Phone.play(0);
        GameCanvas canvas = GameCanvas.instance;
        Phone.down(Phone.RIGHT);
        // RIGHT sets bit 3 of keyState and key 6, code 54, sets bit 11; each release clears only
        // its own bit, and BACK still opens the pause menu.
        assertEquals(1 << 3, canvas.keyState);
        Phone.down(54);
        assertTrue(canvas.isKeyDown(3) && canvas.isKeyDown(11));
        Phone.up(Phone.RIGHT);
        assertEquals(1 << 11, canvas.keyState);
        Phone.up(54);
        assertEquals(0, canvas.keyState);
        Phone.press(Phone.BACK);
        assertEquals(7, g.state);
    }

    @Test
    public void leavingAScreenReleasesWhatItLoaded() {
        GameView g = Phone.play(0);
        assertTrue(g.map != null && g.actorLayer.sprites[0] == g.playerState);
        // Leaving from the pause menu's last item nulls the map, the actor layer, the digit font,
        // the player's sheet and the enemy sprites.
        Phone.press(Phone.BACK);
        g.menuOpenTime -= 1000;
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        assertEquals(App.mainMenu, GameCanvas.instance.currentScreen);
        assertEquals(null, g.map);
        assertEquals(null, g.actorLayer);
        assertEquals(null, g.digitFont);
        assertEquals(null, g.playerState.sheet);
        assertEquals(null, g.enemySprites[0]);

        // State 9 loads the intro's stage, and BACK from the intro drops its stage, background and
        // sheets.
        App.game.setState(9);
        assertTrue(App.intro.stage != null);
        Phone.frames(80);
        Phone.press(Phone.BACK);
        assertEquals(null, App.intro.stage);
        assertEquals(null, App.intro.background);
        assertEquals(null, App.intro.sheets);
    }

    @Test
    public void losingFocusOpensThePauseMenuOnlyInPlay() throws Exception {
        GameView g = Phone.play(0);
        Display display = Display.getDisplay(DisplayHolder.midlet);
        // Showing another displayable pauses the canvas and switches the game to state 7.
        display.setCurrent(new Form(""));
        assertTrue(Phone.await(() -> g.state == 7));
        assertTrue(GameCanvas.instance.paused);
        // Coming back opens the menu again, so a key within the second moves nothing.
        g.menuOpenTime -= 1000;
        display.setCurrent(GameCanvas.instance);
        assertTrue(Phone.await(() -> !GameCanvas.instance.paused));
        assertEquals(7, g.state);
        // Down is ignored within the second after the menu reopened, so menuIndex stays 0.
        Phone.press(Phone.DOWN);
        assertEquals(0, g.menuIndex);

        // The tally at the level's end stops while the game is unseen, and goes on after.
        g.menuOpenTime -= 1000;
        // OK on item 0 resumes; with her posX at startX, state 5 ends the level and the tally,
        // state 6, begins within 100 frames.
        Phone.press(Phone.OK);
        g.playerState.posX = g.startX;
        g.setState(5);
        assertTrue(Phone.until(100, () -> g.state == 6));
        // While hidden the game stays in state 6, and once shown again the tally runs the timer
        // down to zero.
        display.setCurrent(new Form(""));
        assertTrue(Phone.await(() -> GameCanvas.instance.paused));
        display.setCurrent(GameCanvas.instance);
        assertTrue(Phone.await(() -> !GameCanvas.instance.paused));
        assertEquals(6, g.state);
        assertTrue(Phone.until(100, () -> g.timerDigits[0] + g.timerDigits[1] + g.timerDigits[2] == 0));
    }

    @Test
    public void soundGoesThroughThePhonesPlayersInPlay() {
        App.bSound = App.SOUND_FX;
        GameView g = Phone.play(0);
        // With effects on, a level loads FX_PUNETAZO and FX_QUEJIDO, and takeDamage plays
        // FX_QUEJIDO.
        assertTrue(App.efectos[App.FX_PUNETAZO] != null && App.efectos[App.FX_QUEJIDO] != null);
        g.playerState.takeDamage(1792, 0, 0, (byte) 0);
        assertEquals(App.FX_QUEJIDO, App.prevFxId);
        Phone.press(Phone.BACK);
        // Item 1 steps the sound: effects to off frees efectos, and off to music creates the music
        // player.
        g.menuIndex = 1;
        g.menuOpenTime -= 1000;
        Phone.press(Phone.OK);
        assertEquals(App.SOUND_OFF, App.bSound);
        assertEquals(null, App.efectos);
        Phone.press(Phone.OK);
        assertEquals(App.SOUND_MUSICA, App.bSound);
        assertTrue(App.music != null);
        // After a volume change, two calls with MUSIC_INGAME leave no music player.
        App.changeVolume();
        App.changeSoundOption(App.MUSIC_INGAME);
        App.changeSoundOption(App.MUSIC_INGAME);
        assertEquals(null, App.music);
    }
}
