package unnamed;

/**
 * Orders what is drawn: negative when a comes before b, positive when after.
 */
public interface Paintable
{
	int compare(Object a, Object b);
}
