package unnamed;

/**
 * The last updates of one board: each saveState stores the units and the ball in a SnapshotStore,
 * keeping at most size of them. replayNext shows them again one per call, oldest first, and play
 * puts back the state from before the replay.
 */
public final class StateHistory
{
	private GameBoard board;
	private SnapshotStore[] frames;
	private int head;
	private int count;
	private int replayPos;
	private SnapshotStore live;

	public StateHistory(GameBoard board, int size)
	{
		this.board = board;
		frames = new SnapshotStore[size];
		clear();
	}

	public final void clear()
	{
		head = 0;
		count = 0;
		replayPos = -1;
		live = null;
	}

	public final void saveState(int kind)
	{
		frames[head] = capture(kind);
		head = (head + 1) % frames.length;
		if (count < frames.length)
		{
			count++;
		}
	}

	private SnapshotStore capture(int kind)
	{
		Sprite[] sprites = new Sprite[board.units.length + 1];
		for (int i = 0; i < board.units.length; i++)
		{
			sprites[i] = board.units[i];
		}
		sprites[board.units.length] = board.ball;
		SnapshotStore store = new SnapshotStore(sprites.length);
		store.handler = new FrameInfo(sprites, kind);
		for (int i = 0; i < sprites.length; i++)
		{
			store.saveState(i, sprites[i]);
		}
		return store;
	}

	/**
	 * The first call after a save keeps the live state; each call then shows the next stored
	 * update until the history is used up.
	 */
	public final void replayNext()
	{
		if (replayPos < 0)
		{
			live = capture(0);
			replayPos = 0;
		}
		if (replayPos < count)
		{
			SnapshotStore store = frames[(head - count + replayPos + frames.length) % frames.length];
			store.handler.restore(store);
			replayPos++;
		}
	}

	public final boolean isAtHistoryEnd()
	{
		return replayPos >= count;
	}

	/** Ends a replay and returns the sprites to where play stood. */
	public final void play()
	{
		if (live != null)
		{
			live.handler.restore(live);
		}
		live = null;
		replayPos = -1;
	}
}
