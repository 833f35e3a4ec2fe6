/*
 * Drives the main menu on the shared, booted emulator. It covers new game, the sound and volume
 * options, the record table and how it is drawn, and records kept across restarts. The restart
 * test runs this class's own main in a child JVM, with a fresh home directory in which the
 * emulator stores its records as files.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import app.App;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // The menu starts disabled, and one press of fire enables it.
        Phone.press(Phone.FIRE);
    }

    /** Returns to the menu, as the game does, and moves to an option. */
    private static void choose(int option) {
        // choose relies on setScreen putting the cursor back on the first option, as choose(0)
        // reaching new game shows.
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
        // Sound cycles from off to music to effects and back to off. The music player is created
        // when entering music, kept as the same object into effects, and dropped at off; volume
        // steps round three levels.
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
    public void aRecordEntersInOrderAndALowScoreIsTurnedAway() {
        MainMenu.records = new int[] { 900, 800, 700, 600, 500 };
        // A score enters only above the lowest record: 500 ties it and is refused, while 501 gets
        // in.
        assertFalse(MainMenu.isRecord(500));
        assertTrue(MainMenu.isRecord(501));
        App.game.score = 750;
        // enterRecord takes App.game.score, inserts it in order and drops the lowest of the five.
        App.mainMenu.enterRecord();
        assertArrayEquals(new int[] { 900, 800, 750, 700, 600 }, MainMenu.records);
    }

    /**
     * Starts the emulator with its records in files under user.home, enters args[0] as a record
     * where it is given, and prints the best score.
     */
    public static void main(String[] args) throws Exception {
        // The file store keeps records on disk under user.home, which run points at a temporary
        // directory; the loop waits up to ten seconds for the menu.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "app.App" });
        for (int i = 0; i < 200 && App.mainMenu == null; i++)
            Thread.sleep(50);
        if (args.length > 0) {
            App.game.score = Integer.parseInt(args[0]);
            App.mainMenu.enterRecord();
        }
        System.out.println("best " + MainMenu.records[0]);
        System.exit(0);
    }

    private static String run(File home, String... args) throws Exception {
        // The child runs the same java binary and class path, headless, with only user.home
        // changed.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                MenuTest.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter reads all the output as one token, and the last "best " line is taken
        // because the emulator may print lines before it.
        String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        process.waitFor();
        return out.substring(out.lastIndexOf("best ")).trim();
    }

    @Test
    public void aRecordIsStillThereAfterTheEmulatorIsRestarted() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // A fresh home gives 0, an entered 300 becomes best, and a third run with no argument
        // still finds 300.
        assertEquals("best 0", run(home));
        assertEquals("best 300", run(home, "300"));
        assertEquals("best 300", run(home));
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
