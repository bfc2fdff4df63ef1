package com.fenlavan.shell.server;

import com.fenlavan.comm.NullOutputStream;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The standard output or error stream of a process. It prints to a root
 * stream that can be swapped while the process runs. A null root stands for
 * no stream: it is kept as a NullOutputStream.
 */
public class SystemPrintStream extends PrintStream
{
   /** Name of the file this output is redirected to, or null. */
   public String fileOutName;

   /** Whether the redirect file is appended to rather than replaced. */
   public boolean append;

   /** While true, close() only flushes: the root stream belongs to someone else (a console). */
   public boolean shieldsUp;

   /**
    * @param root the stream to print to, or null for none
    */
   public SystemPrintStream(OutputStream root)
   {
      super((root == null) ? new NullOutputStream() : root);
   }

   /** Returns the stream this output prints to. */
   public OutputStream getRootOutputStream()
   {
      return out;
   }

   /** Makes this output print to <code>root</code>; null stands for no stream. */
   public void setRootStream(OutputStream root)
   {
      synchronized (this)
      {
         out = (root == null) ? new NullOutputStream() : root;
      }
   }

   /** Flushes, and closes the root stream unless the shields are up. */
   public void close()
   {
      if (shieldsUp)
         flush();
      else
         super.close();
   }
}
