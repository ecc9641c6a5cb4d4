package unnamed;

/**
 * The handset's platform flags and the key codes of its soft, back and fire keys. The MIDP host
 * this game runs on uses the standard codes and sets no flag.
 */
public final class PlatformDetector
{
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;
	public static int softKeyLeftAlt = -6;
	public static int keyBack = -8;
	public static int keyFire = -5;
	public static int keyNone = 0;

	private static int flags;

	private PlatformDetector()
	{
	}

	public static int getPlatformFlags()
	{
		return flags;
	}

	public static boolean isPlatform(int flag)
	{
		return (flags & flag) != 0;
	}

	/**
	 * True when the platform lacks the given flag.
	 */
	public static boolean lacksPlatform(int flag)
	{
		return !isPlatform(flag);
	}
}
