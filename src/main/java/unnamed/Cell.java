package unnamed;

/**
 * This constructor leaves every field at 0.
 */
public final class Cell {
   
    int flags;

    int x;

    int y;

    int w;

    int h;

    public Cell(final SnapshotStore snapshot) {
    }
}
