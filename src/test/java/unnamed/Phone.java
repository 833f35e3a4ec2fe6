package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.App;

/**
 * Starts the game in MicroEmulator and drives it: keys go through the emulator to the canvas, and
 * each frame runs the current screen's update and paint as the canvas loop does.
 */
final class Phone {
    /**
     * The negative codes are the arrow, select and soft keys as the canvas gets them. 48 is the 0
     * key, used for kick.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7, KICK = 48;
    static Image screen;
    /** Painted on every frame, as the emulator's window keeps one graphics for its screen. */
    static Graphics graphics;

    /** Starts the MIDlet, and waits for its main menu with the canvas loop running. */
    static void boot() throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "app.App" });
        for (int i = 0; i < 200 && (App.mainMenu == null || GameCanvas.instance.currentScreen != App.mainMenu); i++)
            Thread.sleep(50);
        screen = Image.createImage(176, 220);
        graphics = screen.getGraphics();
    }

    /** Boots, then stops the canvas loop, so that the test runs the frames. */
    static void start() throws Exception {
        boot();
        // join waits for the loop to finish its last frame, so the loop never updates alongside
        // the test.
        GameCanvas.instance.setRunning(false);
        GameCanvas.instance.thread.join();
    }

    static void frames(int n) {
        GameCanvas canvas = GameCanvas.instance;
        for (int i = 0; i < n; i++) {
            // The canvas lock is held during the update. A paused canvas, or one with no screen,
            // skips the update but is still painted.
            synchronized (canvas) {
                if (!canvas.paused && canvas.currentScreen != null)
                    canvas.currentScreen.update();
            }
            canvas.paint(graphics);
        }
    }

    /** Runs frames until done holds, at most max of them, and tells whether it holds. */
    static boolean until(int max, BooleanSupplier done) {
        // done is checked before each frame, so no frame runs once it holds.
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
        return done.getAsBoolean();
    }

    /** Waits, running no frames, until done holds, at most five seconds, and tells whether it holds. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // 250 waits of 20 ms make the five seconds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        return done.getAsBoolean();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha is masked off, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static void press(int key) {
        down(key);
        up(key);
    }

    /** Holds a key for one frame. */
    static void tap(int key) {
        down(key);
        frames(1);
        up(key);
    }

    static void down(int key) {
        display().keyPressed(key);
        drain();
    }

    static void up(int key) {
        display().keyReleased(key);
        drain();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the emulator has handed on the key events so far. */
    private static void drain() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch opens the canvas
        // has seen the key.
        display().getDisplay().callSerially(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts a new game at a level, and plays from its title card with no enemies coming yet. */
    static GameView play(int level) {
        App.game.startLevel = (byte) level;
        App.game.setState(3);
        // Eighty frames pass on the title card before OK starts play.
        frames(80);
        press(OK);
        // With both seeds at -1, no enemies come.
        App.game.seedA = App.game.seedB = -1;
        return App.game;
    }
}
