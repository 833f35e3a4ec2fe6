package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.App;

/** The game on its own loop, as the phone runs it. */
public class LiveTest {
    @Test
    public void theGameStartsToItsMenuRunsItsLoopAndExitLeavesIt() throws Exception {
        Phone.boot();
        GameCanvas canvas = GameCanvas.instance;
        assertEquals(App.mainMenu, canvas.currentScreen);
        assertEquals(176, canvas.getWidth());
        assertEquals(220, canvas.getHeight());
        // The first fire only makes the menu take keys, and the second starts the intro.
        assertFalse(App.mainMenu.enabled);
        Phone.press(Phone.FIRE);
        assertTrue(App.mainMenu.enabled);

        // The loop runs the intro's wipe and pages by itself; a quicker loop keeps the test short.
        canvas.pollDelay = 10;
        Phone.press(Phone.FIRE);
        assertEquals(App.intro, canvas.currentScreen);
        // The canvas loop is running here, so the test waits instead of running frames.
        Phone.await(() -> App.intro.pageIndex >= 6);
        assertEquals(6, App.intro.pageIndex);
        Phone.press(Phone.BACK);
        assertEquals(App.mainMenu, canvas.currentScreen);

        Phone.press(Phone.UP);
        // Up from the first option reaches exit. The test then waits up to five seconds for the
        // loop thread to end.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        canvas.thread.join(5000);
        assertFalse(canvas.thread.isAlive());
        // The emulator takes the MIDlet off and shows its launcher.
        assertTrue(Phone.await(() -> MIDletBridge.getCurrentMIDlet() != DisplayHolder.midlet));
    }
}
