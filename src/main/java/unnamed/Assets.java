/*
 * Loads the game's images into static fields in groups, one method per screen or feature, and
 * drops some of them again with matching unload methods. Other code reads the public fields
 * directly after the right load method has run. Sheets are built by pairing a PNG with a binary
 * resource through loadSheet, and loadTeam reports loading progress to the GameScreen singleton as
 * it goes.
 */
package unnamed;

import java.io.IOException;

public final class Assets
{

    public static void loadMenu()
    {
        try
        {
            // Each field is loaded only while null, so repeated calls reuse what is already
            // loaded; any exception ends the whole block silently and leaves the later fields
            // null.
            if(menuView == null)
                menuView = GameImage.load("/menu_view.png");
            if(menuHeader == null)
                menuHeader = GameImage.load("/menu_header.png");
            if(menuFooter == null)
                menuFooter = GameImage.load("/menu_footer.png");
            if(commandsImage == null)
                commandsImage = GameImage.load("/commands.png");
            if(commandsSheet == null)
                commandsSheet = loadSheet("commands.png", "commands.ebin");
        }
        catch(Exception exception) { }
    }

    public static void unloadMenu()
    {
        // Only these four images are cleared; commandsSheet stays set, so the next loadMenu skips
        // rebuilding it.
        menuView = null;
        menuHeader = null;
        menuFooter = null;
        commandsImage = null;
    }

    public static void loadTeam()
    {
        try
        {
            // menuTitle has its own try, so a failure here is printed and the remaining team
            // assets are still attempted.
            if(menuTitle == null)
                menuTitle = GameImage.load("/menutitle.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // Progress goes 10, 30, 60 as groups finish; unlike the menu group, these fields have
            // no null checks and are reloaded on every call.
            GameScreen.getInstance().setProgress(10);
            teamLogos = GameImage.load("/teamlogos.png");
            teamLogosSheet = loadSheet("teamlogos.png", "teamlogos.ebin");
            arrowLeft = GameImage.load("/arrow_left.png");
            arrowRight = GameImage.load("/arrow_right.png");
            logoChooser = GameImage.load("/logo_chooser.png");
            GameScreen.getInstance().setProgress(30);
            menuTitleImage = GameImage.load("/menu_title.png");
            GameScreen.getInstance().setProgress(60);
            suitSheet = PalettedPng.fromResource("/suit.png");
            locNameBg = GameImage.load("/loc_name_bg.png");
        }
        catch(Exception exception) { }
    }

    public static void loadR()
    {
        try
        {
            rIcon = GameImage.load("/r.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void unloadR()
    {
        rIcon = null;
    }

    public static void loadStandings()
    {
        try
        {
            standings = GameImage.load("/standings.png");
            good = GameImage.load("/good.png");
            byck = GameImage.load("/byck.png");
            // The local image is held only through the SheetSprite built from it with the
            // arguments 1 and 4.
            GameImage logoSheet = GameImage.load("/ph.png");
            placeholderSheet = new SheetSprite(1, 4, logoSheet);
        }
        catch(Exception exception) { }
    }

    private static SheetSprite loadSheet(String imgName, String resName)
    {
        // The binary resource is read first; if the image then fails to load, the error is printed
        // and the SheetSprite is still built with a null image.
        byte data[] = ResourceLoader.readResource(resName);
        GameImage image = null;
        try
        {
            image = GameImage.load(imgName);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return new SheetSprite(image, data);
    }

    public static GameImage menuView;
    public static GameImage menuHeader;
    public static GameImage menuFooter;
    private static GameImage commandsImage;
    public static SheetSprite commandsSheet;
    public static GameImage menuTitle;
    public static GameImage teamLogos;
    public static SheetSprite teamLogosSheet;
    public static GameImage arrowLeft;
    public static GameImage arrowRight;
    public static GameImage logoChooser;
    public static GameImage menuTitleImage;
    public static GameImage extraImage;
    public static GameImage standings;
    public static GameImage good;
    public static GameImage byck;
    public static GameImage locNameBg;
    public static GameImage rIcon;
    public static SheetSprite placeholderSheet;
    public static PalettedPng suitSheet;
}
