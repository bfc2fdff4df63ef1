package com.fenlavan.protocol;

import java.util.Vector;

/**
The HeaderManager class holds the header fields of an HTTP request or
response in the order they were added. A key may appear more than once.
The status line of a response is held under a null key. Keys are looked
up without regard to case.  See also: HTTPClient and Connection
*/

public class HeaderManager {
	Vector keys = new Vector();
	Vector values = new Vector();

	/** Creates an empty HeaderManager.
	*/
	public HeaderManager() {
	}

	/**
	Adds a field after all the others.
	@param key the name of the field, or null for a status line.
	@param value the value of the field.
	*/
	public synchronized void add(String key, String value) {
		keys.addElement(key);
		values.addElement(value);
	}

	/**
	Gets the value of the first field with the given name.
	@param key the name of the field, in any case.
	@return the value, or null if no field has that name.
	*/
	public synchronized String get(String key) {
		int i = indexOf(key);
		return((i < 0) ? null : (String) values.elementAt(i));
	}

	/**
	Gets the value of the nth field.
	@param n the index of the field (starts at 0).
	@return the value, or null if there are fewer than n+1 fields.
	*/
	public synchronized String get(int n) {
		if ((n < 0) || (n >= values.size()))
			return(null);
		return((String) values.elementAt(n));
	}

	/**
	Gets the name of the nth field.
	@param n the index of the field (starts at 0).
	@return the name, or null for a status line or if there are
	fewer than n+1 fields.
	*/
	public synchronized String getKey(int n) {
		if ((n < 0) || (n >= keys.size()))
			return(null);
		return((String) keys.elementAt(n));
	}

	/**
	Returns the number of fields.
	@return the number of fields.
	*/
	public int count() {
		return(keys.size());
	}

	/**
	Adds a field unless one with the given name, in any case, is already
	held.
	@param key the name of the field.
	@param value the value of the field.
	*/
	public synchronized void setIfNotSet(String key, String value) {
		if (indexOf(key) < 0)
			add(key, value);
	}

	private int indexOf(String key) {
		for (int i = 0; i < keys.size(); i++) {
			String k = (String) keys.elementAt(i);
			if ((k != null) && k.equalsIgnoreCase(key))
				return(i);
		}
		return(-1);
	}
}
