package unnamed;

import java.util.Vector;

/**
 * The opponents within reach of one player: a box of maxSize by initialSize around him. Each
 * pair keeps the opponent's distance (weight) and the direction he lies in (kind), nearest first.
 */
public final class PairHistory
{
	public int maxSize;
	public int initialSize;
	private Vector pairs = new Vector(5, 1);

	public PairHistory(int reach)
	{
		maxSize = reach;
		initialSize = reach;
	}

	public final void clear()
	{
		pairs.removeAllElements();
	}

	/**
	 * Records opponent as seen from self, keeping the list sorted by ascending distance.
	 */
	public final void add(Sprite opponent, Sprite self)
	{
		DirectionClassifier pair = new DirectionClassifier();
		pair.kind = DirectionClassifier.classifyMove(opponent, self);
		pair.weight = GameBoard.distanceBetween(opponent, self);
		int i = pairs.size();
		while (i > 0 && ((DirectionClassifier) pairs.elementAt(i - 1)).weight > pair.weight)
		{
			i--;
		}
		pairs.insertElementAt(pair, i);
	}

	public final int count()
	{
		return pairs.size();
	}

	/**
	 * Distance of the i-th nearest opponent; with fewer opponents than that, Integer.MAX_VALUE.
	 */
	public final int getNearest(int i)
	{
		if (i >= pairs.size())
		{
			return Integer.MAX_VALUE;
		}
		return ((DirectionClassifier) pairs.elementAt(i)).weight;
	}

	/**
	 * How many opponents lie in the given direction. Any int is taken modulo 8, so 8 is 0 and -1
	 * is 7.
	 */
	public final int getCountAt(int direction)
	{
		direction &= 7;
		int n = 0;
		for (int i = 0; i < pairs.size(); i++)
		{
			if (((DirectionClassifier) pairs.elementAt(i)).kind == direction)
			{
				n++;
			}
		}
		return n;
	}
}
