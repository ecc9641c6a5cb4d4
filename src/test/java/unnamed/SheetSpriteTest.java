package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SheetSprite frame tables: the NIBE table (cells, then frames of cell segments) and raw 12-byte
 * records, drawn and measured.
 */
public class SheetSpriteTest
{
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	private static GameImage sheet;

	@BeforeClass
	public static void device()
	{
		Emu.init();
		// An 8x4 sheet: left half red, right half blue.
		int[] rgb = new int[32];
		for (int i = 0; i < 32; i++)
			rgb[i] = i % 8 < 4 ? RED : BLUE;
		sheet = GameImage.fromPixels(rgb, 8, 4, false);
	}

	private static byte[] table(String tag, int[] shorts)
	{
		byte[] data = new byte[tag.length() + shorts.length * 2];
		for (int i = 0; i < tag.length(); i++)
			data[i] = (byte) tag.charAt(i);
		for (int i = 0; i < shorts.length; i++)
		{
			data[tag.length() + 2 * i] = (byte) (shorts[i] >> 8);
			data[tag.length() + 2 * i + 1] = (byte) shorts[i];
		}
		return data;
	}

	private static int pixel(SheetSprite sprite, int frame, int x, int y)
	{
		GameImage target = GameImage.create(16, 16);
		Painter g = target.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 16, 16);
		sprite.paint(g, 2, 2, frame);
		int[] rgb = new int[1];
		target.getRgb(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] | 0xFF000000;
	}

	@Test
	public void nibeTable()
	{
		// Two cells (red, blue); frame 0 = the blue cell, frame 1 = red at 0,0 and blue at 4,2.
		SheetSprite sprite = new SheetSprite(sheet, table("NIBE", new int[] {
				2, 0, 0, 4, 4, 4, 0, 4, 4,
				2, 1, 1, 0, 0, 2, 0, 0, 0, 1, 4, 2 }));
		assertEquals(2, sprite.getFrameCount());
		assertEquals(4, sprite.getFrameWidth(0));
		assertEquals("the frame covers both segments", 8, sprite.getFrameWidth(1));
		assertEquals(6, sprite.getFrameHeight(1));
		assertEquals(BLUE, pixel(sprite, 0, 2, 2));
		assertEquals(RED, pixel(sprite, 1, 2, 2));
		assertEquals("the second segment is shifted", BLUE, pixel(sprite, 1, 6, 7));
		assertEquals(0xFF000000, pixel(sprite, 1, 6, 3));
	}

	@Test
	public void rawRecords()
	{
		// Record i is frame i: x, y, w, h of its cell, then its offset dx, dy.
		SheetSprite sprite = new SheetSprite(sheet, table("", new int[] {
				0, 0, 4, 4, 0, 0,
				4, 1, 4, 3, -1, 3 }));
		assertEquals(2, sprite.getFrameCount());
		assertEquals(4, sprite.getFrameWidth(1));
		assertEquals(3, sprite.getFrameHeight(1));
		assertEquals(RED, pixel(sprite, 0, 5, 5));
		assertEquals("drawn at its offset", BLUE, pixel(sprite, 1, 1, 5));
		assertEquals(0xFF000000, pixel(sprite, 1, 1, 4));
	}
}
