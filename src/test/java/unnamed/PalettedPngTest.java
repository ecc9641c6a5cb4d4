/*
 * Loads PNG resources through PalettedPng, runs replacePalette with .act files and inspects the
 * private data array by reflection, walking the PNG chunks itself to find PLTE. The tests check
 * the copied colours and the chunk CRC, that a missing or misaligned palette file changes nothing,
 * that surplus colours leave the following chunks untouched, and that an image without a palette
 * is refused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * replacePalette writes a uniform's .act colours into the PLTE chunk of suit.png / units.png and
 * rewrites the chunk CRC; only 8-bit paletted PNGs are accepted.
 */
public class PalettedPngTest
{
	private static byte[] data(PalettedPng png) throws Exception
	{
		Field field = PalettedPng.class.getDeclaredField("data");
		field.setAccessible(true);
		return (byte[]) field.get(png);
	}

	private static int plte(byte[] d)
	{
		// Starts after the 8-byte PNG signature; each chunk is a 4-byte big-endian length, a
		// 4-byte type, the data and a 4-byte CRC, hence the step of 12 plus the length.
		int pos = 8;
		while (!new String(d, pos + 4, 4).equals("PLTE"))
			pos += 12 + ((d[pos] & 255) << 24 | (d[pos + 1] & 255) << 16 | (d[pos + 2] & 255) << 8 | d[pos + 3] & 255);
		return pos;
	}

	@Test
	public void paletteAndCrcAreReplaced() throws Exception
	{
		PalettedPng png = PalettedPng.fromResource("/units.png");
		png.replacePalette("/form/2.act");
		byte[] d = data(png);
		byte[] act = ResourceLoader.readResource("/form/2.act");
		int pos = plte(d);
		// For an 8-entry palette the length is 24, so the CRC below covers 28 bytes from the type
		// onward.
		int length = d[pos + 3] & 255;
		byte[] palette = new byte[act.length];
		System.arraycopy(d, pos + 8, palette, 0, act.length);
		assertArrayEquals(act, palette);

		CRC32 crc = new CRC32();
		crc.update(d, pos + 4, length + 4);
		long stored = (d[pos + 8 + length] & 255L) << 24 | (d[pos + 9 + length] & 255) << 16
				| (d[pos + 10 + length] & 255) << 8 | d[pos + 11 + length] & 255;
		assertEquals(crc.getValue(), stored);
	}

	@Test
	public void badPaletteFileChangesNothing() throws Exception
	{
		PalettedPng png = PalettedPng.fromResource("/suit.png");
		// Cloned because data returns the field's own array, which replacePalette could write
		// into.
		byte[] before = (byte[]) data(png).clone();
		png.replacePalette("/form/missing.act");
		// A length that is not a multiple of 3 is ignored as well.
		assertEquals(2, ResourceLoader.readResource("/config.xml").length % 3);
		png.replacePalette("/config.xml");
		assertArrayEquals(before, data(png));
	}

	@Test
	public void extraColoursStayInThePalette() throws Exception
	{
		// Twelve entries, four more than the 8-entry PLTE chunk of units.png holds.
		byte[] act = new byte[36];
		Arrays.fill(act, (byte) 0x55);
		FileOutputStream out = new FileOutputStream(new File(new File(PalettedPngTest.class.getResource("/").toURI()), "twelve.act"));
		out.write(act);
		out.close();
		PalettedPng png = PalettedPng.fromResource("/units.png");
		byte[] before = (byte[]) data(png).clone();
		png.replacePalette("/twelve.act");
		// First byte after PLTE: for the 8-entry chunk, its start plus 12 + 24.
		int next = plte(before) + 12 + (before[plte(before) + 3] & 255);
		assertArrayEquals(Arrays.copyOfRange(before, next, before.length),
				Arrays.copyOfRange(data(png), next, before.length));
	}

	@Test
	public void onlyPalettedPngsAreAccepted()
	{
		try
		{
			PalettedPng.fromResource("/menu_view.png");
			fail();
		}
		catch (IllegalStateException expected)
		{
			assertEquals("image has no index palette", expected.getMessage());
		}
	}
}
