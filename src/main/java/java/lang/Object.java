/*
 * Root class providing identity equality, native hashing and cloning, and monitor wait and notify.
 * Class objects are looked up by name in a cache and fetched from native code on a miss. Timed
 * waits with nanoseconds are rounded to milliseconds before the native wait.
 */
package java.lang;

public class Object {
	public Object() {}
		
	protected Object clone() throws CloneNotSupportedException {
		return cloneNative ();
	}

	private native Object cloneNative();

	public boolean equals (Object obj) {
		return this == obj;
	}

	protected void finalize() throws Throwable {
	}

	/**
	 * On a cache miss the native lookup result is stored under the name, so later calls for the
	 * same name skip the native call.
	 */
	public final Class getClass() {
		String myName = getName();
		Class retVal = null;

		if ((retVal = Class.getClassFromCache (myName)) == null) {
			retVal = getClassNative ();
			Class.addClassToCache (myName, retVal);	
		}

		return retVal;
	}

	private final native String getClassNameNative ();
			
	private native Class getClassNative ();

	/**
	 * Class objects get their name from native code; other objects get theirs from
	 * Class.getClassName.
	 */
	private String getName() {
		String className = null;
		if (Class.isClass(this)) {
			className = getClassNameNative();
		} else {
			className = Class.getClassName (this);
		}

		return className;
	}

	public int hashCode() {
		return hashCodeNative();
	}

	private native int hashCodeNative();

	public final native void notify();

	public final native void notifyAll();

	public String toString() {
		return getName() + "@" + Integer.toHexString(hashCode());
	}
	public final void wait() throws InterruptedException {
		wait(0L);
	}

	public final native void wait(long timeout) throws InterruptedException;

	/**
	 * Rounds nanos to whole milliseconds: 500000 and above adds one, so wait(10, 600000) waits 11
	 * ms, and a zero timeout with nonzero nanos waits 1 ms. Values outside [0, 999999] are rejected.
	 */
	public final void wait(long timeout, int nanos) throws InterruptedException {
		if (nanos < 500000) {
			if (nanos < 0) {
				throw new IllegalArgumentException();
			} else if (timeout == 0 && nanos > 0) {
				timeout = 1;
			}
		} else if (nanos < 1000000) {
			timeout++;
		} else {
			throw new IllegalArgumentException();
		}
		wait(timeout);
	}
}
