package java.lang;

/**
 * A group of threads. The VM keeps which threads belong to it.
 */
public class ThreadGroup {
	/** Creates a group. */
	public ThreadGroup() {
	}
}
