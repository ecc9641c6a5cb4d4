package unnamed;

import java.io.IOException;

/**
 * Static image cache shared by the menus. Each loader runs in one try block, so the first failure
 * skips the rest of that block and leaves those fields unchanged.
 */
public final class Assets
{

    /**
     * The null checks make repeated calls load only what is missing.
     */
    public static void loadMenu()
    {
        try
        {
            if(menuView == null)
                menuView = Image2.load("/menu_view.png");
            if(menuHeader == null)
                menuHeader = Image2.load("/menu_header.png");
            if(menuFooter == null)
                menuFooter = Image2.load("/menu_footer.png");
            if(commandsImage == null)
                commandsImage = Image2.load("/commands.png");
            if(commandsSheet == null)
                commandsSheet = loadSheet("commands.png", "commands.ebin");
        }
        catch(Exception exception) { }
    }

    /**
     * commandsSheet is kept, so a later loadMenu() does not rebuild it.
     */
    public static void unloadMenu()
    {
        menuView = null;
        menuHeader = null;
        menuFooter = null;
        commandsImage = null;
    }

    public static void loadTeam()
    {
        try
        {
            if(menuTitle == null)
                menuTitle = Image2.load("/menutitle.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // Unlike menuTitle, these are reloaded on every call. The progress values 10, 30 and 60
        // track how far loading has got.
        try
        {
            GameScreen.getInstance().setProgress(10);
            teamLogos = Image2.load("/teamlogos.png");
            teamLogosSheet = loadSheet("teamlogos.png", "teamlogos.ebin");
            arrowLeft = Image2.load("/arrow_left.png");
            arrowRight = Image2.load("/arrow_right.png");
            logoChooser = Image2.load("/logo_chooser.png");
            GameScreen.getInstance().setProgress(30);
            menuTitleImage = Image2.load("/menu_title.png");
            GameScreen.getInstance().setProgress(60);
            suitSheet = PalettedPng.fromResource("/suit.png");
            locNameBg = Image2.load("/loc_name_bg.png");
        }
        catch(Exception exception) { }
    }

    public static void loadR()
    {
        try
        {
            rIcon = Image2.load("/r.png");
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
            standings = Image2.load("/standings.png");
            good = Image2.load("/good.png");
            byck = Image2.load("/byck.png");
            Image2 logoSheet = Image2.load("/ph.png");
            placeholderSheet = new SheetSprite(1, 4, logoSheet);
        }
        catch(Exception exception) { }
    }

    /**
     * If the image fails to load, the sheet is still built, with a null image.
     */
    private static SheetSprite loadSheet(String imgName, String resName)
    {
        ResourceLoader.getInstance();
        byte data[] = ResourceLoader.readResource(resName);
        Image2 image = null;
        try
        {
            image = Image2.load(imgName);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        SheetSprite sheet = new SheetSprite(image, data);
        return sheet;
    }

    public static Image2 menuView;
    public static Image2 menuHeader;
    public static Image2 menuFooter;
    private static Image2 commandsImage;
    public static SheetSprite commandsSheet;
    public static Image2 menuTitle;
    public static Image2 teamLogos;
    public static SheetSprite teamLogosSheet;
    public static Image2 arrowLeft;
    public static Image2 arrowRight;
    public static Image2 logoChooser;
    public static Image2 menuTitleImage;
    public static Image2 extraImage;
    public static Image2 standings;
    public static Image2 good;
    public static Image2 byck;
    public static Image2 locNameBg;
    public static Image2 rIcon;
    public static SheetSprite placeholderSheet;
    public static PalettedPng suitSheet;
}
