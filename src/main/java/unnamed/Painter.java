/*
 * Wraps a Graphics with the drawing calls the game uses. drawString routes text to the current
 * bitmap font or the native font, and drawOutlinedString layers it for outlines and shadows.
 * drawImageClipped shows one region of an image by narrowing and then restoring the clip, and
 * fillAlphaRect uses Nokia DirectGraphics for translucent fills.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Single shared painter: getInstance draws on the Graphics it is given last, since a host may hand
 * the canvas a new one when the screen size changes.
 */
public final class Painter {

    protected Graphics g;

    private Font font;

    private static Painter instance;

    public static Painter getInstance(Graphics g) {
        if (instance == null) instance = new Painter(g);
        instance.g = g;
        return instance;
    }

    /**
     * The font goes through setFont so that a native default also reaches the Graphics.
     */
    private Painter(Graphics g) {
        this.g = g;
        this.font = Font.getDefault();
        setFont(font);
    }

    protected Painter() {
        this.font = Font.getDefault();
        setFont(font);
    }

    public final void drawImage(GameImage img, int x, int y, int anchor) {
        if (img == null) {
            throw new IllegalArgumentException("img might not be null");
        }
        g.drawImage(img.image, x, y, anchor);
    }

    /**
     * Draws the source region (x, y, width, height) of img at (dstX, dstY) by clipping to that
     * region's intersection with the current clip and drawing the whole image shifted by (dstX -
     * x, dstY - y).
     */
    public final void drawImageClipped(GameImage img, int x, int y, int width, int height, int dstX, int dstY) {
        if (dstX + width < 0 || dstX > getClipX() + getClipWidth() ||
            dstY + height < 0 || dstY > getClipY() + getClipHeight()) {
            return;
        }

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        boolean isIntersect;

        int rX1 = dstX;
        int rY1 = dstY;
        int rX2 = dstX + width;
        int rY2 = dstY + height;

        int sX1 = getClipX();
        int sY1 = getClipY();
        int sWidth = getClipWidth();
        int sHeight = getClipHeight();

        // The intersection's left and top edges take the larger start; its width first caps the
        // right edge at the clip's right side, then drops any part left of the clip, e.g. dst
        // (10,10) 20x20 against clip (0,0,25,100) gives clip (10,10,15,20).
        int iX1 = rX1 > sX1 ? rX1 : sX1;
        int iY1 = rY1 > sY1 ? rY1 : sY1;

        int iX2 = rX2 > (sX1 + sWidth) ? (sX1 + sWidth) - rX1 : width;
        int iY2 = rY2 > (sY1 + sHeight) ? (sY1 + sHeight) - rY1 : height;

        if (rX1 < sX1) iX2 -= sX1 - rX1;
        if (rY1 < sY1) iY2 -= sY1 - rY1;

        if (iX2 > 0 && iY2 > 0) {
            g.setClip(iX1, iY1, iX2, iY2);
            isIntersect = true;
        }
        else {
            isIntersect = false;
        }

        if (isIntersect) {
            drawImage(img, dstX - x, dstY - y, Graphics.TOP | Graphics.LEFT);
        }

        // The saved clip is restored on both paths, so callers see their clip unchanged.
        g.setClip(cX, cY, cW, cH);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void drawString(String s, int x, int y, int anchor) {
        if (s == null) return;
        // Bitmap fonts draw themselves through this painter; native text is converted first on
        // platform ids 32 and 16.
        if (font.isBitmap()) {
            font.bitmapFont.draw(this, s, x, y, anchor);
        }
        else {
            if (PlatformDetector.isPlatform(32) ||
                PlatformDetector.isPlatform(16)) {
                s = TextWrapper.convert(s);
            }
            g.drawString(s, x, y, anchor);
        }
    }

    public final void drawOutlinedString(final int borderColor, final int textColor,
            final String str, final int x, final int y,
            final int anchor, final int style) {
        // outline mode: 0 draws a full outline, -1 none, other values a single shadow offset
        // The border is drawn at four 1-pixel offsets first, so the text drawn last sits on top;
        // the current color is left as textColor.
        setColor(borderColor);
        if (style == 0) {
            drawString(str, x, y - 1, anchor);
            drawString(str, x, y + 1, anchor);
            drawString(str, x - 1, y, anchor);
            drawString(str, x + 1, y, anchor);
        }
        else if (style != -1) {
            int dX = 0;
            int dY = 0;
            // The style bits reuse Graphics anchor constants; BOTTOM is tested after TOP and RIGHT
            // after LEFT, so when both of a pair are set the later one wins.
            if ((style & Graphics.TOP) > 0) {
                dY = -1;
            }
            if ((style & Graphics.BOTTOM) > 0) {
                dY = 1;
            }
            if ((style & Graphics.LEFT) > 0) {
                dX = -1;
            }
            if ((style & Graphics.RIGHT) > 0) {
                dX = 1;
            }
            drawString(str, x + dX, y + dY, anchor);
        }
        setColor(textColor);
        drawString(str, x, y, anchor);
    }

    public final void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void fillAlphaRect(int x, int y, int width, int height, int alpha, int rgb) {
        // A fully opaque fill uses the plain Graphics path and leaves the current color set to
        // rgb; the translucent path leaves the color untouched.
        if (alpha == 255) {
            setColor(rgb);
            g.fillRect(x, y, width, height);
            return;
        }

        if (alpha == 0) return;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int[] xPoints = {x, x + width, x + width, x};
        int[] yPoints = {y, y, y + height, y + height};
        // The color is packed as ARGB, e.g. alpha 128 with 0x00FF00 gives 0x8000FF00; any rgb bits
        // above the low 24 are ORed into the alpha byte.
        dg.fillPolygon(xPoints, 0, yPoints, 0, 4, (alpha << 24) | rgb);
    }

    public final void setFont(Font font) {
        // A null font falls back to the default, and only native fonts are pushed to the Graphics;
        // an exception from that call is ignored, so the previous Graphics font stays.
        this.font = (font == null) ? Font.getDefault() : font;
        if (this.font != null) {
            if (!this.font.isBitmap() && this.font.nativeFont != null) {
                try {
                    this.g.setFont(this.font.nativeFont);
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void setColorRGB(int red, int greeen, int blue) {
        // Each component must lie in 0..255; otherwise IllegalArgumentException is thrown before
        // the color changes.
        if ((red < 0 || red > 255) ||
                (greeen < 0 || greeen > 255) ||
                (blue < 0 || blue > 255)) {
            throw new IllegalArgumentException("Value out of range");
        }
        setColor(ColorUtil.rgb(red, greeen, blue));
    }

    public final int getColor() {
        return g.getColor();
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public final void clipRect(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }
}
