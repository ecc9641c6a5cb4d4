package unnamed;

/**
 * A screen that GameScreen runs: it is shown, updated and painted every getDelay() milliseconds,
 * gets the keys, and is destroyed when the next scene takes over. onPause is called when the
 * canvas is hidden and onHide when it is shown again.
 */
public interface Scene
{
	void onShow();

	void onHide();

	void onPause();

	long getDelay();

	void onUpdate();

	void paint(Painter g);

	void onSizeChanged(int w, int h);

	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

	void onKeyRepeated(int keyCode);

	void onDestroy();
}
