package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A static picture standing at a pitch position (x, y in world units). It is projected like the
 * ball's shadow and drawn centred on x with its bottom on y.
 */
public final class MarkerSprite implements Entity
{
	private MapView view;
	private int x;
	private int y;
	private GameImage image;
	private int screenX;
	private int screenY;

	public MarkerSprite(MapView view, int x, int y, GameImage image)
	{
		this.view = view;
		this.x = x;
		this.y = y;
		this.image = image;
	}

	public void setCamera(int camX, int camY)
	{
		Scaler scaler = Scaler.getInstance();
		screenX = (scaler.interpolate(x, view.worldHeight - y, 0) >> 7) - camX;
		screenY = (view.worldHeight - scaler.scale(view.worldHeight - y, 0) >> 7) - camY;
	}

	public void render(Painter painter)
	{
		if (image != null)
		{
			painter.drawImage(image, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public void paintOverlay(Painter painter)
	{
	}

	public int getY()
	{
		return y;
	}
}
