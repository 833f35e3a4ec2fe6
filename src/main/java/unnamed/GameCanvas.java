package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's single full-screen canvas. Its loop updates and repaints the current screen, it keeps
 * one bit per held key, and it plays the game's sounds through the phone's media players.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * The last canvas constructed.
     */
    public static GameCanvas instance;

    /** Milliseconds slept after each frame. */
    public long pollDelay;
    public Thread thread;
    private boolean running;

    public Screen currentScreen;
    /** While set, the loop repaints the current screen but does not update it. */
    public boolean paused;

    /**
     * The phone key of each logical key: the up, down, left and right game actions, fire, kick
     * (0), two unused entries, the number keys 2, 8, 4, 6 and 5, and the left (OK) and right
     * (back, menu) soft keys.
     */
    public int[] keyCodes;
    /** Bit i is set while logical key i is held. */
    public int keyState;

    public byte soundState;
    /** While set, play() starts no sound. */
    public boolean muted;

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        // The index of a code here is its bit in keyState, so the list must stay within 32
        // entries. The entries at 6 and 7 are 0.
        keyCodes = new int[] {
                getKeyCode(UP), getKeyCode(DOWN), getKeyCode(LEFT), getKeyCode(RIGHT), getKeyCode(FIRE),
                KEY_NUM0, 0, 0,
                KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5,
                -6, -7
        };
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void run() {
        while (running) {
            // A screen set from a key handler waits for the frame's update to end, and the other way
            // round.
            synchronized (this) {
                if (!paused && currentScreen != null)
                    currentScreen.update();
            }
            // repaint only asks for a paint. paint runs later on the UI thread, outside the lock.
            repaint();
            try {
                Thread.sleep(pollDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Makes screen the current one: the outgoing screen is hidden and unloaded, then the incoming
     * one is loaded, shown and started, all before this returns. A screen set over itself is
     * reloaded. No screen is painted while they change.
     */
    public synchronized void setScreen(Screen screen) {
        Screen old = currentScreen;
        // Cleared first because paint and keyPressed read currentScreen without the lock. They
        // then find no screen while screens change, either for painting or for key handling.
        currentScreen = null;
        if (old != null) {
            old.onHide();
            old.unload();
        }
        screen.load();
        screen.onShow();
        screen.onStart();
        currentScreen = screen;
    }

    protected void paint(Graphics g) {
        // Read once into a local because setScreen may null the field from the loop or from a key
        // handler meanwhile.
        Screen screen = currentScreen;
        if (screen != null)
            screen.paint(g);
    }

    public boolean isKeyDown(int key) {
        // key must be from 0 to 31.
        return (keyState & (1 << key)) != 0;
    }

    public void setKey(int key, boolean down) {
        if (down)
            keyState |= 1 << key;
        else
            keyState &= ~(1 << key);
    }

    protected void keyPressed(int keyCode) {
        // The bits are set before the screen's handler runs, so the handler already sees the key
        // as held.
        setKeys(keyCode, true);
        Screen screen = currentScreen;
        if (screen != null)
            screen.handleKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        setKeys(keyCode, false);
    }

    /** Sets or clears the bit of every logical key that keyCode stands for. */
    private void setKeys(int keyCode, boolean down) {
        // Every entry equal to keyCode changes, so one phone key can hold several logical keys.
        for (int i = keyCodes.length - 1; i >= 0; --i) {
            if (keyCodes[i] == keyCode)
                setKey(i, down);
        }
    }

    protected void hideNotify() {
        if (currentScreen != null)
            currentScreen.onFocusChanged(false);
    }

    protected void showNotify() {
        if (currentScreen != null)
            currentScreen.onFocusChanged(true);
    }

    /** A realized player for a sound resource, or null where the phone cannot play it. */
    public Object createPlayer(String resource, String type) {
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            Player player = Manager.createPlayer(in, type);
            player.realize();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    /** Plays the sound once, then loops more times; loops below 0 repeat it until it is stopped. */
    public void play(Object sound, int loops) {
        if (muted || sound == null)
            return;
        try {
            Player player = (Player) sound;
            // The loop count is the total number of plays, and -1 plays without end. Example:
            // loops 2 plays the sound 3 times. Adding 1 keeps the count off 0, which MMAPI
            // rejects.
            player.setLoopCount(loops < 0 ? -1 : loops + 1);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop(Object sound) {
        try {
            ((Player) sound).stop();
        } catch (Exception e) {
        }
    }

    public void close(Object sound) {
        ((Player) sound).close();
    }
}
