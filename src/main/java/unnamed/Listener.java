/*
 * Callback that receives a MenuItem from whatever notifies it.
 */
package unnamed;

public interface Listener
{

    public abstract void handle(MenuItem menuItem);
}
