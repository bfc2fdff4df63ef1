package java.util;

/**
 * This class will be returned by keys() and elements() while enumerating
 * a hashtable.
 *
 * @see java.util.Hashtable
 */
class HashtableEnumerator implements Enumeration
{
	/**
	 * This value is set to true when enumerating the keys and false when
	 * enumerating the values.
	 */
	boolean enumKeys;

	/**
	 * When a new HashtableEntry is found, this variable tells where to pick
	 * it up.
	 */
	int index;

	/**
	 * The local pointer to the hash table data.
	 */
	HashtableEntry[] localTable;

	/**
	 * This variable points to the current HashtableEntry.
	 */
	HashtableEntry currentEntry;

	/**
	 * Constructs the enumeration by giving it the table it enumerates
	 * and telling whether the keys or the values of the table.
	 *
	 * @param table The table to enumerate.
	 * @param keys true if enumerating the keys, false if enumerating the values
	 */
	HashtableEnumerator(HashtableEntry[] table, boolean keys)
	{
		localTable = table;
		enumKeys = keys;
		// Buckets are visited from the last index down to 0.
		index = table.length;
	}

	/**
	 * Tests if there are more elements.
	 *
	 * @return true if more elements are to be found
	 */
	public boolean hasMoreElements()
	{
		if (currentEntry != null)
		{
			return true;
		}
		else
		{
			// Moves to the next non-empty bucket and keeps its head in currentEntry, so the
			// following nextElement returns that entry instead of skipping it.
			while (index-- > 0)
			{
				if ((currentEntry = localTable[index]) != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets the next element.
	 *
	 * @return The next object.
	 */
	public Object nextElement()
	{
		if (currentEntry == null)
		{
			// nextElement may be called without hasMoreElements; it then does the same bucket scan
			// itself.
			while ((index-- > 0) && ((currentEntry = localTable[index]) == null))
			{ }
		}

		if (currentEntry != null)
		{
			HashtableEntry entry = currentEntry;
			currentEntry = entry.next;
			if (enumKeys)
			{
				return entry.key;
			}
			else
			{
				return entry.value;
			}
		}

		// Reached only once every bucket has been passed.
		throw new NoSuchElementException("HashtableEnumerator");
	}
}
