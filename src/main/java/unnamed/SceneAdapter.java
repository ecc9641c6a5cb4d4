package unnamed;

/**
 * Scene with empty defaults. A key press is turned into onFire (-5), onLeftSoftKey (-6) or
 * onRightSoftKey (-7) for scenes that have no key handler of their own.
 */
public abstract class SceneAdapter implements Scene
{
	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onPause()
	{
	}

	public long getDelay()
	{
		return 50L;
	}

	public void onUpdate()
	{
	}

	public void paint(Painter g)
	{
	}

	public void onSizeChanged(int w, int h)
	{
	}

	public void onKeyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case -5:
			onFire();
			break;
		case -6:
			onLeftSoftKey();
			break;
		case -7:
			onRightSoftKey();
			break;
		}
	}

	public void onKeyReleased(int keyCode)
	{
	}

	public void onKeyRepeated(int keyCode)
	{
	}

	public void onDestroy()
	{
	}

	public boolean onFire()
	{
		return false;
	}

	public boolean onLeftSoftKey()
	{
		return false;
	}

	public boolean onRightSoftKey()
	{
		return false;
	}
}
