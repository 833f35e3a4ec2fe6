/*
 * Stand-in for the phone's sound device (MIDP 2.0 javax.microedition.media), for machines that have
 * none: its players make no sound, and keep their state, loop count and volume level. It holds
 * only the members that the game calls, and goes ahead of MicroEmulator's own media classes on
 * the class path.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
    /**
     * The type is ignored and MediaException is never thrown here, unlike MIDP, where a type or
     * stream it cannot play throws one.
     */
    public static Player createPlayer(InputStream stream, String type) throws MediaException {
        if (stream == null)
            throw new IllegalArgumentException("no stream");
        return new SilentPlayer();
    }
}

final class SilentPlayer implements Player, VolumeControl {
    static final int CLOSED = 0, UNREALIZED = 100, REALIZED = 200, PREFETCHED = 300, STARTED = 400;

    int state = UNREALIZED;
    int loopCount = 1;
    int level = 100;

    public void realize() throws MediaException {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
        if (state < REALIZED)
            state = REALIZED;
    }

    public void start() throws MediaException {
        realize();
        state = STARTED;
    }

    public void stop() throws MediaException {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
        if (state == STARTED)
            state = PREFETCHED;
    }

    public void close() {
        state = CLOSED;
    }

    public void setLoopCount(int count) {
        if (count == 0)
            throw new IllegalArgumentException("loop count 0");
        if (state == STARTED || state == CLOSED)
            throw new IllegalStateException("started or closed");
        loopCount = count;
    }

    public Control getControl(String type) {
        if (state < REALIZED)
            throw new IllegalStateException("not realized");
        return type.equals("javax.microedition.media.control.VolumeControl") || type.equals("VolumeControl") ? this : null;
    }

    public int setLevel(int level) {
        return this.level = level < 0 ? 0 : level > 100 ? 100 : level;
    }
}
