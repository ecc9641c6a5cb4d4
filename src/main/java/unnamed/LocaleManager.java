package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <h1>LocaleManager</h1>
 * Loads the available locales and the localized strings.
 */
public final class LocaleManager
{
	/**
	 * locales and localeNames are parallel lists: index i in both refers to the same locale entry.
	 */
	private static Vector locales = new Vector();
	private static Vector localeNames = new Vector();
	private static int currentIndex = 0;
	private static int appliedIndex = 0;
	private static Hashtable strings = null;

	private LocaleManager()
	{
	}

	/**
	 * Initialize localization system for specified root element.
	 * @param localeRoot	The locale root element containing list of locales.
	 */
	public static void loadLocales(XmlNode localeRoot)
	{
		// Load locales
		XmlNode[] nodes;
		// With no locale root or no locale children, the earlier lists and indexes are kept unchanged.
		if (localeRoot == null || (nodes = localeRoot.getChildrenByName("locale")) == null)
		{
			return;
		}
		locales.removeAllElements();
		localeNames.removeAllElements();
		String id;
		String name;
		for (int i = 0; i < nodes.length; i++)
		{
			id = nodes[i].getAttribute("id");
			locales.addElement(id);
			name = nodes[i].getAttribute("name");
			if (TextWrapper.isEncoded(name))
			{
				name = TextWrapper.decode(name);
			}
			localeNames.addElement(name);
		}
		String locale;
		// A saved LANG preference takes priority over the system locale. Only its first two
		// letters are checked against the ids; if they do not match, the first locale is used.
		locale = PrefsStore.getInstance().getString("LANG", getSystemLocale());
		if (localeNames == null ? false : locales.contains(locale.substring(0, 2)))
		{
			// Current locale is available
		}
		else
		{
			// Suggested locale is not available
			locale = getLocaleId(0);
		}
		// currentIndex keeps its previous value if no id equals the locale exactly.
		for (int i = 0; i < locales.size(); i++)
		{
			id = (String)locales.elementAt(i);
			if (id.equals(locale))
			{
				currentIndex = i;
			}
		}
		appliedIndex = currentIndex;
	}

	/**
	 * Determines how many available locales exist
	 * @return The locales count
	 */
	public static int getLocaleCount()
	{
		return locales.size();
	}

	/**
	 * Gets the specified locale identifier
	 * @param index		The locale index
	 * @return			The locale identifier
	 */
	private static String getLocaleId(int index)
	{
		return (String)locales.elementAt(index);
	}

	/**
	 * Gets the locale name at specified index
	 * @param index		The locale index
	 * @return 			The locale name.
	 */
	public static String getLocaleName(int index)
	{
		return (String)localeNames.elementAt(index);
	}

	/**
	 * Selects the locale specified by it's index.
	 * @param index		The locale index.
	 */
	public static void setLocale(int index)
	{
		// Skip if specified locale is already selected
		if (appliedIndex == index)
		{
			return;
		}
		// The choice is saved. Clearing strings forces the table to reload for the new locale on
		// the next getString.
		PrefsStore.getInstance().putString(getLocaleId(index), "LANG");
		appliedIndex = index;
		strings = null;
	}

	/**
	 * Reads a string in current locale.
	 * @param uid		The UID to search.
	 * @return			The string.
	 */
	public static String getString(String uid)
	{
		if (uid == null)
		{
			return null;
		}
		if (strings == null)
		{
			String path = "strings";
			if ("strings".indexOf('/') == 0)
			{
				// Remove the leading separator if present
				path = path.substring(1);
			}
			// The table is loaded lazily once per locale from "/strings." plus the locale id, for
			// example "/strings.en". With no locales, the system's two-letter code is used.
			strings = loadStrings(locales.size() == 0 ? "/" + path + "." + getSystemLocale() : "/" + path + "." + locales.elementAt(appliedIndex));
		}
		String string;
		// Keys are stored in upper case, so lookups ignore case. A missing key returns the uid
		// itself.
		if ((string = (String)strings.get(uid.toUpperCase())) == null)
		{
			return uid;
		}
		return string;
	}

	/**
	 * Reads the strings from specified locale file.
	 * @param filename		The locale file name.
	 * @return				The loaded hashtable.
	 */
	private static Hashtable loadStrings(String filename)
	{
		Hashtable result = new Hashtable(32);
		MarkupParser parser = new MarkupParser();
		XmlNode root = parser.parse(ResourceStream.open(filename), true);
		if (root == null || root.isRoot())
		{
			return result;
		}
		String key;
		String value;
		XmlNode current;
		for (int i = 0; i < root.getChildCount(); i++)
		{
			current = root.getChild(i);
			key = current.getName();
			value = current.getValue();
			// Entries without a name or value are skipped. Among duplicate keys, the first one
			// wins.
			if (key == null || result.containsKey(key.toUpperCase()) || value == null)
			{
				continue;
			}
			if (TextWrapper.isEncoded(value))
			{
				value = TextWrapper.decode(value);
			}
			result.put(key.toUpperCase(), value);
		}
		return result;
	}

	/**
	 * Determines the current system locale identifier.
	 */
	private static String getSystemLocale()
	{
		String s;
		s = System.getProperty("microedition.locale");
		// MIDP lets a device leave the property null (MicroEmulator does); English is assumed then.
		if (s == null)
		{
			s = "en";
		}
		// Keeps the two-letter language, so "en-US" gives "en".
		s = s.substring(0, 2);
		return s;
	}

	/**
	 * Determines if the current locale is Arabic.
	 * @return True if Arabic, false otherwise.
	 */
	public static boolean isArabic()
	{
		// With no locales, the system locale is checked, as getString uses it then.
		return (locales.size() == 0 ? getSystemLocale() : getLocaleId(appliedIndex)).toLowerCase().equals("ar");
	}
}
