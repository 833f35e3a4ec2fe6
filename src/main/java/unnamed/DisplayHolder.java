package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the MIDlet and its canvas, and loads images and other resources.
 */
public final class DisplayHolder {
    public static MIDlet midlet;
    public static GameCanvas display;

    /** Makes a new canvas current on the MIDlet's display and starts its loop. */
    public static void setMidlet(MIDlet m) {
        midlet = m;
        // The constructor also sets GameCanvas.instance, so instance and display are the same
        // canvas.
        display = new GameCanvas();
        Display.getDisplay(m).setCurrent(display);
        // Running is set before the thread starts so that run's loop does not end at once.
        display.setRunning(true);
        display.thread = new Thread(display);
        display.thread.start();
    }

    /** The image of a resource, or null where it cannot be read. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The bytes of a resource. */
    public static byte[] readResource(String name) throws IOException {
        InputStream in = DisplayHolder.class.getResourceAsStream(name);
        // getResourceAsStream gives null for a missing resource. That becomes an IOException
        // carrying the resource's name.
        if (in == null)
            throw new IOException(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
