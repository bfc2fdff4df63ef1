package java.util;

/**
 * One entry of a Hashtable: a key, its value, the key's hash code and the
 * next entry of the same bucket.
 *
 * @see java.util.Hashtable
 */
class HashtableEntry
{
	/**
	 * The hash code of the key.
	 */
	int hash;

	/**
	 * The key.
	 */
	Object key;

	/**
	 * The value the key maps to.
	 */
	Object value;

	/**
	 * The next entry of the same bucket, or null.
	 */
	HashtableEntry next;

	/**
	 * Copies this entry and the rest of its chain, so that the copy can be
	 * changed without changing this one. Keys and values are shared.
	 *
	 * @return the copy
	 */
	protected Object clone()
	{
		HashtableEntry entry = new HashtableEntry();
		entry.hash = hash;
		entry.key = key;
		entry.value = value;
		if (next != null)
		{
			entry.next = (HashtableEntry)next.clone();
		}
		return entry;
	}
}
