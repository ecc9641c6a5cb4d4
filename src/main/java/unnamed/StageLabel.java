package unnamed;

/**
 * A plain data holder for a name, an alias and a position.
 */
final class StageLabel
{
	public String name;
	public String alias;
	public int posX;
	public int posY;
}
