package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Wraps one lcdui Image. Loading goes through ResourceLoader, so pack entries and plain resources
 * (with or without a leading '/') are both found.
 */
public final class GameImage {
    public Image image;

    private GameImage(Image image) {
        this.image = image;
    }

    /**
     * Throws IOException when the resource is missing or cannot be decoded.
     */
    public static GameImage load(String path) throws IOException {
        Image img = ResourceLoader.getInstance().loadImage(path);
        if (img == null) {
            throw new IOException("cannot load image " + path);
        }
        return new GameImage(img);
    }

    public static GameImage fromBytes(byte[] data, int offset, int length) {
        return new GameImage(Image.createImage(data, offset, length));
    }

    public static GameImage fromPixels(int[] rgb, int width, int height, boolean alpha) {
        return new GameImage(Image.createRGBImage(rgb, width, height, alpha));
    }

    /**
     * A mutable image, drawn into through getGraphics.
     */
    public static GameImage create(int width, int height) {
        return new GameImage(Image.createImage(width, height));
    }

    public Painter getGraphics() {
        Painter painter = new Painter();
        painter.g = image.getGraphics();
        return painter;
    }

    public void getRgb(int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        image.getRGB(rgb, offset, scanLength, x, y, width, height);
    }
}
