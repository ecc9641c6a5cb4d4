package unnamed;

/**
 * <h1>SnapshotStore</h1>
 * Saves and restores sprite states.
 */
public final class SnapshotStore
{
	/**
	 * Slots are filled by saveState. A restore expects its index, or the temp slot, to have been
	 * saved first.
	 */
	public Cell[] states;
	private Cell tempState;
	public FrameInfo handler;

	public SnapshotStore(int size)
	{
		states = new Cell[size];
	}

	public final void saveState(int index, Sprite sprite)
	{
		states[index] = new Cell(this);
		copyToSnapshot(sprite, states[index]);
	}

	public final void saveTempState(Sprite sprite)
	{
		tempState = new Cell(this);
		copyToSnapshot(sprite, tempState);
	}

	private static void copyToSnapshot(Sprite sprite, Cell cell)
	{
		cell.h = sprite.getDirection();
		cell.flags = sprite.frame;
		cell.x = sprite.getX();
		cell.y = sprite.getY();
		// The sprite's jump value is stored in w and restored as setPosition's third argument.
		cell.w = sprite.jump;
	}

	public final void restoreState(int index, Sprite sprite)
	{
		copyFromSnapshot(sprite, states[index]);
	}

	public final void restoreTempState(Sprite sprite)
	{
		copyFromSnapshot(sprite, tempState);
	}

	private static void copyFromSnapshot(Sprite sprite, Cell cell)
	{
		// Direction and frame are written directly. The position goes through setPosition.
		sprite.direction = cell.h;
		sprite.frame = cell.flags;
		sprite.setPosition(cell.x, cell.y, cell.w);
	}
}
