package unnamed;

/**
 * What one SnapshotStore was saved from: the sprites whose states its cells hold, in slot order,
 * and the kind passed to StateHistory.saveState.
 */
public final class FrameInfo
{
	public Sprite[] sprites;
	public int kind;

	public FrameInfo(Sprite[] sprites, int kind)
	{
		this.sprites = sprites;
		this.kind = kind;
	}

	/** Puts every sprite back into the state its slot holds. */
	public final void restore(SnapshotStore store)
	{
		for (int i = 0; i < sprites.length; i++)
		{
			store.restoreState(i, sprites[i]);
		}
	}
}
