package unnamed;

/**
 * count, total and max all start at zero. The sprite argument is not stored.
 */
final class Tally
{

    Tally(Sprite2 sprite)
    {
        total = 0;
        max = 0;
    }

    public int count;
    public int total;
    public int max;
}
