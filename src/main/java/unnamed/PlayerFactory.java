/*
 * Wraps MIDP media player creation from a stream and content-type string in a SoundPlayer. Both
 * checked exceptions are turned into AudioLoadException, which needs no throws clause.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class PlayerFactory
{

    private PlayerFactory()
    {
    }

    public static SoundPlayer createPlayer(InputStream in, String type)
    {
        try
        {
            Player player = Manager.createPlayer(in, type);
            return new SoundPlayer(player);
        }
        catch(MediaException e)
        {
            // Only the message is carried over; the original exception is not attached.
            throw new AudioLoadException(e.getMessage());
        }
        catch(IOException e)
        {
            throw new AudioLoadException(e.getMessage());
        }
    }
}
