/*
 * Saves a sprite's direction, frame, position and jump into SpriteState objects, either in indexed
 * slots sized at construction or in one temporary slot. Later, the same values are written back
 * onto a sprite. Each save creates a new SpriteState, so a later save never changes one already
 * stored.
 */
package unnamed;

/**
 * <h1>SnapshotStore</h1>
 * Saves and restores sprite states.
 */
public final class SnapshotStore
{
	public SpriteState[] states;
	private SpriteState tempState;
	public FrameInfo handler;

	public SnapshotStore(int size)
	{
		states = new SpriteState[size];
	}

	public final void saveState(int index, Sprite sprite)
	{
		states[index] = new SpriteState(this);
		copyToSnapshot(sprite, states[index]);
	}

	public final void saveTempState(Sprite sprite)
	{
		tempState = new SpriteState(this);
		copyToSnapshot(sprite, tempState);
	}

	private static void copyToSnapshot(Sprite sprite, SpriteState state)
	{
		state.direction = sprite.getDirection();
		state.frame = sprite.frame;
		state.x = sprite.getX();
		state.y = sprite.getY();
		// The jump is restored as setPosition's third argument.
		state.jump = sprite.jump;
	}

	public final void restoreState(int index, Sprite sprite)
	{
		// A slot must be saved before it is restored; an index that was never saved holds null.
		copyFromSnapshot(sprite, states[index]);
	}

	public final void restoreTempState(Sprite sprite)
	{
		copyFromSnapshot(sprite, tempState);
	}

	private static void copyFromSnapshot(Sprite sprite, SpriteState state)
	{
		// Direction and frame are written straight into the fields, and the position and jump then
		// go back through setPosition.
		sprite.direction = state.direction;
		sprite.frame = state.frame;
		sprite.setPosition(state.x, state.y, state.jump);
	}
}
