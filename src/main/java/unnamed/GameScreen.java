package unnamed;

/**
 * Canvas that owns the scene lifecycle. Key events reach the current scene only in STATE_RUNNING,
 * and each pass of run() advances the state by at most one step.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private SceneDirector director;

	/** State flag set when a progress update should be drawn. */
	private boolean progressDirty = false;

	/** Singleton instance. */
	private static GameScreen instance = null;

	/** Stop signal for the game loop. */
	private static volatile boolean stopRequested = false;

	/** Currently running scene, if any. */
	private Scene currentScene = null;

	/** Scene queued to be switched to. */
	private Scene nextScene = null;

	/** Current state of the render loop; see the state constants below. */
	private byte state;

	/** Current splash page index. */
	private int splashIndex = -1;

	/** System time recorded when the current splash page was shown. */
	private long splashStartTime;

	/** Flag indicating that the current splash page still needs to be initialised. */
	private boolean splashPending = true;

	/** Thread reference for the active game loop, or null when idle. */
	private volatile Thread thread = null;

	/** Current loading progress. */
    private int progress = 0;

	/** Timestamp refreshed by the loop while it lies within 14 seconds of the current time. */
	private static long lastTickTime = 0;

	// states of the render loop
	/** The initial scene is requested from the director. */
	private static final byte STATE_INITIAL_MENU = 0;
	/** Scene is being displayed. */
	private static final byte STATE_RUNNING = 3;
	/** A scene shutdown is in progress. */
	private static final byte STATE_CHANGING = 4;
	/** Just after changing a scene & before running a scene. */
	private static final byte STATE_CHANGED = 6;
	/** The new scene is being activated. */
	private static final byte STATE_RUN = 1;
	/** Step between activating a scene and running it. */
	private static final byte STATE_RESUME = 2;
	/** The current scene is being deactivated. */
	private static final byte STATE_BEFORE_FINISH = 5;
	/** Splash screens are displayed before anything else loads. */
	private static final byte STATE_SPLASH = -1;

	/** Creates the singleton instance at 240x320, ignoring the given size. */
	static public void createInstance( int width, int height ) {
		instance = new GameScreen( 240, 320 );
	}

	/** Returns the singleton GameScreen instance. */
	public static GameScreen getInstance() {
		if( instance == null ) {
			// A node built here keeps state at its default 0, which is STATE_INITIAL_MENU, so its
			// loop skips the splash pages and asks the director for the initial scene at once.
			instance = new GameScreen();
		}
		return instance;
	}

	/** Constructs a GameCanvas with the given logical dimensions. */
	private GameScreen( int width, int height ) {
		super( width, height );
		state = STATE_SPLASH;
		this.setFullScreenMode(true);
	}

	private GameScreen() {
	}
	
	public static int getScreenWidth(){
		return screenWidth;
	}
	
	public static int getScreenHeight(){
		return screenHeight;
	}

	/** Handles canvas resize and notifies the active scene of the new size. */
	protected final void sizeChanged( int wOld, int hOld ) {
		int wNew = screenWidth, hNew = screenHeight;
		boolean pano = false;

		// The four listed swaps (800x352 to 240x320 and back, 240x320 to 320x240 and back) each
		// restore the old size. Every other change also calls setSize with the old size. For
		// example, going from 800x352 to 240x320 sets 800x352 again.
		if( wOld == 800 && wNew == 240 && hOld == 352 && hNew == 320 ) {
			wNew = 800;
			hNew = 352;
			pano = true;
		}

		else if( wOld == 240 && wNew == 800 && hOld == 320 && hNew == 352 ) {
			wNew = 240;
			hNew = 320;
			pano = true;
		}

		else if( wOld == 240 && wNew == 320 && hOld == 320 && hNew == 240 ) {
			wNew = 240;
			hNew = 320;
			pano = true;
		}

		else if( wOld == 320 && wNew == 240 && hOld == 240 && hNew == 320 ) {
			wNew = 320;
			hNew = 240;
			pano = true;
		}

		if( pano ) {
			setSize( wNew, hNew );
		}
		else {
			setSize( wOld, hOld );
		}
		if( currentScene != null ) {
			currentScene.onSizeChanged( screenWidth, screenHeight );
		}
	}

	/** Triggers preference persistence and flags the loop for shutdown. */
	public static void stop() {
		PrefsStore.getInstance().save();
		stopRequested = true;
	}

	/** Dispatches repeated key events to the active scene. */
	protected final void keyRepeated( int keyCode ) {
		// Input during splash pages or a scene switch is dropped, not queued.
		if( state != STATE_RUNNING ) {
			return;
		}
		if( currentScene != null ) {
			currentScene.onKeyRepeated( keyCode );
		}
	}

	/** Dispatches key press events to the active scene. */
	protected final void keyPressed( int keyCode ) {
		if( state != STATE_RUNNING ) {
			return;
		}
		if( currentScene != null ) {
			currentScene.onKeyPressed( keyCode );
		}
	}

	/** Dispatches key release events to the active scene. */
	protected final void keyReleased( int keyCode ) {
		if( state != STATE_RUNNING ) {
			return;
		}
		if( currentScene != null ) {
			currentScene.onKeyReleased( keyCode );
		}
	}

	/** Notifies the active scene that the canvas became visible. */
	protected final void showNotify() {
		if( currentScene != null ) {
			currentScene.onHide();
		}
	}

	/** Notifies the active scene that the canvas is being hidden. */
	protected final void hideNotify() {
		if( currentScene != null ) {
			currentScene.onPause();
		}
	}

	/** Spawns the render loop thread. */
	public final void start() {
		// run() clears stopRequested when it begins, so only a stop() issued after that point ends
		// this loop.
		thread = new Thread( this );
		thread.start();
	}

	/**
	 * Main render loop. Drives the splash screens, scene lifecycle and per
	 * frame update/paint calls for the currently running scene.
	 */
	public final void run() {
		long startTime;
		stopRequested = false;
		// Start-up order is SPLASH, INITIAL_MENU, CHANGED, RUN, RESUME, RUNNING. A switch goes
		// RUNNING, CHANGING, BEFORE_FINISH, CHANGED, RUN, RESUME, RUNNING.
		while( !stopRequested ) {
			switch( state ) {
				case STATE_SPLASH:
					// display the splashes, independently of the global scheduler

					if( splashPending ) {
						// we have a splash page to process
						splashPending = false;
						splashStartTime = System.currentTimeMillis();
						splashIndex++;

						// splashIndex starts at -1 and is incremented before use, so the first
						// page is 0. With zero splashes the loop goes straight to
						// STATE_INITIAL_MENU.
						if( splashIndex < director.splashesCount() ) {
							director.prepareSplash( splashIndex );

							repaint( 0, 0, screenWidth, screenHeight );
							serviceRepaints();
						}
						else {
							// no more splashes to display, load the initial data
							state = STATE_INITIAL_MENU;
						}

					}
					else {
						// we are waiting for the end of the timeout
						long now = System.currentTimeMillis();
						// For example, a page shown at t=1000 with a delay of 2000 is replaced on
						// the first pass at or after t=3000.
						splashPending = now - splashStartTime >= director.splashDelay( splashIndex );
					}
					break;
				case STATE_INITIAL_MENU:
					// show the initial scene
					setNextScene( director.initialScene() );
					// With no current scene, setNextScene sets STATE_CHANGED, so the next pass
					// installs the scene without destroying anything.
					director.loadingFinished();

					// the initial scene has been set, will appear in the following step
					break;
				case STATE_CHANGED:
					// prepare all the scene's data
					currentScene = nextScene;
					nextScene = null;
					state = STATE_RUN;

					// ask for GC
					if( director.shouldCallGCOnSwitch() )
						collectGarbage();
					break;
				case STATE_RUN:
					currentScene.onShow(); // the new scene.
					director.sceneActivated( currentScene );
					state = STATE_RESUME;
					break;
				case STATE_RESUME:
					// refresh the tick timestamp
					startTime = System.currentTimeMillis();
					if( lastTickTime + 14000 > startTime ) {
						lastTickTime = startTime;
					}

					// continue running...
					state = STATE_RUNNING;
					break;
				case STATE_RUNNING:
					// info just before onUpdate
					startTime = System.currentTimeMillis();
					if( lastTickTime + 14000 > startTime ) {
						lastTickTime = startTime;
					}

					// main onUpdate call
					currentScene.onUpdate();

					repaint( 0, 0, screenWidth, screenHeight );
					// When lacksPlatform(64) is false, the repaint is only queued and this thread does
					// not wait for it.
					if( PlatformDetector.lacksPlatform( 64 ) ) {
						serviceRepaints();
					}

					// sleep
					long timeSpent = (System.currentTimeMillis() - startTime);
					// This paces frames to the scene's delay. With a delay of 50 and 20 ms spent,
					// the thread sleeps 30. When over budget it only yields. startTime is reused
					// as the sleep length.
					if( timeSpent < currentScene.getDelay() ) {
						try {
							startTime = currentScene.getDelay() - timeSpent;
							Thread.sleep( startTime );
						}
						catch( Exception ex ) {
						}
					} else {
						Thread.yield();
					}
					break;
				case STATE_CHANGING:
					// refresh the tick timestamp before the scene change
					startTime = System.currentTimeMillis();
					if( lastTickTime + 14000 > startTime ) {
						lastTickTime = startTime;
					}

					// pause scene
					state = STATE_BEFORE_FINISH;
					break;
				case STATE_BEFORE_FINISH:
					// The old scene is destroyed and reported before STATE_CHANGED replaces it
					// with nextScene.
					currentScene.onDestroy();
					director.sceneDeactivated( currentScene );
					state = STATE_CHANGED;
					break;
				default:
					break;
			}
		}

		// Only a scene in STATE_RUNNING gets onDestroy at exit. A scene in mid-switch is dropped
		// without it.
		if( currentScene != null && state == STATE_RUNNING ) {
			currentScene.onDestroy();
		}
		currentScene = null;

		// initialize state
		state = STATE_SPLASH;

		director.runLoopFinished();
	}

	/** Queues the given scene to be switched to. */
	public final void setNextScene( Scene scene ) {
		// A current scene must pass through CHANGING and BEFORE_FINISH so that it is destroyed
		// first. If this is called twice before the loop acts, the later scene wins.
		if( currentScene != null ) {
			// normal switching
			nextScene = scene;
			state = STATE_CHANGING;
		}
		else {
			// initial request
			nextScene = scene;
			state = STATE_CHANGED;
		}

		repaint( 0, 0, screenWidth, screenHeight );
	}

	/** Sets the painter's clip to the full screen area. */
	public static void clearBackground( Painter painter ) {
		painter.setClip( 0, 0, screenWidth, screenHeight );
	}

	/** Draws the bar along the bottom edge that holds the soft key labels. */
	public static void paintCommandBar( Painter painter ) {
		int height = Font.load( "f2" ).getHeight() + 2;
		painter.setColor( Palette.secondary );
		painter.fillRect( 0, screenHeight - height, screenWidth, height );
	}

	/** Renders the current frame (splash, progress bar or active scene) into the buffer. */
	protected final void render( Painter painter ) {
		clearBackground( painter );

		// A progress update replaces exactly one frame. Clearing the flag lets the next render
		// draw the splash or scene again.
		if( progressDirty ) {
			director.drawProgress( painter, progress );
			progressDirty = false;
		}
		else {
			// draw Logo info Splash
			if( state == STATE_SPLASH && splashIndex >= 0 ) {
				director.drawSplash( painter, splashIndex );
			}
			// draw scene
			else if( state == STATE_RUNNING || state == STATE_RESUME || state == STATE_CHANGING ) {
				currentScene.paint( painter );
			}
		}
	}

	/** Notifies a loading progress update to be drawn on the next render. */
	public final void setProgress( int progress ) {
		this.progress = progress;

		progressDirty = true;
		repaint( 0, 0, screenWidth, screenHeight );
		// This blocks the caller until the progress frame has been painted.
		serviceRepaints();
	}

	/** Forces garbage collection followed by a short pause. */
	public static void collectGarbage() {
		System.gc();
		try {
			Thread.sleep( 60 );
		}
		catch( InterruptedException ex ) {
			ex.printStackTrace();
		}
	}

	/** Registers the active SceneDirector responsible for scene loading and communication. */
	public final void setDirector( SceneDirector director ) {
		this.director = director;
	}

}
