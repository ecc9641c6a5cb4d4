package unnamed;

import java.util.Hashtable;

/**
 * A text font: either a glyph sheet drawn by BitmapFont or a device font. FontLoader creates the
 * fonts through create, and this class keeps them by name.
 */
public final class Font {
    private static Hashtable fonts = new Hashtable();
    private static Font defaultFont;

    public BitmapFont bitmapFont;
    public javax.microedition.lcdui.Font nativeFont;

    private Font(BitmapFont bitmapFont, javax.microedition.lcdui.Font nativeFont) {
        this.bitmapFont = bitmapFont;
        this.nativeFont = nativeFont;
    }

    /**
     * Trailing fields as stored in the font pack: the glyph ascent, whether the device font is
     * used instead of the sheet, and the device font's bold style and size.
     */
    static Font create(String name, GameImage image, int[] offsets, int[] widths, String chars,
                       int ascent, boolean useNative, boolean bold, int size) {
        Font font;
        if (useNative) {
            font = new Font(null, javax.microedition.lcdui.Font.getFont(
                    javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                    bold ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN,
                    size));
        } else {
            font = new Font(new BitmapFont(image, offsets, widths, chars, ascent), null);
        }
        fonts.put(name, font);
        return font;
    }

    /**
     * The device's default font, used where no font was chosen or loaded.
     */
    public static Font getDefault() {
        if (defaultFont == null) {
            defaultFont = new Font(null, javax.microedition.lcdui.Font.getDefaultFont());
        }
        return defaultFont;
    }

    /**
     * The font loaded under name, or the default font when the pack had none.
     */
    public static Font getFont(String name) {
        Font font = (Font)fonts.get(name);
        return font == null ? getDefault() : font;
    }

    public static Font load(String name) {
        return getFont(name);
    }

    public boolean isBitmap() {
        return bitmapFont != null;
    }

    public int stringWidth(String text) {
        if (isBitmap()) {
            return bitmapFont.measure(text);
        }
        return text == null ? 0 : nativeFont.stringWidth(text);
    }

    public int getHeight() {
        return isBitmap() ? bitmapFont.getHeight() : nativeFont.getHeight();
    }
}
