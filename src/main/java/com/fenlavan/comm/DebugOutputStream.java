package com.fenlavan.comm;

import com.fenlavan.system.Debug;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The DebugOutputStream allows a Java program to print text 
 * to TINI's serial debug port.
 *
 * Example:
 * <pre>
 * try {
 *    OutputStream out = new DebugOutputStream();
 *    out.write(104);  
 *    out.write("ello world\n".getBytes());  
 * } catch (IOException ex) {
 *    // output stream was ill
 * }
 * </pre>
 */
public class DebugOutputStream
   extends OutputStream
{

   /**
    * This outputs only one byte to the debug port.
    *
    * @throws IOException if an I/O error has occurred.
    */
   public void write(int ch) throws IOException
   {
      Debug.debugDump(ch);
   }
   
   /**
    * Writes len bytes from byte array barr starting at offset.
    *
    * @param barr data to write
    * @param offset offset in array
    * @param len number of bytes to write
    * @exception IOException
    */
   public void write(byte[] barr, int offset, int len) throws IOException 
   {
      // debugDump takes no offset, so the bulk path is usable only when offset is 0. Otherwise
      // bytes are written one at a time.
      if (offset == 0)
      {
         // dump it to the debug port

         Debug.debugDump(barr,len);
      }
      else 
      {
         for (int i=0; i<len; i++) 
         {
            // If offset plus len runs past the array, this throws partway through, after earlier
            // bytes were already sent.
            write(barr[i+offset]);
         }
      }
   }
}
