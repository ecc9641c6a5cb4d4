/*
 * Adapts a canvas to device key codes and screen sizes. getKeyCode and getGameAction translate
 * between fixed negative codes and the codes PlatformDetector reports, sizeChanged picks the
 * screen size to apply, and paint hands each frame to render through the shared Painter.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends BaseCanvas {

    protected GameCanvas() {
        super();
    }

    protected GameCanvas(int width, int height) {
        super(width, height);
    }

    public boolean isDoubleBuffered() {
        return super.isDoubleBuffered();
    }

    public boolean hasPointerEvents() {
        return super.hasPointerEvents();
    }

    public boolean hasPointerMotionEvents() {
        return super.hasPointerMotionEvents();
    }

    public boolean hasRepeatEvents() {
        return super.hasRepeatEvents();
    }

    /**
     * Codes -7, -6 and -5 map to the detected left soft, right soft and fire keys; any other code
     * goes to the base class, and a code it rejects with IllegalArgumentException yields 0.
     */
    public int getKeyCode(int keyCode) {
        int i;
        switch (keyCode) {
            case -7:
                i = PlatformDetector.softKeyLeft;
                break;

            case -6:
                i = PlatformDetector.softKeyRight;
                break;

            case -5:
                i = PlatformDetector.keyFire;
                break;

            default:
                try {
                    i = super.getKeyCode(keyCode);
                } catch (IllegalArgumentException ignored) {
                    i = 0;
                }
                break;
        }
        return i;
    }

    public String getKeyName(int keyCode) {
        return super.getKeyName(keyCode);
    }

    /**
     * The checks run in this order, so if two detected codes coincide the earlier mapping wins;
     * digit keys return themselves instead of a game action, and the detected none key returns
     * Integer.MIN_VALUE.
     */
    public int getGameAction(final int keyCode) {
        if (keyCode == PlatformDetector.softKeyRight) {
            return -6;
        }
        if (keyCode == PlatformDetector.softKeyLeft) {
            return -7;
        }
        if (keyCode == PlatformDetector.softKeyLeftAlt) {
            return -7;
        }
        if (keyCode == PlatformDetector.keyBack) {
            return -8;
        }
        if (keyCode == PlatformDetector.keyFire) {
            return -5;
        }
        if (keyCode == PlatformDetector.keyNone) {
            return Integer.MIN_VALUE;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode;
        }
        else {
            return super.getGameAction(keyCode);
        }
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /**
     * Re-applies the current screen size each time the canvas is shown.
     */
    protected void showNotify() {
        sizeChanged(screenWidth(), screenHeight());
    }

    protected void hideNotify() {
    }

    protected abstract void render(Painter g);

    /**
     * A switch between 240x320 and 320x240 swaps the stored size instead of setting it; the
     * 800x352 and 240x320 pairs, like any other size, set the reported size directly, and a
     * repaint follows in every case.
     */
    protected void sizeChanged(int w, int h) {
        if (w == 800 &&
            GameCanvas.altWidth == 240 &&
            h == 352 &&
            GameCanvas.altHeight == 320) {
            setScreenSize(800, 352);
        }
        else if (w == 240 &&
                 GameCanvas.altWidth == 800 &&
                 h == 320 &&
                 GameCanvas.altHeight == 352) {
            setScreenSize(240, 320);
        }
        else if (w == 240 && GameCanvas.altWidth == 320 && h == 320 && GameCanvas.altHeight == 240) {
            swapScreenSize();
        }
        else if (w == 320 && GameCanvas.altWidth == 240 && h == 240 && GameCanvas.altHeight == 320) {
            swapScreenSize();
        }
        else {
            setScreenSize(w, h);
        }
        repaint();
    }

    /**
     * Rebinds the shared Painter to this frame's Graphics before rendering.
     */
    protected final void paint(final Graphics g) {
        render(Painter.getInstance(g));
    }
}
