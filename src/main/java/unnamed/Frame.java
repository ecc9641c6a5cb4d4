package unnamed;

/**
 * One animation cell of a sprite sheet: the sheet row and the column it is cut from.
 */
public final class Frame
{
	public int row;
	public int column;

	public Frame(int row, int column)
	{
		this.row = row;
		this.column = column;
	}
}
