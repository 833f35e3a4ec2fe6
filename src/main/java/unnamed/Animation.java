package unnamed;

import java.io.IOException;

/**
 * The animations of a sprite sheet, by id. The data holds the number of ids (the highest id plus
 * one) and then, for each animation: its id, its length and its frames, as frame numbers in the
 * sheet. A frame of -1 ends the animation there (see Actor).
 */
public final class Animation {
    public SpriteSheet sheet;
    /** The frames of each id; null for an id without an animation. */
    public short[][] sequences;

    public Animation load(String name, SpriteSheet sheet) throws IOException {
        int[] data = SpriteSheet.readNumbers(name);
        this.sheet = sheet;
        // Every id in the data must be below data[0]. Ids that are not listed stay null.
        sequences = new short[data[0]][];
        for (int p = 1; p < data.length; ) {
            // Example: data 3, 2, 2, 5, 6 makes three ids, and id 2 gets the frames {5, 6}.
            short[] frames = sequences[data[p]] = new short[data[p + 1]];
            p += 2;
            for (int i = 0; i < frames.length; ++i)
                frames[i] = (short) data[p++];
        }
        return this;
    }

    public void release() {
        sequences = null;
        sheet = null;
    }
}
