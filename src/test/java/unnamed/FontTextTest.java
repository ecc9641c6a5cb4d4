/*
 * Checks the bitmap fonts from /fonts.res once the headless host is up: widths add per glyph, red
 * text drawn through Painter lands only inside its anchored box and only in the set colour,
 * outline style -1 draws no outline pixels, and TextWrapper.wrap keeps every line within the
 * width. The font f1 is loaded once in load() and shared by every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bitmap fonts of /fonts.res: measuring, drawing tinted glyphs through Painter, and wrapping
 * text to a width with them.
 */
public class FontTextTest
{
	/**
	 * Set once by load and read by every test.
	 */
	private static Font font;

	@BeforeClass
	public static void load() throws Exception
	{
		Emu.init();
		// The anonymous MIDlet is built only when no display manager is current; its methods are
		// empty and the instance is not kept.
		if (DisplayManager.getCurrent() == null)
		{
			// BitmapFont asks the current display manager whether the display is busy.
			new jo.mrd.microedition.midlet.MIDlet()
			{
				protected void startApp()
				{
				}

				protected void destroyApp(boolean unconditional)
				{
				}
			};
		}
		// Fonts are loaded before Font.getFont so that "f1" and "f2" come from this file.
		FontLoader.load("/fonts.res");
		font = Font.getFont("f1");
	}

	@Test
	public void measuresGlyphWidths()
	{
		assertTrue(font.isBitmap());
		assertTrue(Font.getFont("f2").getHeight() > font.getHeight());
		int ab = font.stringWidth("AB");
		// Width is additive: "AB" measures exactly A plus B, so no spacing between glyphs is
		// counted.
		assertEquals(font.stringWidth("A") + font.stringWidth("B"), ab);
		assertEquals("characters missing from the sheet add no width", ab, font.stringWidth("A\u4e00B"));
		assertEquals(0, font.stringWidth(""));
	}

	@Test
	public void drawsTintedGlyphsAtTheAnchor()
	{
		// The image is 2w+20 wide, so the text box w/2 .. 3w/2 leaves blank columns on both sides;
		// with w = 20 the image is 60 wide and the text covers 10..29.
		int w = font.stringWidth("HH"), h = font.getHeight();
		GameImage image = GameImage.create(2 * w + 20, h);
		Painter painter = image.getGraphics();
		painter.setColor(0);
		painter.fillRect(0, 0, 2 * w + 20, h);
		painter.setFont(font);
		painter.setColor(0xFF0000);
		// Centred at x = w: the text covers w/2 .. w/2 + w.
		painter.drawString("HH", w, 0, Graphics.TOP | Graphics.HCENTER);
		int[] rgb = new int[(2 * w + 20) * h];
		image.getRgb(rgb, 0, 2 * w + 20, 0, 0, 2 * w + 20, h);
		int red = 0, other = 0, outside = 0;
		for (int i = 0; i < rgb.length; i++)
		{
			// x is the column of pixel i in the row-major buffer, whose stride is the image width.
			int x = i % (2 * w + 20), c = rgb[i] & 0xFFFFFF;
			if (c == 0)
				continue;
			// A non-black pixel with zero blue and green bytes must have red set, so it counts as
			// the painter's red.
			if (x < w / 2 || x >= w / 2 + w)
				outside++;
			else if ((c & 0xFF) == 0 && (c & 0xFF00) == 0)
				red++;
			else
				other++;
		}
		assertTrue("glyph pixels are drawn", red > 10);
		assertEquals("only in the painter's colour", 0, other);
		assertEquals("only inside the anchored text box", 0, outside);
	}

	@Test
	public void outlineStyleMinusOneDrawsNoOutline()
	{
		// Four pixels of slack on each axis leave room around the text at (2, 2) for an outline,
		// if one were drawn.
		int w = font.stringWidth("HH") + 4, h = font.getHeight() + 4;
		GameImage image = GameImage.create(w, h);
		Painter painter = image.getGraphics();
		painter.setColor(0);
		painter.fillRect(0, 0, w, h);
		painter.setFont(font);
		// Blue is the outline colour here and the check below reads the blue byte of every pixel,
		// so a single outline pixel would fail.
		painter.drawOutlinedString(0x0000FF, 0xFF0000, "HH", 2, 2, Graphics.TOP | Graphics.LEFT, -1);
		int[] rgb = new int[w * h];
		image.getRgb(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++)
			assertEquals("no pixel in the outline colour", 0, rgb[i] & 0xFF);
	}

	@Test
	public void wrapsToWidth()
	{
		String text = "one two three four five six seven\n\nlast";
		// The width fits exactly "one two three", so "four" must start the second line.
		int width = font.stringWidth("one two three");
		Vector lines = TextWrapper.wrap(null, text, width, font);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= width);
			joined.append(i == 0 ? "" : "|").append(line);
		}
		// "seven" alone ends the first paragraph, the empty paragraph between the two newlines
		// gives the empty line between the bars, then "last".
		assertEquals("one two three|four five six|seven||last", joined.toString());

		// A word wider than the line is cut between characters.
		lines = TextWrapper.wrap(new Vector(), "WWWWWWWWWWWW", font.stringWidth("WWWWW"), font);
		// Twelve W at a width of five: 5 + 5 + 2, so lines WWWWW, WWWWW and WW.
		assertEquals(3, lines.size());
		assertEquals("WWWWW", lines.elementAt(0));
		assertEquals("WW", lines.elementAt(2));
	}
}
