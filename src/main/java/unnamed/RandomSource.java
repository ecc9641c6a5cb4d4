package unnamed;

/**
 * The game's one random source. next() gives a whole-range int, so it can be negative; callers
 * take Math.abs where they need an index.
 */
public final class RandomSource extends java.util.Random
{
	public int next()
	{
		return nextInt();
	}
}
