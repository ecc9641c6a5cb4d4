package unnamed;

/**
 * Unchecked failure to create or drive a sound player; carries only the media error message.
 */
public class AudioLoadException extends RuntimeException {
    public AudioLoadException(String message) {
        super(message);
    }
}
