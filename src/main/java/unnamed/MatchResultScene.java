/*
 * Shows the match result over the stadium scenery. onShow loads the menu assets and the font,
 * wraps the localized won or lost message to the screen width less 10, and builds the scenery
 * strip from the level set by setLevelName, so setWon and setLevelName must be called before the
 * scene is shown. paint draws the menu background, the scenery and the centred message, or a
 * full-screen orientation notice while Main.Paused is set. onPause saves whether music was playing
 * and silences it, and onHide turns it back on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sports.goalenglizi.Main;

/**
 * Shown after every match: won or lost over the scenery of the stadium the match was played in.
 * Any key hands back to the director, which returns to the scene the match was started from.
 */
public final class MatchResultScene extends SceneAdapter {
    /**
     * Created lazily by getInstance, so won and levelName stay on the one instance from match to
     * match until they are set again.
     */
    private static MatchResultScene instance;
    private boolean won;
    /**
     * The level name of the stadium, MatchScreen.levelName.
     */
    private String levelName;
    private GameImage scenery;
    private Font font;
    private Vector messageLines;

    /**
     * Written by onPause and read by onHide, so music comes back on only if it was enabled when
     * the scene was paused.
     */
    private static boolean musicWasPlaying;

    public static MatchResultScene getInstance() {
        if (MatchResultScene.instance == null) {
            MatchResultScene.instance = new MatchResultScene();
        }

        return MatchResultScene.instance;
    }

    private MatchResultScene() {
        super();
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public void setLevelName(String name) {
        this.levelName = name;
    }

    public void onShow() {
        Assets.loadMenu();
        this.font = Font.load("f1");
        this.messageLines = TextWrapper.wrap(null, LocaleManager.getString(this.won ? "MATCH_WON" : "MATCH_LOST"), GameScreen.getScreenWidth() - 10, this.font);
        // Built the way the tournament's end screen builds the home city's strip.
        LevelData.getInstance().loadLevel(this.levelName, true);
        this.scenery = LevelData.getInstance().sceneBuffer;
    }

    public void onPause() {
        Main.Paused = true;
        MatchResultScene.musicWasPlaying = MidiSound.loadEnabled();
        MidiSound.setEnabled(false);
    }

    public void onHide() {
        Main.Paused = false;
        if (MatchResultScene.musicWasPlaying) {
            MidiSound.setEnabled(true);
        }
    }

    public void onSizeChanged(int width, int height) {
        // Paused whenever the canvas size differs from the midlet's design size, for example after
        // a rotation. While paused, paint shows the notice and key presses are ignored.
        Main.Paused = width != Main.MIDLET_WIDTH || height != Main.MIDLET_HEIGHT;
    }

    public void paint(Painter painter) {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight();
        if (Main.Paused) {
            painter.setColor(ColorUtil.WHITE);
            painter.fillRect(0, 0, width, height);
            painter.setColor(ColorUtil.BLACK);
            painter.setFont(this.font);
            // Rewrapped on every paused paint into the shared Main.landScapeMSG at two thirds of
            // the width. The first line starts half a line above the middle of the screen.
            Main.landScapeMSG = TextWrapper.wrap(null, LocaleManager.getString("LANDE_SCAPE_MSG").toUpperCase(), width - width / 3, this.font);
            for (int line = 0; line < Main.landScapeMSG.size(); line++) {
                painter.drawString((String)Main.landScapeMSG.elementAt(line), width / 2, height / 2 + this.font.getHeight() * line - this.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }

        Main.getInstance().drawMenuBackground(painter);
        int top = Assets.menuHeader.image.getHeight();
        if (this.scenery != null) {
            painter.drawImage(this.scenery, 0, top, 0);
            top += this.scenery.image.getHeight();
        }

        // The message is centred in the space left between the scenery and the screen bottom.
        painter.setFont(this.font);
        // Centres the text block between top and height: with top 100, height 320 and two lines of
        // 20, y = (100 + 320 - 40) / 2 = 190, so the lines are drawn at 190 and 210.
        int y = (top + height - this.messageLines.size() * this.font.getHeight()) / 2;
        for (int line = 0; line < this.messageLines.size(); line++) {
            painter.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, (String)this.messageLines.elementAt(line), width / 2, y + line * this.font.getHeight(), Graphics.TOP | Graphics.HCENTER, 0);
        }
    }

    public void onKeyPressed(int keyCode) {
        if (!Main.Paused) {
            Main.getInstance().sceneFinished(this);
        }
    }

    public void onDestroy() {
        // Only the scenery reference is released; onShow loads it again the next time the scene is
        // shown.
        this.scenery = null;
    }
}
