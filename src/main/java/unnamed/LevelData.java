/*
 * Keeps one shared store of stadium themes and teams, each read from a config resource on first
 * use and cached until reset clears it. Every getter calls its loader first, so callers need no
 * set-up order. loadLevel must run before the height getters, and before the public image fields
 * hold anything. It finds a theme by name and composes a screen-wide backdrop into sceneBuffer.
 * Unless the load is for the menu, it also loads the theme's other images into the public fields.
 */
package unnamed;

import java.util.Vector;

public final class LevelData {
	
	private static LevelData instance;
	
	private Vector levels;
	
	private Vector teams;
	
	private int levelCount = 0;
	
	private int teamCount = 0;
	
	private StadiumTheme currentLevel;

        public GameImage backgroundImage;
        public GameImage sceneBuffer;
        public GameImage titleImage;
        public GameImage logoImage;
        public GameImage iconImage;

	public boolean scrollable;
	
	public GameImage[] frameImages;
	
	
	public static LevelData getInstance() {
		if ( instance == null ) {
			instance = new LevelData();
		}			 
		return instance;
	}
	
	private LevelData() {
	}
	
	/**
	 * Returns at once while levels is cached. Each LEVEL section of levels.cfg becomes one
	 * StadiumTheme in file order, so a level's index is its position in the file.
	 */
	private void loadLevels() {
		if ( levels != null ) {
			return;
		}
		final ResourceLoader rs = ResourceLoader.getInstance();
		final String xml = rs.readText( "/levels.cfg" );
		final Vector levs = TextWrapper.parseSection("LEVEL", xml);
		levelCount = levs.size();
		levels = new Vector( levelCount );
		for ( int i = 0; i < levelCount; i++ ) {
			final StadiumTheme theme = new StadiumTheme( (String)levs.elementAt( i ) );
			levels.addElement( theme );
		}
	}
	
	/**
	 * Uses the same caching rule as loadLevels, with each TEAM section of teams.cfg becoming one
	 * TeamInfo.
	 */
	private void loadTeams() {
		if ( teams != null ) {
			return;
		}
		final ResourceLoader rs = ResourceLoader.getInstance();
		final String xml = rs.readText( "/teams.cfg" );
		final Vector teamsT = TextWrapper.parseSection("TEAM", xml);
		teamCount = teamsT.size();
		teams = new Vector( teamCount );
		for ( int i = 0; i < teamCount; i++ ) {
			final TeamInfo tm = new TeamInfo( (String)teamsT.elementAt( i ) );
			teams.addElement( tm );
		}
	}
	
	/**
	 * With both vectors gone, the next getter re-reads its config file. The count fields keep
	 * their old values until that reload sets them again.
	 */
	public final void reset() {
		teams = levels = null;
		backgroundImage = sceneBuffer = logoImage = null;
		frameImages = null;
		iconImage = null;
	}
	
	public final int getTeamCount() {
		loadTeams();
		return teamCount;
	}
	
	public final Vector getTeams() {
		loadTeams();
		return teams;
	}
	
	public final TeamInfo getTeam( final int i ) {
		loadTeams();
		return (TeamInfo)teams.elementAt( i );
	}
	
	public final int getLevelCount() {
		loadLevels();
		return levelCount;
	}
	
	public final String getLevelName( int level ) {
		loadLevels();
		return ( (StadiumTheme)levels.elementAt( level ) ).name;
	}
	
	public final void loadLevel( String levelName, boolean forMenu ) {
		int i = -1, j = 0;
		loadLevels();
		// Names must match exactly, including case. If nothing matches, i stays -1 and elementAt
		// throws before the try below is reached.
		for ( ; j < levelCount; j++ ) {
			if ( ( (StadiumTheme)levels.elementAt( j ) ).name.compareTo( levelName ) == 0) {
				i = j;
				break;
			}
		}
		loadLevels();
		currentLevel = (StadiumTheme)levels.elementAt( i );
		
		// Any exception ends loading here with no report. Fields assigned before it hold their new
		// images, and the later ones keep their earlier values.
		try {
			final GameImage scenery = GameImage.load( currentLevel.placeImage );
			final GameImage tiler = GameImage.load( currentLevel.horizonImage );
			final int strifeWidth = GameScreen.getScreenWidth();
			int skyHeight = scenery.image.getHeight();
			sceneBuffer = GameImage.create( strifeWidth, skyHeight );

			final Painter solidGead = sceneBuffer.getGraphics();
			int cX = strifeWidth / 2;
			int tw = tiler.image.getWidth();
			int sceneryWidth = scenery.image.getWidth();
			solidGead.drawImage( scenery, cX - sceneryWidth / 2, 0, 0 );

			// The left half of the horizon image is tiled leftward from the scenery's left edge,
			// and its right half rightward from the right edge. With screen 240, scenery 160 and
			// horizon 40, the scenery spans 40 to 200; left tiles land at 20 and 0, right tiles at
			// 200 and 220.
			for( i = cX - sceneryWidth / 2; i > 0; i -= tw / 2 ) {
				solidGead.drawImageClipped( tiler, 0, 0, tw / 2, skyHeight, i - tw / 2, 0 );
			}

			for( i = cX + sceneryWidth / 2; i < strifeWidth; i += tw / 2 ) {
				solidGead.drawImageClipped( tiler, tw / 2, 0, tw / 2, skyHeight, i, 0 );
			}

			if ( forMenu ) {
				return;
			}
			logoImage = GameImage.load( currentLevel.crossbarImage );
			
			final int size = currentLevel.landscapeImages.size();
			frameImages = new GameImage[ size ];
			for ( i = 0; i < size; i++ ) {
				frameImages[i] = GameImage.load( (String)currentLevel.landscapeImages.elementAt( i ) );
			}
			backgroundImage = GameImage.load( currentLevel.wallImage );
			iconImage = GameImage.load( currentLevel.borderImage );
			scrollable = currentLevel.transparentWall;
			titleImage = GameImage.load( currentLevel.groundImage );
		
		} catch ( Exception ex ) {
		}
	}
	
	public final int getSceneBufferHeight() {
		return sceneBuffer.image.getHeight();
	}
	
	public final int getBackgroundHeight() {
		return backgroundImage.image.getHeight();
	}
	
}
