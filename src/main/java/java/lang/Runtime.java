/*
 * Runtime singleton that runs programs and reports memory through TINIOS and DSFile, and hands
 * exit, gc, library loading and finalization to System. Both exec forms split their input into an
 * executable name and an argument array, then TINIExec starts the file and wraps the returned task
 * ID in a TINIProcess. destroy, exitValue and waitFor all act on that task ID, and every process
 * stream is a null stream.
 */
package java.lang;

import com.fenlavan.comm.NullInputStream;
import com.fenlavan.comm.NullOutputStream;
import com.fenlavan.fs.DSFile;
import com.fenlavan.system.TINIOS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class Runtime
{
	/**
	 * Created on the first getRuntime call and returned from then on.
	 */
	private static Runtime currentRuntime;

	private Runtime() {}

	private class TINIProcess extends Process
	{
		int exitValue;
		/**
		 * Stays -1 until TINIExec stores the task ID returned by executeFile.
		 */
		int processID = -1;

		TINIProcess() { super(); }

		public void destroy()
		{
			TINIOS.killTask(this.processID);
		}

		public int exitValue()
		{
			// Asking for the exit value of a task that is still running throws instead of
			// returning.
			if (TINIOS.isTaskRunning(this.processID))
				throw new IllegalThreadStateException("I'm not quite dead, yet!");
			else
				return this.exitValue;

		}

		//Since TINI doesn't give access to the streams it
		//creates, we instead just return useless dummy streams.
		public InputStream getErrorStream()
		{
			return new NullInputStream();
		}

		public InputStream getInputStream()
		{
			return new NullInputStream();
		}

		public OutputStream getOutputStream()
		{
			return new NullOutputStream();
		}

		public int waitFor() throws InterruptedException
		{
			// Polls every 2 seconds, so the return can come up to that long after the task ends;
			// an interrupt during sleep propagates.
			while(TINIOS.isTaskRunning(this.processID))
				Thread.sleep(2000);

			return this.exitValue;
		}
	}

	private Process TINIExec(String fileName, String[] args, String[] env) throws IOException
	{
		TINIProcess proc = new TINIProcess();
		DSFile file = new DSFile(fileName);

		int processID = file.executeFile(null, null, null, args,
			env, false, fileName, proc);

		proc.processID = processID;

		return proc;
	}

	public Process exec(String command)
		throws IOException
	{
		return exec(command, null);
	}

	public Process exec(String command, String[] envp) throws IOException
	{
		int count = 0;

		StringTokenizer st
			= new StringTokenizer(command);

		// StringTokenizer splits on whitespace, so "prog a b" gives 3 tokens, executable "prog"
		// and args {"a","b"}. An empty command makes nextToken throw NoSuchElementException.
		count = st.countTokens();

		String executableFileName = st.nextToken();
		String[] args = new String[count - 1]; //discount the executable name

		if (count > 1)
		{
			// count is reused as the write index into args.
			count = 0;

			while (st.hasMoreTokens())
				args[count++] = st.nextToken();
		}

		return TINIExec(executableFileName, args, envp);
	}

	public Process exec(String[] cmdarray)
		throws IOException
	{
		return exec(cmdarray, null);
	}

	public Process exec(String[] cmdarray, String[] envp)
		throws IOException
	{
		// An empty cmdarray throws ArrayIndexOutOfBoundsException here.
		String fileName = cmdarray[0];
		String[] args;

		if (cmdarray.length > 1)
		{
			args = new String[cmdarray.length - 1];
			//copy the rest of cmdarray to args
			System.arraycopy(cmdarray, 1, args, 0, cmdarray.length - 1); 
		}
		else
			args = new String[0];
		
		return TINIExec(fileName, args, envp);
	}


	public void exit(int status)
	{
		System.exit(status);
	}

	public long freeMemory()
	{
		return TINIOS.getFreeRAM();
	}

	public void gc()
	{
		System.gc();
	}

	public InputStream getLocalizedInputStream(InputStream in)
	{
		return in;
	}

	public OutputStream getLocalizedOutputStream(OutputStream out)
	{
		return out;
	}

	public static Runtime getRuntime()
	{
		if (currentRuntime == null)
			currentRuntime = new Runtime();

		return currentRuntime;
	}

	public synchronized void load(String filename)
	{
		System.load(filename);
	}

	public synchronized void loadLibrary(String libname)
	{
		System.loadLibrary(libname);
	}

	public void runFinalization()
	{
		System.runFinalization();
	}

	public static void runFinalizersOnExit(boolean value)
	{
		System.runFinalizersOnExit(value);
	}

	public long totalMemory()
	{
		return TINIOS.getFreeRAM();
	}

	public void traceInstructions(boolean on)
	{
		throw new RuntimeException("traceInstructions(Z) not supported.");
	}

	public void traceMethodCalls(boolean on)
	{
		throw new RuntimeException("traceMethodCalls(Z) not supported.");
	}
}
