package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
    }

    /** Returns to the menu, as the game does, and moves to an option. */
    private static void choose(int option) {
        GameCanvas.instance.setScreen(App.mainMenu);
        for (int i = 0; i < option; i++)
            Phone.press(Phone.DOWN);
    }

    @Test
    public void newGameStartsTheIntro() {
        choose(0);
        Phone.press(Phone.OK);
        assertEquals(App.intro, GameCanvas.instance.currentScreen);
        assertEquals(0, App.intro.phase);
        assertEquals(0, App.game.level);
    }

    @Test
    public void soundStepsOffMusicAndEffectsAndVolumeStepsItsLevel() {
        choose(1);
        App.bSound = App.SOUND_OFF;
        Phone.press(Phone.OK);
        assertEquals(App.SOUND_MUSICA, App.bSound);
        Object music = App.music;
        assertTrue(music != null);
        Phone.press(Phone.OK);
        assertEquals(App.SOUND_FX, App.bSound);
        assertEquals(music, App.music);
        Phone.press(Phone.DOWN);
        int volume = App.vol;
        Phone.press(Phone.OK);
        assertEquals((volume + 1) % 3, App.vol);
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        assertEquals(App.SOUND_OFF, App.bSound);
        assertEquals(null, App.music);
    }

    @Test
    public void aRecordIsKeptInOrderInTheRecordStoreAndALowScoreIsTurnedAway() {
        App.game.score = 300;
        App.mainMenu.enterRecord();
        App.game.score = 500;
        App.mainMenu.enterRecord();
        MainMenu.records = new int[5];
        MainMenu.init();
        assertArrayEquals(new int[] { 500, 300, 0, 0, 0 }, MainMenu.records);

        MainMenu.records = new int[] { 900, 800, 700, 600, 500 };
        assertFalse(MainMenu.isRecord(500));
        assertTrue(MainMenu.isRecord(501));
        App.game.score = 750;
        App.mainMenu.enterRecord();
        assertArrayEquals(new int[] { 900, 800, 750, 700, 600 }, MainMenu.records);
    }

    @Test
    public void theRecordsOptionShowsTheTableUntilAKey() {
        choose(3);
        MainMenu.records = new int[] { 900, 800, 700, 600, 500 };
        Phone.press(Phone.OK);
        Phone.frames(1);
        // Each score stands as a line of glyphs, the highest under the heading.
        int y = App.hScreen - 8 - 5 * App.font.lineHeight;
        assertEquals(0xFFFFFF, Phone.pixel(App.MP_X - 2, y + 1));
        assertEquals(0xFFFFFF, Phone.pixel(App.MP_X - 2, y + 4 * App.font.lineHeight + 1));
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertEquals(0, Phone.pixel(App.MP_X - 2, y + 4 * App.font.lineHeight + 1));
    }
}
