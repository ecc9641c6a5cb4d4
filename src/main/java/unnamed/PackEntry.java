package unnamed;

/**
 * One entry of a pack index: the pack file, the entry's file name, and where its data lies in
 * the pack (offset and size in bytes).
 */
final class PackEntry
{
	public String packName;
	public String entryName;
	public int offset;
	public int size;
}
