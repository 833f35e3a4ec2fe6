package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game, shown on the single canvas. GameCanvas.setScreen runs the outgoing
 * screen's onHide and unload hooks, then the incoming screen's load, onShow and onStart hooks.
 */
public abstract class Screen {

    /** Loads what the screen draws. */
    public void load() {
    }

    /** Called after load. */
    public void onShow() {
    }

    /**
     * Called last when the screen is set.
     *
     * @return true once the screen is set up
     */
    public boolean onStart() {
        // setScreen does not use the result.
        return true;
    }

    /** Called first when another screen replaces this one. */
    public void onHide() {
    }

    /** Releases what load loaded. */
    public void unload() {
    }

    /** One frame of the screen's logic, run by the canvas loop. */
    public void update() {
    }

    /**
     * Runs on the UI thread without the canvas lock, and only while this screen is current.
     */
    public abstract void paint(Graphics g);

    /** A phone key has been pressed; keyCode is the raw key code. */
    public void handleKey(int keyCode) {
    }

    /** The canvas was hidden (false) or shown again (true). */
    public void onFocusChanged(boolean gainedFocus) {
    }
}
