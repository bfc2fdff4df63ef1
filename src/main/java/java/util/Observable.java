package java.util;

/**
 * This class allows you to indicate to a set of Observers that a change
 * has occurred.
 */
public class Observable
{
	/** Default size for the internal array of Observers for a quick
	 * callback.
	 */
	private static final int OPTIMUM_REFERENCE_ARRAY_SIZE = 5;

	/**
	 * Boolean variable denoting the Observable state.
	 */
	private boolean changed;

	/**
	 * The collection of the automatic multicast objects.
	 */
	private Vector observers;

	/**
	 * The array of the observers for a quick callback. Observers are copied
	 * here so they can be notified outside the lock; a notification takes the
	 * array for itself and hands it back when done, so null while in use.
	 */
	private Observer[] observerSnapshot =
		new Observer[OPTIMUM_REFERENCE_ARRAY_SIZE];

	/**
	 * Adds an observer to the set of observers for this
	 * object, provided that it is not the same as some observer
	 * already in the set.
	 *
	 * @param   observer   an observer to be added.
	 */
	public synchronized void addObserver(Observer observer)
	{
		if (observers == null)
		{
			observers = new Vector();
		}

		// Duplicates are found with equals, so an observer equal to a registered one is not added
		// again.
		if (observers.contains(observer))
		{
			return;
		}

		observers.addElement(observer);
	}

	/**
	 * Clears the changed state so that this object is no longer
	 * considered changed.
	 */
	protected synchronized void clearChanged()
	{
		changed = false;
	}

	/**
	 * Gets the number of observers for this object.
	 *
	 * @return  the number of observers for this object.
	 */
	public synchronized int countObservers()
	{
		if (observers != null)
		{
			return observers.size();
		}

		return 0;
	}

	/**
	 * Deletes an observer from the set of observers of this object.
	 *
	 * @param   observer   the observer to be removed.
	 */
	public synchronized void deleteObserver(Observer observer)
	{
		if (observers != null)
		{
			observers.removeElement(observer);
		}
	}

	/**
	 * Removes all observers from
	 * the set of observers of this object.
	 */
	public synchronized void deleteObservers()
	{
		if (observers != null)
		{
			observers.removeAllElements();
		}
	}

	/**
	 * Tests if this object has changed.
	 *
	 * @return  <CODE>true</CODE> if and only if the <CODE>setChanged</CODE>
	 *           method has been called more recently than the
	 *           <CODE>clearChanged</CODE> method on this object;
	 *           <code>false</code> otherwise.
	 */
	public synchronized boolean hasChanged()
	{
		return changed;
	}

	/**
	 * If hasChanged(), then notifies all of its observers and then
	 * clears the changed state to indicate that this
	 * object has no longer changed.
	 */
	public void notifyObservers()
	{
		notifyObservers(null);
	}

	/**
	 * If hasChanged(), then notifies all of its observers and then
	 * clears the changed state to indicate that this
	 * object has no longer changed.
	 *
	 * @param arg an argument passed from this call to the Observers upon
	 *            update.
	 */
	public void notifyObservers(Object arg)
	{
		int observerCount = 0;
		int i;
		Observer[] snapshot;

		synchronized (this)
		{
			// Only notify observers if an event occurred
			if (!changed)
			{
				// Nothing is sent and changed is left as is when the state is unchanged or no
				// observer was ever added.
				return;
			}
			if (observers == null)
			{
				return;
			}

			// Make a local copy while we notify
			observerCount = observers.size();

			// Only reallocate if we need to: the shared array is in use by another notification,
			// on another thread or from an update() below, or too small
			snapshot = observerSnapshot;
			observerSnapshot = null;
			if (snapshot == null || observerCount > snapshot.length)
			{
				// A reused array may be longer; entries past observerCount may be stale and are
				// never called.
				snapshot = new Observer[observerCount];
			}

			// The copy is taken and changed is cleared under the lock, so observers may add,
			// remove or set changed again from update() without deadlock; such changes take effect
			// at the next notification.
			observers.copyInto(snapshot);

			// Reset state before notifying
			changed = false;
		}

		for (i = 0; i < observerCount; i++)
		{
			// update() runs outside the lock, in registration order; an exception thrown by one
			// observer stops the remaining ones.
			snapshot[i].update(this, arg);
		}

		// hand the array back for the next notification
		synchronized (this)
		{
			observerSnapshot = snapshot;
		}
	}

	/**
	 * Sets the changed state for this object.
	 */
	protected synchronized void setChanged()
	{
		changed = true;
	}
}
