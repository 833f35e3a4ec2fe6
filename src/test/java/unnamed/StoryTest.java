/*
 * Drives the story scenes through the emulated phone: the intro, the level title card, the ending
 * with its credits, and the game over screen. Each test reaches a scene by setting the game state,
 * then advances frames or presses keys. All of them share the one App.intro scene, whose phase
 * tells which one is showing: 0 for the intro, 1 for the ending, 2 for the title card, 3 for game
 * over and 4 for the credits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * The screen the canvas is showing now, compared against the scenes and menus.
     */
    private static Screen current() {
        return GameCanvas.instance.currentScreen;
    }

    @Test
    public void theIntroPlaysItsScriptAndThenStartsANewGame() {
        App.game.setState(9);
        StoryScene intro = App.intro;
        assertEquals(0, intro.phase);
        assertTrue(Phone.until(80, () -> !intro.transitioning));
        assertTrue(Phone.until(1000, () -> intro.step == 1));
        assertEquals(6, intro.pageIndex);
        assertEquals(2, intro.actorSpeeds[5]);
        assertTrue(Phone.until(1000, () -> intro.step == 3));
        assertEquals(0, intro.actorSpeeds[0]);
        assertTrue(intro.actors[0].posX > intro.actors[2].posX - 40);
        // Once the script ends, the scene moves to phase 2, the title card, with the game in state
        // 2 and a new game's three lives.
        assertTrue(Phone.until(3000, () -> current() != intro || intro.phase != 0));
        assertEquals(2, intro.phase);
        assertEquals(2, App.game.state);
        assertEquals(3, App.game.playerState.lives);
    }

    @Test
    public void aKeyStartsTheGameFromTheIntroAndBackLeavesIt() {
        App.game.setState(9);
        // Pressed at once, before the 80 frames have passed, a key leaves the intro in phase 0.
        Phone.press(Phone.FIRE);
        assertEquals(0, App.intro.phase);
        Phone.frames(80);
        Phone.press(Phone.BACK);
        assertEquals(App.mainMenu, current());
        App.game.setState(9);
        Phone.frames(80);
        Phone.press(Phone.OK);
        assertEquals(2, App.intro.phase);
        assertEquals(2, App.game.state);
    }

    @Test
    public void theTitleCardNamesTheLevelAndAKeyStartsIt() {
        App.game.startLevel = 2;
        App.game.setState(3);
        StoryScene card = App.intro;
        assertEquals(2, card.phase);
        // startLevel 2 is shown counting from one, as Level 3.
        assertEquals("Level 3", card.wrappedLines[0]);
        assertEquals("", card.wrappedLines[1]);
        StringBuffer line = new StringBuffer(card.wrappedLines[2]);
        for (int i = 3; i < card.wrappedLines.length; i++)
            line.append(' ').append(card.wrappedLines[i]);
        assertEquals(MainMenu.splitLines("/niveles.txt", null, 0, null)[2], line.toString());
        for (int i = 2; i < card.wrappedLines.length; i++)
            assertTrue(card.font.width(card.wrappedLines[i]) <= 176);
        Phone.frames(80);
        Phone.press(Phone.OK);
        assertEquals(App.game, current());
        assertEquals(0, App.game.state);
        assertEquals(2, App.game.level);
        // Puts startLevel back so that later tests start a new game from level 0.
        App.game.startLevel = 0;
    }

    /** Plays the ending, after the last level, until the credits. */
    private static StoryScene ending() {
        Phone.play(4);
        App.game.setState(10);
        StoryScene ending = App.intro;
        assertEquals(1, ending.phase);
        Phone.frames(80);
        int x = ending.actors[5].posX;
        Phone.frames(10);
        // Actor 5 moves 30 pixels in 10 frames, which is 3 per frame.
        assertEquals(x + 30, ending.actors[5].posX);
        assertTrue(Phone.until(200, () -> ending.step == 7));
        assertTrue(Phone.until(100, () -> ending.step == 8));
        assertEquals(1, ending.actors[5].state);
        assertTrue(ending.stage.sprites[3] != null && ending.stage.sprites[5] == null);
        assertTrue(Phone.until(2000, () -> ending.phase == 4));
        return ending;
    }

    @Test
    public void theEndingRunsOutIntoTheCredits() {
        StoryScene ending = ending();
        assertEquals(10, ending.step);
        assertEquals(MainMenu.splitLines("/credits.txt", ending.font, 176, null).length, ending.wrappedLines.length);
    }

    @Test
    public void theCreditsScrollUpAndThenTheGameIsOver() {
        StoryScene credits = ending();
        Phone.frames(1);
        int y = credits.scrollY;
        Phone.frames(5);
        // Five frames move the credits up 10 pixels, which is 2 per frame.
        assertEquals(y - 10, credits.scrollY);
        // They end once the last line has scrolled past the top of the band.
        int end = -credits.wrappedLines.length * credits.font.lineHeight;
        assertTrue(Phone.until(500, () -> credits.phase == 3));
        // At 2 per frame the scroll stops at most one step past the end; for 20 lines of height 9
        // the end is -180, and scrollY lands between -183 and -180.
        assertTrue(credits.scrollY <= end);
        assertTrue(credits.scrollY > end - 4);
        // The game over screen gets the whole screen's graphics back from them.
        assertEquals(0, Phone.graphics.getTranslateY());
        assertEquals(220, Phone.graphics.getClipHeight());
    }

    @Test
    public void gameOverTakesAKeyOnceItsBarsPassHalfTheScreen() {
        GameView g = Phone.play(0);
        g.pendingScore = 777;
        g.playerState.lives = 1;
        // The last life and an all-zero timer are set up so that the level runs into the game over
        // screen.
        g.timerDigits = new byte[3];
        StoryScene over = App.intro;
        assertTrue(Phone.until(300, () -> current() == over));
        assertEquals(3, over.phase);
        // The pending 777 has become the score by the time game over shows.
        assertEquals(777, g.score);
        Phone.frames(50);
        Phone.press(Phone.OK);
        // A key pressed after 50 frames is ignored; 6 frames later, a key returns to the main
        // menu.
        assertEquals(over, current());
        Phone.frames(6);
        Phone.press(Phone.OK);
        assertEquals(App.mainMenu, current());
        // The score of 777 becomes the top record.
        assertEquals(777, MainMenu.records[0]);
    }
}
