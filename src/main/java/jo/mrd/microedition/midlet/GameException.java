package jo.mrd.microedition.midlet;

/**
 * Unchecked failure raised while the game shuts down or changes state.
 */
public class GameException extends RuntimeException
{
	public GameException()
	{
	}

	public GameException(String message)
	{
		super(message);
	}
}
