package unnamed;

import java.util.Vector;

/**
 * Integer helpers for the match: a square root without floating point and an in-place sort of the
 * drawing list.
 */
public final class Scheduler
{
	private Scheduler()
	{
	}

	/**
	 * The largest r with r * r <= n; 0 for n below 1.
	 */
	public static int sqrt(long n)
	{
		if (n <= 0)
			return 0;
		long r = n;
		long next = (r + 1) >> 1;
		while (next < r)
		{
			r = next;
			next = (r + n / r) >> 1;
		}
		return (int) r;
	}

	/**
	 * Stable insertion sort by the given order, so equal elements keep their drawing order.
	 */
	public static void sort(Vector items, Paintable order)
	{
		for (int i = 1; i < items.size(); i++)
		{
			Object item = items.elementAt(i);
			int j = i - 1;
			while (j >= 0 && order.compare(items.elementAt(j), item) > 0)
			{
				items.setElementAt(items.elementAt(j), j + 1);
				j--;
			}
			items.setElementAt(item, j + 1);
		}
	}
}
