package java.util;

import java.io.Serializable;

/**
 * Implements a Hashtable, a data structure which maps keys onto values.
 * Keys and values can be arbitrary objects.
 */
public class Hashtable extends Dictionary implements Cloneable, Serializable
{
	/**
	 * The hash table data.
	 */
	private transient HashtableEntry[] table;

	/**
	 * The total number of entries in the hash table (size).
	 */
	private transient int count;

	/**
	 * Rehashes the content of the table into a bigger table when the
	 * table is full.
	 */
	private int threshold;

	/***
	 * The load factor for the hashtable.
	 */
	private float loadFactor;

	/**
	 * The default initial capacity.
	 */
	private static final int DEFAULT_INITIAL_CAPACITY = 17;

	/**
	 * The default load factor.
	 */
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * Constructs a new empty Hashtable with the default size and load factor.
	 */
	public Hashtable()
	{
		loadFactor = DEFAULT_LOAD_FACTOR;
		table = new HashtableEntry[DEFAULT_INITIAL_CAPACITY];
		// With the defaults this is 17 * 0.75 = 12.75, truncated to 12.
		threshold = (int)
			(DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
	}

	/***
	 * Constructs a new empty Hashtable with the specified initial size.
	 *
	 * @param initialCapacity The initial size of the hashtable.
	 * @throws IllegalArgumentException due to a non-positive initialSize
	 */
	public Hashtable(int initialCapacity)
	{
		// A capacity of 0 is rejected because bucket indexes are a remainder by the table length.
		if (initialCapacity <= 0)
		{
			throw new IllegalArgumentException();
		}

		loadFactor = DEFAULT_LOAD_FACTOR;
		table = new HashtableEntry[initialCapacity];
		threshold = (int) (initialCapacity * DEFAULT_LOAD_FACTOR);
	}

	/***
	 * Constructs a new empty Hashtable with specified initial size and
	 * a specified load factor.
	 *
	 * @param initialCapacity The initial number of elements the Hashtable
	 *    will hold before rehashing.
	 * @param loadFactor The load factor for the Hashtable.
	 * @exception IllegalArgumentException due to a non-positive initialCapacity
	 *    or a non-positive loadFactor.
	 */
	public Hashtable(int initialCapacity, float loadFactor)
	{
		if (initialCapacity <= 0 || loadFactor <= 0.0)
		{
			throw new IllegalArgumentException();
		}

		this.loadFactor = loadFactor;
		table = new HashtableEntry[initialCapacity];
		// Truncated: capacity 1 with load factor 0.75 gives threshold 0, so the first put already
		// rehashes.
		threshold = (int)(initialCapacity * loadFactor);
	}

	/**
	 * Removes all entries.
	 */
	public synchronized void clear()
	{
		HashtableEntry[] currentTable = table;
		int length = table.length;
		// The array keeps its length; clearing never shrinks the table.
		count = 0;

		for (int index = 0; index < length; index++)
		{
			currentTable[index] = null;
		}
	}

	/**
	 * Creates a shallow copy.  The contents themselves are not copied.
	 *
	 * @return The shallow copy.
	 */
	public synchronized Object clone()
	{
		try
		{
			int length = table.length;
			HashtableEntry[] localTable = table;

			// super.clone copies count, threshold and loadFactor; only the bucket array is
			// replaced, with each bucket head cloned through HashtableEntry.clone. Keys and values
			// stay shared.
			Hashtable cloneTable = (Hashtable)super.clone();
			cloneTable.table = new HashtableEntry[length];

			for (int index = 0; index < length; index++)
			{
				if (localTable[index] != null)
				{
					cloneTable.table[index] =
						(HashtableEntry)localTable[index].clone();
				}
				else
				{
					cloneTable.table[index] = null;
				}
			}
			return cloneTable;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	/**
	 * Returns true if this Hashtable contains a specified value.
	 *
	 * @param value The value to be searched.
	 * @return True if found.
	 * @exception NullPointerException
	 */
	public synchronized boolean contains(Object value)
	{
		HashtableEntry[] localTable = table;
		int length = localTable.length;

		// Null values are never stored, so a null search is rejected rather than answered with
		// false.
		if (value == null)
		{
			throw new NullPointerException();
		}

		// Scans every bucket, so the cost grows with capacity as well as with size.
		for (int i = 0; i < length; i++)
		{
			for (HashtableEntry current = localTable[i];
				current != null; current = current.next)
			{
				if (current.value.equals(value))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true if this Hashtable contains a specified key.
	 *
	 * @param key The key to be searched.
	 * @return True if found.
	 */
	public synchronized boolean containsKey(Object key)
	{
		// A null key throws NullPointerException from hashCode().
		int hash = key.hashCode();

		for (HashtableEntry current = table[(hash & 0x7FFFFFFF) % table.length];
			current != null; current = current.next)
		{
			if ((current.hash == hash) && current.key.equals(key))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets an enumeration of the values which are contained by the
	 * Hashtable.
	 *
	 * @return An enumeration of hashtable values.
	 */
	public synchronized Enumeration elements()
	{
		// The enumerator is not locked while it runs and walks the array held now; a later rehash
		// installs a new array that it does not see.
		return new HashtableEnumerator(table, false);
	}

	/**
	 * Gets the object to which a specified key maps.
	 *
	 * @param key The key to look for.
	 * @return The associated object.
	 */
	public synchronized Object get(Object key)
	{
		HashtableEntry[] localTable = table;
		int hash = key.hashCode();
		// Clearing the sign bit keeps the remainder non-negative, so a negative hashCode still
		// maps into 0..length-1.
		int index = (hash & 0x7FFFFFFF) % localTable.length;

		for (HashtableEntry current = localTable[index];
			current != null; current = current.next)
		{
			if (current.hash == hash && current.key.equals(key))
			{
				return current.value;
			}
		}
		return null;
	}

	/**
	 * Checks whether the Hashtable is empty.
	 *
	 * @return True if hashtable is empty
	 */
	public boolean isEmpty()
	{
		if (count == 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Gets an enumeration of the keys which are contained by the Hashtable
	 *
	 * @return An enumeration of hashtable keys.
	 */
	public synchronized Enumeration keys()
	{
		return new HashtableEnumerator(table, true);
	}

	/**
	 * Puts an object in the Hashtable.
	 *
	 * @param key   The object key.
	 * @param value The value to associate with the object.
	 * @exception NullPointerException
	 */
	public synchronized Object put(Object key, Object value)
	{
		HashtableEntry[] localTable = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % localTable.length;

		// The key is hashed first, so a null key fails before a null value is checked.
		if (value == null)
		{
			throw new NullPointerException();
		}

		// make sure the key is not already in the hashlist
		for (HashtableEntry current = localTable[index];
			current != null; current = current.next)
		{
			if ((current.hash == hash) && current.key.equals(key))
			{
				Object oldValue = current.value;
				current.value = value;
				return oldValue;
			}
		}

		// The check runs before inserting and only for new keys; replacing a value never rehashes.
		if (count >= threshold)
		{
			// rehash the table if the threshold is exceeded
			rehash();
			// Retries against the new table, since localTable and index still refer to the old
			// one.
			return put(key, value);
		}

		HashtableEntry newEntry = new HashtableEntry();

		newEntry.hash = hash;
		newEntry.key = key;
		newEntry.value = value;

		// New entries go to the head of the bucket's chain.
		newEntry.next = localTable[index];

		localTable[index] = newEntry;

		count++;
		return null;
	}

	/**
	 * Rehashes the hash table into a table of twice the size plus one
	 * if too many elements are inserted.
	 */
	protected void rehash()
	{
		// Save the current hashtable
		int currentCapacity = table.length;
		// Not synchronized itself; put calls it while holding the lock. Example: capacity 17 grows
		// to 35, with threshold 26 at the default load factor.
		HashtableEntry[] currentHashtable = table;

		// Create a bigger hashtable
		int newCapacity = currentCapacity * 2 + 1;
		HashtableEntry[] newHashtable = new HashtableEntry[newCapacity];

		// Install new hashtable
		table = newHashtable;
		threshold = (int)(newCapacity * loadFactor);

		// Copy current elements into new table
		for (int index = 0; index < currentCapacity; index++)
		{
			HashtableEntry oldEntry = currentHashtable[index];

			while (oldEntry != null)
			{
				HashtableEntry newEntry = oldEntry;
				oldEntry = oldEntry.next;

				// Entries are relinked rather than copied, so each chain's order ends up reversed.
				int hashIndex = (newEntry.hash & 0x7FFFFFFF) % newCapacity;

				newEntry.next = newHashtable[hashIndex];
				newHashtable[hashIndex] = newEntry;
			}
		}
	}

	/**
	 * Removes an object from the Hashtable.
	 *
	 * @param key   The object key.
	 * @return The value that was associated with the key, or null.
	 */
	public synchronized Object remove(Object key)
	{
		HashtableEntry[] currentTable = table;
		int hash = key.hashCode();
		int hashIndex = (hash & 0x7FFFFFFF) % currentTable.length;
		HashtableEntry entry = currentTable[hashIndex];
		HashtableEntry previous = null;

		while (entry != null)
		{
			if (entry.hash == hash && entry.key.equals(key))
			{
				if (previous != null)
				{
					previous.next = entry.next;
				}
				else
				{
					currentTable[hashIndex] = entry.next;
				}

				count--;
				return entry.value;
			}

			previous = entry;
			entry = entry.next;
		}

		return null;
	}

	/**
	 *  Gets the number of entries.
	 *
	 * @return The number of entries in the hashtable.
	 */
	public int size()
	{
		return count;
	}

	/**
	 * Returns the storage contents of the Hashtable as a String.
	 */
	public synchronized String toString()
	{
		// Keys and values are enumerated separately but walk the same array in the same order, so
		// the i-th key pairs with the i-th value; the lock keeps the table fixed meanwhile. An
		// empty table gives "{}".
		int max = size() - 1;
		StringBuffer buffer = new StringBuffer();
		Enumeration keyEnum = keys();
		Enumeration elementEnum = elements();

		buffer.append("{");

		for (int i = 0; i <= max; i++)
		{
			String s1 = keyEnum.nextElement().toString();
			String s2 = elementEnum.nextElement().toString();

			buffer.append(s1 + "=" + s2);
			if (i < max)
			{
				buffer.append(", ");
			}
		}
		buffer.append("}");
		return buffer.toString();
	}
}
