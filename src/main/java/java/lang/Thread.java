package java.lang;

/**
 * A thread of execution. The VM runs the threads: it starts, schedules,
 * sleeps and interrupts them through the natives below.
 */
public class Thread implements Runnable {
	/** The group this thread belongs to. */
	private ThreadGroup group;
	/** "Thread-" and the number of the thread. */
	private String name;
	/** Whether the VM may end while this thread still runs; read by the VM on start. */
	private boolean daemon;
	/** Set by start(); a thread starts only once. */
	private boolean started;

	private static int threadCount;

	/** Creates a thread in the group of the current thread. */
	public Thread() {
		this(currentThread().group);
	}

	/** Creates a thread in the given group. */
	public Thread(ThreadGroup group) {
		this.group = group;
		name = "Thread-" + nextThreadNumber();
	}

	private static synchronized int nextThreadNumber() {
		return threadCount++;
	}

	/** Returns the thread the caller runs in. */
	public static native Thread currentThread();

	/** Returns the name of this thread. */
	public final String getName() {
		return name;
	}

	/** Wakes this thread from a sleep or wait with an InterruptedException. */
	public native void interrupt();

	/** What the thread does; subclasses override it. */
	public void run() {
	}

	/**
	 * Marks this thread as a daemon thread or a user thread. This must be done
	 * before the thread is started.
	 *
	 * @exception IllegalThreadStateException if the thread was started
	 */
	public final void setDaemon(boolean on) {
		if (started)
			throw new IllegalThreadStateException();
		daemon = on;
	}

	/**
	 * Sleeps for the given number of milliseconds.
	 *
	 * @exception IllegalArgumentException if millis is negative
	 * @exception InterruptedException if the thread is interrupted
	 */
	public static void sleep(long millis) throws InterruptedException {
		if (millis < 0)
			throw new IllegalArgumentException("timeout value is negative");
		sleepNative(millis);
	}

	private static native void sleepNative(long millis) throws InterruptedException;

	/**
	 * Starts this thread: the VM calls its run method in a new thread.
	 *
	 * @exception IllegalThreadStateException if the thread was already started
	 */
	public synchronized void start() {
		if (started)
			throw new IllegalThreadStateException();
		started = true;
		startNative();
	}

	private native void startNative();

	/** Lets other threads run. */
	public static native void yield();
}
