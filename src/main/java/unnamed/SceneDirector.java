package unnamed;

/**
 * What GameScreen and the scenes ask of the game: splash pages, the first scene, the loop's end
 * and the hand-over between scenes.
 */
public interface SceneDirector
{
	int splashesCount();

	long splashDelay(int i);

	void prepareSplash(int i);

	void loadingFinished();

	void drawSplash(Painter g, int i);

	void drawProgress(Painter g, int progress);

	void runLoopFinished();

	Scene initialScene();

	void sceneDeactivated(Scene scene);

	void sceneActivated(Scene scene);

	boolean shouldCallGCOnSwitch();

	void vibrate(int millis);

	void sceneFinished(SceneAdapter screen);

	void showRootMenu(SceneAdapter scene);

	void startStadiumMatch(TeamInfo homeTeam, TeamInfo awayTeam, String name, int playerCount, int length, SceneAdapter returnTo, boolean tournament);

	void drawMenuBackground(Painter g);
}
