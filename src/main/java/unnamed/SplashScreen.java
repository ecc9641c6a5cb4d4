/*
 * Runs the start-up sequence as a singleton scene driven by a state machine: a sound prompt (state
 * 0), a logo that eases down to the screen centre (1) and then drops off the bottom (2), an intro
 * image under a fading overlay (5), and a hand-off to the Screens scene (6). onUpdate advances the
 * state each tick and paint draws the matching frame, while the softkey handlers move on from
 * state 0. While Main.Paused is set, by onPause or by a size other than the MIDlet's, updates stop
 * and paint shows a wrapped landscape message instead.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import sports.goalenglizi.Layout;
import sports.goalenglizi.Main;

public final class SplashScreen extends SceneAdapter
{

    private SplashScreen()
    {
        logoImage = null;
        introImage = null;
        state = 0;
        // The logo starts horizontally centred and one full screen height above the top, so state
        // 1 slides it in from off-screen.
        logoX = GameScreen.getScreenWidth() >> 1;
        logoY = -GameScreen.getScreenHeight();
        soundName = null;
    }

    public static SplashScreen getInstance()
    {
        if(instance == null)
            instance = new SplashScreen();
        return instance;
    }

    public final void onShow()
    {
        try
        {
            logoImage = GameImage.load("/logo.png");
            introImage = GameImage.load("/intro.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        promptFont = Font.load("f1");
        softKeyFont = Font.load("f2");
        soundName = LocaleManager.getString("SYSTEM_SOUND");
    }

    public final long getDelay()
    {
        return 50L;
    }

    public final void onUpdate()
    {
        if(Main.Paused)
            return;
        switch(state)
        {
        case 0:
        default:
            return;

        case 6:
            GameScreen.getInstance().setNextScene(Screens.getInstance());
            return;

        case 1:
            // Eases toward the centre by a third of the remaining distance plus 3 each tick; the
            // +3 keeps the step at least 1, so the centre is always reached. On a 320-pixel screen
            // logoY goes -320, -159, -52, and so on up to 160.
            if(logoY < GameScreen.getScreenHeight() >> 1)
                logoY += ((GameScreen.getScreenHeight() >> 1) - logoY + 3) / 3;
            else
            {
                try
                {
                    // Holds the centred logo for one second by blocking the calling thread, then
                    // snaps it to the exact centre.
                    Thread.sleep(1000L);
                }
                catch(InterruptedException e) { }
                logoY = GameScreen.getScreenHeight() >> 1;
                state = 2;
            }
            return;

        case 2:
            // Falls until the logo's top passes the bottom edge. Each step is a third of the
            // distance already fallen plus 3, so it starts at 1 pixel and speeds up: 160, 161,
            // 162, 163, 165 on a 320-pixel screen.
            if(logoY < GameScreen.getScreenHeight() + (logoImage.image.getHeight() >> 1))
            {
                logoY += Math.abs(logoY - (GameScreen.getScreenHeight() >> 1) + 3) / 3;
            } else
            {
                state = 5;
                logoX = GameScreen.getScreenWidth() >> 1;
                // state is already 5 here, so the condition picks the off-screen value and logoY
                // returns to its starting position.
                logoY = state != 2 ? -GameScreen.getScreenHeight() : GameScreen.getScreenHeight() >> 1;
            }
            return;

        case 5:
            if(fadingOut)
            {
                fadeAlpha -= 17;
                if(fadeAlpha <= 0)
                {
                    fadeAlpha = 0;
                    fadingOut = false;
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
            } else
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e) { }
                // Each tick sleeps 100 ms and raises fadeAlpha by 17. From 0 it reaches exactly
                // 255 after 15 ticks and passes it on the 16th, which clamps it to 255, sets
                // fadingOut and moves to state 6.
                fadeAlpha += 17;
                if(fadeAlpha > 255)
                {
                    fadeAlpha = 255;
                    fadingOut = true;
                    state = 6;
                    return;
                }
            }
            break;
        }
        return;
    }

    public final void onPause()
    {
        // Saves whether MIDI sound was enabled before switching it off, so onHide can restore it.
        Main.Paused = true;
        if(MidiSound.loadEnabled())
            musicWasOn = true;
        else
            musicWasOn = false;
        MidiSound.setEnabled(false);
    }

    public final void onHide()
    {
        // Clears the pause flag and turns sound back on only if it was on when onPause ran.
        Main.Paused = false;
        if(musicWasOn)
            MidiSound.setEnabled(true);
    }

    public final void paint(Painter g)
    {
        if(!Main.Paused)
            switch(state)
            {
            case 0:
                // Prompt frame: a filled background, a white one-pixel border and the SYSTEM_SOUND
                // text centred, outlined in black and white.
                g.setColor(34);
                g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                g.setColor(ColorUtil.WHITE);
                g.drawRect(0, 0, GameScreen.getScreenWidth() - 1, GameScreen.getScreenHeight() - 1);
                g.setFont(promptFont);
                g.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, soundName, GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER, 0);
                // The left label is the No command and the right the Yes command, matching
                // onLeftSoftKey disabling sound and onRightSoftKey enabling it.
                drawSoftkeys(g, "COMMAND_NO", "COMMAND_YES");
                return;

            case 1:
            case 2:
                g.setColor(ColorUtil.WHITE);
                g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                g.drawImage(logoImage, logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
                return;

            case 5:
                g.setColor(Palette.primary);
                g.drawImage(introImage, GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                g.fillAlphaRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight(), fadeAlpha, Palette.primary);
                return;

            case 6:
            default:
                return;
            }
        // Reached only while paused. The LANDE_SCAPE_MSG text is upper-cased and wrapped to two
        // thirds of the width, and the wrapped lines are stored back into Main.landScapeMSG on
        // every paint.
        g.setColor(Palette.primary);
        g.fillRect(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
        g.setColor(Palette.secondary);
        Main.landScapeMSG = TextWrapper.wrap(null, LocaleManager.getString("LANDE_SCAPE_MSG").toUpperCase(), GameScreen.getInstance().getWidth() - GameScreen.getInstance().getWidth() / 3, Layout.font);
        for(int i = 0; i < Main.landScapeMSG.size(); i++)
        {
            // Each line is centred horizontally; the block starts half a line above the vertical
            // centre and advances one font height per line.
            g.drawString(Main.landScapeMSG.elementAt(i).toString().toUpperCase(), GameScreen.getInstance().getWidth() / 2 - Layout.font.stringWidth(Main.landScapeMSG.elementAt(i).toString().toUpperCase()) / 2, GameScreen.getInstance().getHeight() / 2 + Layout.font.getHeight() * i - Layout.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

        }

    }

    // draws the command bar with the localized left and right softkey labels
    private void drawSoftkeys(Painter g, String leftKey, String rightKey)
    {
        GameScreen.getInstance();
        GameScreen.paintCommandBar(g);
        g.setFont(softKeyFont);
        g.setColor(Palette.primary);
        // A null or empty key leaves that side blank.
        if(leftKey != null && !leftKey.equals(""))
            g.drawString(LocaleManager.getString(leftKey), 1, GameScreen.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
        if(rightKey != null && !rightKey.equals(""))
            g.drawString(LocaleManager.getString(rightKey), GameScreen.getScreenWidth() - 1, GameScreen.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void onSizeChanged(int w, int h)
    {
        // Any size other than the MIDlet's fixed dimensions pauses the scene; returning to exactly
        // those dimensions resumes it.
        if(w == Main.MIDLET_WIDTH && h == Main.MIDLET_HEIGHT)
        {
            Main.Paused = false;
            System.err.println("game resume");
        } else
        if(w != Main.MIDLET_WIDTH || h != Main.MIDLET_HEIGHT)
        {
            Main.Paused = true;
            System.err.println((new StringBuffer()).append("size changed the game must be paused w=").append(w).append(" h=").append(h).toString());
        }
    }

    public final boolean onFire()
    {
        return onRightSoftKey();
    }

    public final boolean onRightSoftKey()
    {
        // Only the prompt reacts: accepting enables sound and starts the logo animation. Other
        // states ignore the key but still report it as handled.
        if(!Main.Paused)
            switch(state)
            {
            case 0:
                MidiSound.setEnabled(true);
                state = 1;
                break;
            }
        return true;
    }

    public final boolean onLeftSoftKey()
    {
        // Declining disables sound and starts the logo animation; in any later state this key
        // jumps straight to the hand-off in state 6.
        if(Main.Paused)
            return true;
        switch(state)
        {
        case 0:
            state = 1;
            MidiSound.setEnabled(false);
            break;

        default:
            state = 6;
            break;
        }
        return true;
    }

    public final void onDestroy()
    {
        // Releases images and fonts only; the cached instance and its state remain, and onShow
        // loads the resources again.
        logoImage = null;
        introImage = null;
        promptFont = null;
        softKeyFont = null;
    }

    public final String toString()
    {
        return getClass().getName();
    }

    private boolean fadingOut;
    private int fadeAlpha;
    private GameImage logoImage;
    private GameImage introImage;
    private Font promptFont;
    private Font softKeyFont;
    private byte state;
    private static SplashScreen instance;
    private static boolean musicWasOn;
    private int logoX;
    private int logoY;
    private String soundName;

}
