package java.util;

/**
 * This is a public subclass of ResourceBundle which manages resources for a
 * locale using a list of key/value pairs.  This is an abstract class which
 * you must subclass for each resource bundle.
 */
public abstract class ListResourceBundle extends ResourceBundle
{
	/**
	 * The lookup table for the locale-specific resources.
	 */
	private Hashtable lookup;

	/**
	 * Constructs a default, empty ListResourceBundle.
	 */
	public ListResourceBundle()
	{ }

	/**
	 * Returns the <code>Object</code> array whose entries are
	 * <code>String</code> keys and the <code>Object</code> value for the given
	 * key. This method should never return null.
	 *
	 * @return The array containing the key/value pairs.
	 */
	protected abstract Object[][] getContents();

	/**
	 * Returns an enumeration of the keys, including those of the parent
	 * bundle.  This methods overrides the method in ResourceBundle.
	 */
	public Enumeration getKeys()
	{
		// The lookup table is built on first use, by either getKeys or handleGetObject.
		if (lookup == null)
		{
			init();
		}

		// Without a parent, or with a parent that has no keys, only this bundle's keys are
		// returned.
		if (parent == null || parent.getKeys() == null)
		{
			return lookup.keys();
		}

		Vector buffer = new Vector();
		Enumeration e = lookup.keys();

		while (e.hasMoreElements())
		{
			buffer.addElement(e.nextElement());
		}

		Enumeration e1 = parent.getKeys();

		while (e1.hasMoreElements())
		{
			Object o = e1.nextElement();
			// Keys this bundle already holds are skipped, so each key appears once, with this
			// bundle's keys ahead of the parent's.
			if (buffer.indexOf(o) == -1)
			{
				buffer.addElement(o);
			}
		}

		return buffer.elements();
	}

	/**
	 * Gets an object for the given key from this resource bundle. Returns null
	 * if the Object does not exist.
	 *
	 * @param key The key to look up.
	 * @return The resource for the key, or null if it does not exist.
	 */
	public final Object handleGetObject(String key)
	{
		if (lookup == null)
		{
			init();
		}

		return lookup.get(key);
	}

	/**
	 * Builds the lookup table from the contents.
	 */
	private void init()
	{
		Object[][] obj = getContents();
		int len = obj.length;

		// Hashtable rejects a capacity of 0, so empty contents use the default size.
		if (len == 0)
		{
			lookup = new Hashtable();
		}
		else
		{
			lookup = new Hashtable(len);
		}

		for (int i = 0; i < len; i++)
		{
			// Each row is {key, value}; a later row with the same key replaces an earlier one, and
			// a null value throws NullPointerException.
			lookup.put(obj[i][0], obj[i][1]);
		}
	}
}
