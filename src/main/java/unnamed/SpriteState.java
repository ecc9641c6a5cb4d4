package unnamed;

/**
 * The saved state of one sprite: frame, position, jump and direction. This constructor leaves
 * every field at 0.
 */
public final class SpriteState {
   
    int frame;

    int x;

    int y;

    int jump;

    int direction;

    public SpriteState(final SnapshotStore snapshot) {
    }
}
