/*
 * Contract for scene objects that can be drawn, overlaid, positioned against a camera and report a
 * y value.
 */
package unnamed;

public interface Entity
{

    public abstract void render(Painter painter);

    public abstract void paintOverlay(Painter painter);

    public abstract void setCamera(int i, int j);

    public abstract int getY();
}
