/*
 * Runs the title menu: a cover image, a list of five options, and a table of the five best scores
 * kept between runs. GameCanvas calls load and then onStart, which resets the choice and the
 * table. It then sends each key to handleKey, which moves the choice, runs it in select, or closes
 * the table, and calls paint every frame. enterRecord inserts App.game.score into the static
 * table, saves the whole table as one record of five ints, and opens the table. splitLines is a
 * static helper that breaks text into lines, wrapping them to a font's width.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.App;

/**
 * The main menu: new game, sound, volume, the best scores and exit. While it is not enabled it
 * shows only its cover, and the first key enables it.
 */
public final class MainMenu extends Screen {
    public boolean enabled;

    /** The best scores, highest first, kept in the record store "records". */
    public static int[] records = new int[5];

    private static final Random random = new Random();

    private BitmapFont font;
    private Image cover;
    private String[] items;
    private int index;
    private boolean showRecords;

    /** Reads the best scores. */
    public static void init() {
        try {
            // The flag true creates the store if it is missing; its first record holds the five
            // scores as ints, highest first.
            RecordStore store = RecordStore.openRecordStore("records", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < records.length; ++i)
                    records[i] = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // On any failure the table keeps what it held, which at start is five zeros.
            e.printStackTrace();
        }
    }

    /** A fresh random seed of 64 bits. */
    public static long nextSeed() {
        return random.nextLong();
    }

    public static boolean isRecord(int score) {
        // Only a score strictly above the fifth counts, so a tie with the lowest score does not
        // enter.
        return score > records[records.length - 1];
    }

    /** Enters App.game.score in the best scores, keeps them, and shows them. */
    public void enterRecord() {
        // Shifts lower scores down while the one above is smaller. For example, {50,40,30,20,10}
        // with 35 gives {50,40,35,30,20}, dropping the 10. An equal score goes below its equal.
        int i = records.length - 1;
        for (; i > 0 && records[i - 1] < App.game.score; --i)
            records[i] = records[i - 1];
        records[i] = App.game.score;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (i = 0; i < records.length; ++i)
                out.writeInt(records[i]);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("records", true);
            // Overwrites the first record once it exists, otherwise adds it, so the store keeps a
            // single record.
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showRecords(true);
    }

    /**
     * The lines of a text resource, or of text where resource is null, broken at each '\n'. With
     * a font, each line is also wrapped at spaces to width pixels.
     */
    public static String[] splitLines(String resource, BitmapFont font, int width, String text) {
        if (resource != null) {
            try {
                text = new String(DisplayHolder.readResource(resource), "UTF-8");
            } catch (IOException e) {
                // Any read or decoding failure gives empty text and so no lines.
                text = "";
            }
        }
        Vector lines = new Vector();
        // A trailing '\n' adds no empty last line, but two '\n' in a row give an empty line.
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            // Dropping a '\r' before the '\n' makes CRLF text split like LF text.
            String line = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
            start = end + 1;
            if (font == null) {
                lines.addElement(line);
                continue;
            }
            // Words go on the line while it fits; a word wider than the line stands alone.
            String wrapped = "";
            // The bound <= takes a last word even after a trailing space, so an empty line still
            // yields one empty string.
            for (int from = 0; from <= line.length(); ) {
                int space = line.indexOf(' ', from);
                if (space < 0)
                    space = line.length();
                String word = line.substring(from, space);
                from = space + 1;
                // The first word of a line is taken unchecked, which is why an overlong word is
                // never split.
                if (wrapped.length() > 0 && font.width(wrapped + " " + word) > width) {
                    lines.addElement(wrapped);
                    wrapped = word;
                } else {
                    wrapped = wrapped.length() > 0 ? wrapped + " " + word : word;
                }
            }
            lines.addElement(wrapped);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void load() {
        font = App.loadFont();
        cover = DisplayHolder.loadImage("/interfase.png");
    }

    /**
     * Labels are rebuilt here because they embed the current sound and volume settings.
     */
    public boolean onStart() {
        enabled = true;
        index = 0;
        showRecords(false);
        App.playMusic(App.MUSIC_MAIN, 1);
        label();
        return true;
    }

    public void unload() {
        font = null;
        cover = null;
    }

    private void showRecords(boolean show) {
        showRecords = show;
        App.setCommands(show ? App.SK_BACK : App.SK_OK);
    }

    /** The options, labelled from text.txt; sound and volume show their settings. */
    private void label() {
        String[] texts = App.game.texts;
        // The order must match the cases of select. The sound label appends one of two texts
        // picked by App.bSound, and the volume is shown one-based.
        items = new String[] { texts[9], texts[4] + texts[6 + App.bSound], texts[10] + (App.vol + 1), texts[11], texts[5] };
    }

    public void handleKey(int keyCode) {
        // From GameCanvas.keyCodes: 0 and 8 are up and key 2, 1 and 9 are down and key 8, and 4,
        // 12 and 13 are fire, key 5 and the left soft key. Other keys do nothing here.
        int[] keys = DisplayHolder.display.keyCodes;
        // The first key only enables the menu, and while the table shows, any key just closes it.
        if (!enabled) {
            enabled = true;
        } else if (showRecords) {
            showRecords(false);
        } else if (keyCode == keys[0] || keyCode == keys[8]) {
            if (--index < 0)
                index = items.length - 1;
        } else if (keyCode == keys[1] || keyCode == keys[9]) {
            if (++index >= items.length)
                index = 0;
        } else if (keyCode == keys[4] || keyCode == keys[12] || keyCode == keys[13]) {
            select();
        }
    }

    private void select() {
        switch (index) {
            case 0:
                // Returns without relabelling, since the game state takes over from here.
                App.game.setState(9);
                return;
            case 1:
                App.changeSoundOption(App.MUSIC_MAIN);
                break;
            case 2:
                App.changeVolume();
                break;
            case 3:
                showRecords(true);
                break;
            case 4:
                // Errors from destroyApp are ignored so that notifyDestroyed still runs.
                try {
                    ((App) DisplayHolder.midlet).destroyApp(true);
                } catch (Exception e) {
                }
                DisplayHolder.midlet.notifyDestroyed();
                return;
        }
        label();
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, App.wScreen, App.hScreen);
        if (cover != null)
            g.drawImage(cover, App.MP_X, App.yPORTADA, Graphics.TOP | Graphics.HCENTER);
        if (showRecords) {
            // The table stands over the soft keys' row.
            int y = App.hScreen - 8 - (records.length + 1) * font.lineHeight;
            font.drawString(g, items[3], App.MP_X, y, 1);
            for (int i = 0; i < records.length; ++i)
                font.drawString(g, String.valueOf(records[i]), App.MP_X, y += font.lineHeight, 1);
        } else if (enabled) {
            // opcionesMostrar options show at once, the chosen one second where it can be.
            int first = Math.max(0, Math.min(index - (App.opcionesMostrar >> 1), items.length - App.opcionesMostrar));
            for (int i = first; i < first + App.opcionesMostrar; ++i) {
                int y = App.yMENU + (i - first) * font.lineHeight;
                font.drawString(g, items[i], App.MP_X, y, 1);
                if (i == index)
                    font.drawString(g, ">  ", App.MP_X - (font.width(items[i]) >> 1), y, 18);
            }
        }
        // Drawn last so the soft key labels lie over the menu.
        App.drawCommands(g);
    }
}
