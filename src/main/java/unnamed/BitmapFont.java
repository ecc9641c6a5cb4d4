/*
 * Draws text from a single glyph sheet. The constructor turns the sheet's red channel into an
 * alpha mask, measure sums per-glyph widths, and draw places the string by its anchor, tints the
 * mask to the painter's current color and blits each glyph through a narrowed clip. Tinted images
 * are rebuilt from a shared pixel buffer and swapped through a two-entry color cache. While the
 * display reports busy, the buffer is released and the cache is bypassed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BitmapFont {
    /**
     * X position of each glyph's column in the sheet, indexed like charset; draw shifts the whole
     * sheet left by this amount.
     */
    private final int[] offsets;

    /**
     * Advance and clip width of each glyph, indexed like charset; measure sums these.
     */
    private final int[] widths;

    private final int width;

    private final int height;

    BitmapFont(final GameImage font, final int[] offsets,
               final int[] widths, final String chars, final int ascent) {
        this.offsets = offsets;
        this.widths = widths;
        this.charset = chars;
        this.ascent = ascent;
        width = font.image.getWidth();
        height = font.image.getHeight();
        pixels = new int[width * height];
        // Copies the sheet's ARGB values into pixels so the mask can be derived in place.
        font.getRgb(pixels, 0, width, 0, 0, width, height);
        // the red channel of the glyph sheet becomes the alpha mask
        for (int i = 0; i < pixels.length; i++) {
            // Moving the red byte into the alpha byte also zeroes RGB: 0xFF80FF40 becomes
            // 0x80000000, so red intensity sets glyph opacity.
            pixels[i] = (pixels[i] & 0xFF0000) << 8;
        }
        // The image is built with alpha; lastColor is still 0, so this black mask already counts
        // as tinted to color 0.
        image = GameImage.fromPixels(pixels, width, height, true);
        // The buffer is released under a busy display; draw re-reads it from the current image
        // when it next needs a new tint.
        if (DisplayManager.getCurrent().isBusy()) {
            pixels = null;
        }
        else {
            // Init cache
            slotKeys = new int[2];
            slotImages = new GameImage[2];
            // Both slots start out holding the black base image under key 0.
            for (int i = 0; i < slotKeys.length; i++) {
                slotKeys[i] = lastColor;
                slotImages[i] = image;
            }
        }
    }

    /**
     * Characters missing from charset add nothing, so "A?B" with widths A=5 and B=6 measures 11.
     */
    protected final int measure(final String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        else {
            int i = 0;
            for (int x = 0; x < text.length(); x++) {
                char c = text.charAt(x);
                int id = charset.indexOf(c);
                if (id >= 0) {
                    i += widths[id];
                }
            }
            return i;
        }
    }

    protected final int getHeight() {
        return height;
    }

    /**
     * Anchor flags shift the origin before drawing; TOP and LEFT need no change.
     */
    protected final void draw(final Painter painter, String str, final int x, final int y,
                              final int anchor) {
        if (str == null || str.length() == 0) {
            return;
        }
        if (TextWrapper.needsConvert(str)) {
            str = TextWrapper.convert(str);
        }
        int totalW = measure(str);
        int posX = x;
        int posY = y;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            // Integer division rounds the half width down, e.g. width 41 at x=100 starts at 80.
            posX = x - totalW / 2;
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            posX = x - totalW;
        }
        if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
            // BASELINE uses the font's ascent, while BOTTOM uses the full sheet height.
            posY = y - ascent;
        }
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            posY = y - height;
        }
        int length = str.length();
        int newX = posX;
        int newY = posY;
        int color = painter.getColor();
        boolean found = false;
        // Retinting is needed only when the requested color differs from the one the current image
        // already carries.
        if (color != this.lastColor) {
            int j = 0;
            if (!DisplayManager.getCurrent().isBusy()) {
                // On a cache hit the current image and color are swapped into that slot, so the
                // previous tint stays cached.
                for (; j < this.slotKeys.length; j++) {
                    if (this.slotKeys[j] == color) {
                        found = true;
                        this.slotKeys[j] = this.lastColor;
                        GameImage cached = this.slotImages[j];
                        this.slotImages[j] = this.image;
                        this.lastColor = color;
                        this.image = cached;
                        break;
                    }
                }
                if (!found) {
                    // On a miss the slots shift right, dropping the oldest, and the current tint
                    // goes into slot 0.
                    for (j = this.slotKeys.length - 1; j > 0; j--) {
                        this.slotKeys[j] = this.slotKeys[j - 1];
                        this.slotImages[j] = this.slotImages[j - 1];
                    }
                    this.slotKeys[0] = this.lastColor;
                    this.slotImages[0] = this.image;
                }
            }
            if (!found) {
                // The painter color's alpha is dropped; each pixel keeps its mask alpha and takes
                // this RGB, e.g. mask 0x80000000 with color 0x00FF00 gives 0x8000FF00.
                this.lastColor = color & 0xFFFFFF;
                if (this.pixels == null) {
                    // Every tinted image carries the same alpha as the mask, so re-reading the
                    // current one recovers the mask.
                    GameImage source = this.image;
                    int imgW = source.image.getWidth();
                    int imgH = source.image.getHeight();
                    int[] rgb = new int[imgW * imgH];
                    source.getRgb(rgb, 0, imgW, 0, 0, imgW, imgH);
                    this.pixels = rgb;
                }
                for (j = 0; j < this.pixels.length; j++) {
                    this.pixels[j] = this.pixels[j] & 0xFF000000 | this.lastColor;
                }
                this.image = GameImage.fromPixels(this.pixels, this.width, this.height, true);
                if (DisplayManager.getCurrent().isBusy()) {
                    this.pixels = null;
                }
            }
        }
        int clipX = painter.getClipX(), clipY = painter.getClipY(), clipW = painter.getClipWidth(), clipH = painter.getClipHeight();
        // The whole string is skipped when the clip's rows don't overlap the line's height.
        if (clipY <= newY + this.height && clipY + clipH >= newY) {
            for (int j = 0; j < length; j++) {
                char c = str.charAt(j);
                int index;
                if ((index = this.charset.indexOf(c)) >= 0) {
                    // Narrowing the clip to the glyph cell lets the full sheet be drawn with only
                    // this glyph visible, shifted by its offset so its column lands at newX.
                    painter.clipRect(newX, newY, this.widths[index], this.height);
                    if (painter.getClipWidth() > 0 && painter.getClipHeight() > 0) {
                        painter.drawImage(this.image, newX - this.offsets[index], newY, Graphics.TOP | Graphics.LEFT);
                    }
                    newX += this.widths[index];
                    // The saved clip is restored before the next glyph, because clipRect only ever
                    // shrinks the clip.
                    painter.setClip(clipX, clipY, clipW, clipH);
                }
            }
        }
    }

    public final String toString() {
        return getClass().getName();
    }

    public final boolean equals(final Object refs) {
        if (refs == null) {
            return false;
        }
        if (getClass() != refs.getClass()) {
            return false;
        }
        final BitmapFont ref = (BitmapFont) refs;
        // Array fields are compared with Object.equals, which is reference identity, so fonts
        // built from separate but equal arrays are unequal.
        if (slotImages != ref.slotImages && (slotImages == null || !slotImages.equals(ref.slotImages))) {
            return false;
        }
        if (charset != ref.charset && (charset == null || !charset.equals(ref.charset))) {
            return false;
        }
        if (image != ref.image && (image == null ||
                                   !image.image.equals(ref.image.image))) {
            return false;
        }
        if (offsets != ref.offsets && (offsets == null || !offsets.equals(ref.offsets))) {
            return false;
        }
        if (widths != ref.widths && (widths == null || !widths.equals(ref.widths))) {
            return false;
        }
        if (width != ref.width) {
            return false;
        }
        if (ascent != ref.ascent) {
            return false;
        }
        if (height != ref.height) {
            return false;
        }
        if (pixels != ref.pixels && (pixels == null || !pixels.equals(ref.pixels))) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes each field in with multiplier 53; array fields contribute their identity hash
        // codes.
        int result = 5;
        result = 53 * result + ((slotImages != null) ? slotImages.hashCode() : 0);
        result = 53 * result + ((charset != null) ? charset.hashCode() : 0);
        result = 53 * result + ((image != null) ? image.hashCode() : 0);
        result = 53 * result + ((offsets != null) ? offsets.hashCode() : 0);
        result = 53 * result + ((widths != null) ? widths.hashCode() : 0);
        result = 53 * result + width;
        result = 53 * result + ascent;
        result = 53 * result + height;
        result = 53 * result + ((pixels != null) ? pixels.hashCode() : 0);
        return result;
    }

    /**
     * Distance from the top of a glyph cell to its baseline, used for BASELINE anchoring.
     */
    protected int ascent;

    /**
     * Sheet currently tinted to lastColor, which draw blits from.
     */
    private GameImage image;

    private final String charset;

    /**
     * RGB without alpha that image is tinted to; it starts at 0.
     */
    private int lastColor;

    /**
     * Working ARGB buffer for retinting; it is null after being released under a busy display.
     */
    private int[] pixels;

    /**
     * Two-entry color cache: the keys are RGB tints and slotImages holds the matching images, with
     * the most recently displaced tint first.
     */
    private int[] slotKeys;

    private GameImage[] slotImages;
}
