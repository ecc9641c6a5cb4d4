/*
 * Keeps the player's preferences as string pairs in a hashtable, loaded once by getInstance from
 * record 1 of the "PREFS" record store. The put methods change only memory; save() writes the
 * whole table back as an int count followed by UTF key and value pairs, the layout the constructor
 * reads. Flags are stored as "1" or "0" and numbers as decimal text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The player's preferences as named strings, read from the record store on first use and written
 * back to it by save(), so that a restart keeps them.
 */
public final class PrefsStore
{
	private static final String STORE_NAME = "PREFS";
	private static PrefsStore instance;
	private final Hashtable values = new Hashtable();

	private PrefsStore()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
			{
				// If reading fails partway, the pairs read before the failure stay in the table.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				int count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					String key = in.readUTF();
					values.put(key, in.readUTF());
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached even after a failure, because the catch does not rethrow.
		close(store);
	}

	public static PrefsStore getInstance()
	{
		if (instance == null)
			instance = new PrefsStore();
		return instance;
	}

	public boolean getFlag(String key, boolean def)
	{
		String value = (String) values.get(key);
		// Any stored value other than "1", such as "0" or "yes", reads as false.
		return value == null ? def : value.equals("1");
	}

	public void putFlag(boolean value, String key)
	{
		values.put(key, value ? "1" : "0");
	}

	public int getInt(String key, int def)
	{
		try
		{
			// A missing key passes null to parseInt, which throws, so the default is returned;
			// non-numeric text such as "abc" does the same.
			return Integer.parseInt((String) values.get(key));
		}
		catch (Exception ex)
		{
			return def;
		}
	}

	public String getString(String key, String def)
	{
		String value = (String) values.get(key);
		return value == null ? def : value;
	}

	public void putString(String value, String key)
	{
		values.put(key, value);
	}

	/**
	 * Writes every value into the store's single record.
	 */
	public void save()
	{
		RecordStore store = null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE_NAME, true);
			// The first save adds the record; later saves overwrite record 1, the one the
			// constructor reads.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		close(store);
	}

	private static void close(RecordStore store)
	{
		try
		{
			if (store != null)
				store.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}
}
