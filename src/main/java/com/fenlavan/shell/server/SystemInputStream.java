package com.fenlavan.shell.server;

import com.fenlavan.comm.NullInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The standard input of a process. It reads from a root stream that can be
 * swapped while the process runs, and can echo what it reads to an output
 * stream (a console shows what is typed). A null root stands for no stream:
 * it is kept as a NullInputStream.
 */
public class SystemInputStream extends InputStream
{
   /** Name of the file this input is redirected from, or null. */
   public String fileInName;

   private InputStream root;
   private OutputStream echo;
   private boolean rawMode;

   /**
    * @param root the stream to read from, or null for none
    * @param echo the stream that gets every byte read, or null for no echo
    */
   public SystemInputStream(InputStream root, OutputStream echo)
   {
      setRootStream(root);
      this.echo = echo;
   }

   /** Returns the stream this input reads from. */
   public InputStream getRootStream()
   {
      return root;
   }

   /** Makes this input read from <code>root</code>; null stands for no stream. */
   public void setRootStream(InputStream root)
   {
      this.root = (root == null) ? new NullInputStream() : root;
   }

   /** Sets the stream that echoes what is read, or null for none. */
   public void setEchoStream(OutputStream echo)
   {
      this.echo = echo;
   }

   /** In raw mode the bytes read are not echoed. */
   public void setRawMode(boolean raw)
   {
      rawMode = raw;
   }

   /**
    * Reads one byte from the root stream and echoes it unless in raw mode.
    *
    * @return the byte, or -1 at the end of the stream
    */
   public int read() throws IOException
   {
      int b = root.read();
      OutputStream e = echo;
      if (b != -1 && e != null && !rawMode)
      {
         e.write(b);
         e.flush();
      }
      return b;
   }

   public int available() throws IOException
   {
      return root.available();
   }
}
