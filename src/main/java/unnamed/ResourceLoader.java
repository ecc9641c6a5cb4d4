/*
 * Reads resources through ResourceStream, either as raw bytes, as UTF-8 text or as an Image, and
 * returns null rather than throwing when reading fails. readResource is static; the other two
 * methods go through the shared instance from getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static ResourceLoader instance;

    public static ResourceLoader getInstance() {
        if (instance == null) instance = new ResourceLoader();
        return instance;
    }

    private ResourceLoader() {
    }

    /**
     * The buffer is sized from available() when the stream opens. Reading stops at end of stream
     * or once the buffer is full, and if the stream ends early the remaining bytes stay zero. Any
     * exception gives null.
     */
    public static byte[] readResource(String path) {
        byte[] buffer;
        try {
            ResourceStream stream = ResourceStream.open(path);
            buffer = new byte[stream.available()];
            int pos = 0;
            int b;
            while ((b = stream.read()) != -1 && pos < buffer.length)
                buffer[pos++] = (byte) b;
            stream.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }

    public final String readText(String path) {
        byte[] data;
        String text = null;
        // A missing or empty resource, or a failed decode, gives null.
        if ((data = readResource(path)) != null && data.length > 0) {
            try {
                text = new String(data, 0, data.length, "UTF-8");
            } catch (Exception ignored) {
                text = null;
            }
        }
        return text;
    }

    /**
     * Gives null if opening the stream or decoding the image fails.
     */
    public final Image loadImage(String path) {
        Image img = null;
        try {
            ResourceStream stream = ResourceStream.open(path);
            img = Image.createImage(stream);
            stream.close();
        } catch (Exception ignored) {
        }
        return img;
    }
}
