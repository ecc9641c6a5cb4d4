/*
 * Acts as the game's entry point and scene director: startApp loads resources, reads config.xml
 * and its locale list, then builds a 240x320 GameScreen, shows it and hands it this object as its
 * SceneDirector before starting it. The match flow shares one piece of state, returnScene.
 * startStadiumMatch stores it, sceneFinished passes MatchScreen's score to MatchResultScene, and
 * when that scene ends, play goes back to the stored scene. Most other director callbacks do
 * nothing or return zero.
 */
package sports.goalenglizi;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import jo.mrd.microedition.midlet.GameException;
import jo.mrd.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.ColorUtil;
import unnamed.FontLoader;
import unnamed.LocaleManager;
import unnamed.MarkupParser;
import unnamed.MatchResultScene;
import unnamed.MatchScreen;
import unnamed.Painter;
import unnamed.ResourceStream;
import unnamed.Scene;
import unnamed.SceneAdapter;
import unnamed.SceneDirector;
import unnamed.Screens;
import unnamed.SplashScreen;
import unnamed.TeamInfo;
import unnamed.TournamentScreen;
import unnamed.GameScreen;
import unnamed.XmlNode;

public class Main extends MIDlet implements SceneDirector 
{
    public static int MIDLET_WIDTH;
    public static int MIDLET_HEIGHT;
    public static boolean Paused = false;
    public static boolean soundFlag;
    public static Vector landScapeMSG = new Vector();
	/**
	 * Set by the constructor, so getInstance returns null until the MIDlet has been created.
	 */
	private static Main instance;
    /**
     * The scene to go back to after a match's result screen; null until startStadiumMatch first
     * runs.
     */
    private SceneAdapter returnScene = null;
    public static final int SCREEN_W = 240;
    public static final int SCREEN_H = 320;

    public static Main getInstance()
    {
    	return instance;
    }

    public Main()
    {
    	instance = this;
    }

    protected void startApp()
    {
        // Fonts and pack indexes are read before config.xml is opened through ResourceStream. A
        // failure here is only printed, and start-up carries on.
        try {
            FontLoader.load("/fonts.res");
            ResourceStream.readIndex("/0.pak");
            ResourceStream.readIndex("/1.pak");
            ResourceStream.readIndex("/2.pak");
            ResourceStream.readIndex("/3.pak");
            ResourceStream.readIndex("/4.pak");
            ResourceStream.readIndex("/ads.pak");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MarkupParser parser = new MarkupParser();
        XmlNode root = parser.parse(ResourceStream.open("config.xml"), true);
        // A missing or empty config is only reported; start-up continues, and the null check on
        // the next call covers a null root.
        if (root == null || root.getChildCount() == 0) {
            System.err.println("config.xml file missed");
        }
        // The locale list comes from the "locales" child of config.xml's root; without one, no
        // locales are loaded and the strings follow the system locale.
        LocaleManager.loadLocales(root == null ? null : root.findChildById("locales"));
        GameScreen.collectGarbage();
        GameScreen.createInstance(240, 320);
        // Kept equal to the size passed to createInstance just above.
        Main.MIDLET_WIDTH = 240;
        Main.MIDLET_HEIGHT = 320;
        // The order matters: the screen is shown and given this director before start() runs.
        getDisplay().setScreen(GameScreen.getInstance());
        GameScreen.getInstance().setDirector(this);
        GameScreen.getInstance().start();
    }

    protected void destroyApp(boolean flag)
    {
    }

    /**
     * Zero splashes means none of the splash callbacks below has any work to do.
     */
    public int splashesCount()
    {
        return 0;
    }

    public long splashDelay(int i)
    {
        return 0L;
    }

    public void prepareSplash(int i)
    {
    }

    public void loadingFinished()
    {
    }

    public void drawSplash(Painter g, int i)
    {
    }

    public void drawProgress(Painter g, int progress)
    {
        GameScreen.getInstance();
        GameScreen.clearBackground(g);
        g.setColor(ColorUtil.BLACK);
        // The bar is 5 pixels tall and sits 4 pixels above the bottom edge. For a 240x320 screen,
        // halfWidth is 120, so the bar spans x 60 to 180 at y 311.
        int y = GameScreen.getScreenHeight() - 5 - 4;
        int x = (GameScreen.getScreenWidth() - Layout.halfWidth) / 2;
        g.fillRect(x, y, Layout.halfWidth, 5);
        g.setColor(ColorUtil.WHITE);
        g.drawRect(x, y, Layout.halfWidth, 5);
        // The inner fill is inset by 2 pixels on each side. For example, progress 50 gives (120 -
        // 4) * 50 / 100 = 58 pixels.
        g.fillRect(x + 2, y + 2, (Layout.halfWidth - 4) * progress / 100, 2);
    }

    public void runLoopFinished()
    {
        try {
            // Any exception from destroyApp is printed, and notifyDestroyed still runs so the
            // application exits.
            destroyApp(true);
        }
        catch(GameException ex) {
            ex.printStackTrace();
        }
        notifyDestroyed();
    }

    public Scene initialScene()
    {
        System.err.println("init");
        return SplashScreen.getInstance();
    }

    public void sceneDeactivated(Scene scene)
    {
    }

    public void sceneActivated(Scene scene)
    {
    }

    public boolean shouldCallGCOnSwitch()
    {
        return false;
    }

    public void vibrate(int millis)
    {
    }

    public void sceneFinished(SceneAdapter screen)
    {
        // Only MatchScreen and MatchResultScene lead to another scene here; when any other scene
        // finishes, nothing changes.
        if (screen == MatchScreen.getInstance())
        {
            // The score goes to the tournament only when the match was started with the tournament
            // screen as its return scene.
            if (returnScene == TournamentScreen.getInstance())
            {
                TournamentScreen.getInstance().onMatchResult(MatchScreen.getInstance().players[0].score, MatchScreen.getInstance().players[1].score);
            }
            
            // A match counts as won only if player 0 scored strictly more, so a 2-2 draw gives
            // setWon(false).
            MatchResultScene.getInstance().setWon(MatchScreen.getInstance().players[0].score > MatchScreen.getInstance().players[1].score);
            MatchResultScene.getInstance().setLevelName(MatchScreen.getInstance().levelName);
            GameScreen.getInstance().setNextScene(MatchResultScene.getInstance());
        }
        else if (screen == MatchResultScene.getInstance())
        {
            GameScreen.getInstance().setNextScene(returnScene);
        }
    }

    public void showRootMenu(SceneAdapter scene)
    {
        // The scene argument is ignored; the root menu always follows.
        GameScreen.getInstance().setNextScene(Screens.getInstance());
    }

    public void startStadiumMatch(TeamInfo homeTeam, TeamInfo awayTeam, String name, int playerCount, int length, SceneAdapter returnTo, boolean tournament)
    {
        returnScene = returnTo;
        MatchScreen.getInstance().setup(name, homeTeam, awayTeam, playerCount, length, tournament);
        // The screen stack is sent back to its root before the match starts, and returnTo is kept
        // for after the result screen.
        Screens.getInstance().returnToRoot();
        GameScreen.getInstance().setProgress(5);
        GameScreen.getInstance().setNextScene(MatchScreen.getInstance());
    }

    public void drawMenuBackground(Painter g)
    {
        g.drawImage(Assets.menuHeader, 0, 0, 0);
        // The view is drawn directly below the header, and the footer is anchored bottom-left at
        // the screen height.
        g.drawImage(Assets.menuView, 0, Assets.menuHeader.image.getHeight(), 0);
        g.drawImage(Assets.menuFooter, 0, GameScreen.getScreenHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

}
