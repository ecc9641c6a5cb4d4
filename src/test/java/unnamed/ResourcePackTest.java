package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Pack files: readIndex lists the entries of a pack, and ResourceStream.open (so ResourceLoader
 * too) reads an entry through that index by its file name alone.
 */
public class ResourcePackTest
{
	private static int le(int v)
	{
		return Integer.reverseBytes(v);
	}

	/** Writes a pack: 12-byte header, the data, then one 64-byte record per entry. */
	private static void writePack(String name, int magic, String[] names, String[] texts) throws Exception
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] offsets = new int[texts.length];
		for (int i = 0; i < texts.length; i++)
		{
			offsets[i] = 12 + data.size();
			data.write(texts[i].getBytes("UTF-8"));
		}
		File file = new File(new File(ResourcePackTest.class.getResource("/").toURI()), name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(le(magic));
		out.writeInt(le(12 + data.size()));
		out.writeInt(le(64 * names.length));
		out.write(data.toByteArray());
		for (int i = 0; i < names.length; i++)
		{
			byte[] record = new byte[64];
			System.arraycopy(names[i].getBytes(), 0, record, 0, names[i].length());
			out.write(record, 0, 56);
			out.writeInt(le(offsets[i]));
			out.writeInt(le(texts[i].getBytes("UTF-8").length));
		}
		out.close();
	}

	@Test
	public void entriesAreReadThroughTheIndex() throws Exception
	{
		writePack("testpack.pak", 0x53525769, new String[] { "first.txt", "second.txt" },
				new String[] { "alpha", "second entry" });
		ResourceStream.readIndex("/testpack.pak");

		// The directory part is ignored: only the file name is looked up.
		ResourceStream stream = ResourceStream.open("any/dir/second.txt");
		assertNotNull(stream);
		assertEquals("the entry's own size, not the pack's rest", 12, stream.available());
		stream.close();
		assertEquals("second entry", ResourceLoader.getInstance().readText("second.txt"));
		assertEquals("alpha", ResourceLoader.getInstance().readText("/first.txt"));
	}

	@Test
	public void unknownMagicAddsNothing() throws Exception
	{
		writePack("badpack.pak", 0x12345678, new String[] { "hidden.txt" }, new String[] { "x" });
		ResourceStream.readIndex("/badpack.pak");
		assertNull(ResourceStream.open("hidden.txt"));
		// Plain resources are found with or without the leading slash.
		assertNotNull(ResourceStream.open("config.xml"));
		assertNull(ResourceLoader.readResource("/no_such_file.bin"));
	}
}
