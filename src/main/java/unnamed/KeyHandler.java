package unnamed;

/**
 * Marks the owner of a menu tree, the object that takes its keys.
 */
public interface KeyHandler
{
}
