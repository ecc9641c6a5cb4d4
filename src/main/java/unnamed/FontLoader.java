/*
 * Reads a packed font resource: a short count, then for each entry a skipped byte, a UTF name and
 * a glyph record that readFont turns into a Font through Font.create. Each result is put into the
 * name-keyed maps, or removed from them when it is null. The maps and the input are cleared once
 * the stream is closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class FontLoader {

    private final Hashtable flags;

    private final Hashtable fonts;

    private DataInputStream input;

    FontLoader() {
        fonts = new Hashtable();
        flags = new Hashtable();
    }

    public static void load(final String file) throws IOException {
        final FontLoader loader = new FontLoader();
        final ResourceStream stream = ResourceStream.open(file);
        loader.clear();

        loader.input = new DataInputStream(stream);
        final short size = loader.input.readShort();
        for (int i = 0; i < size; i++) {
            loader.input.readByte();
            final String name = loader.input.readUTF();
            final Font font = loader.readFont(name);
            if (font == null) {
                loader.fonts.remove(name);
                loader.flags.remove(name);
            }
            else {
                loader.fonts.put(name, font);
                loader.flags.put(name, new Byte((byte) -10));
            }
        }
        stream.close();

        loader.clear();
    }

    private void clear() {
        flags.clear();
        fonts.clear();
        input = null;
    }

    private Font readFont(final String name) throws IOException {
        // Record layout: an int byte length and the encoded sheet image, a short glyph count, then
        // per glyph a short offset and a signed byte width (range -128 to 127), the charset as
        // UTF, and finally an int, two booleans and an int passed to Font.create in that order.
        final byte[] gb = new byte[input.readInt()];
        input.readFully(gb);

        final GameImage font = GameImage.fromBytes(gb, 0, gb.length);
        final short length = input.readShort();

        final int[] offset = new int[length];
        final int[] widths = new int[length];

        for (int i = 0; i < length; i++) {
            offset[i] = input.readShort();
            widths[i] = input.readByte();
        }

        final String chars = input.readUTF();
        return Font.create(name, font, offset, widths, chars, input.readInt(),
                input.readBoolean(), input.readBoolean(), input.readInt());
    }
}
