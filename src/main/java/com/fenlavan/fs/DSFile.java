package com.fenlavan.fs;

import com.fenlavan.shell.server.Session;
import com.fenlavan.shell.server.SystemInputStream;
import com.fenlavan.shell.server.SystemPrintStream;
import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.Clock;
import com.fenlavan.system.TINIOS;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The DSFile class represents an entry in the filesystem.
 * It is used for manipulating and listing files and directories.
 */
public class DSFile extends java.io.File
{
   /** Current Directory Key */
   private static final String CURR_DIR_KEY = "current directory";

   /** A constant empty string */
   private static final String EMPTY_STRING = "";

   /** The absolute path name of this DSFile, in byte array format */
   private byte[] nameBytes;

   /** Execute File Return Status for executing a file with an incorrect API
    *  version */
   private static final int EXEC_BADAPI = 1;

   /** Execute File Return Status for executing a file with an incorrect Crc16
    *  checksum */
   private static final int EXEC_BADCRC = 2;

   /** Last found name */
   byte[] lastname; // cache for the listing lines

   /** Last found uid */
   int lastuid = -1; // cache for the listing lines

   /**
    * Creates a new DSFile instance from the given parent abstract pathname
    * and child pathname string.
    *
    * @param dir    the parent abstract path name
    * @param name   the child path name string
    *
    * @see #buildAbsolutePath(String, String)
    */
   public DSFile(File dir, String name)
   {
      super(dir, name);

      // Every native call in this class uses nameBytes, not the path held by File. A relative name
      // is resolved against the "current directory" environment value.
      if (dir == null)
         nameBytes = buildAbsolutePath(null, name);
      else
         nameBytes = buildAbsolutePath(dir.getPath(), name);
   }


   /**
    * Creates a new DSFile instance from the given pathname string.
    *
    * @param    name   the path name string
    * 
    * @see #buildAbsolutePath(String, String)
    */
   public DSFile(String name)
   {
      super(name);

      nameBytes = buildAbsolutePath(null, name);
   }


   /**
    * Creates a new DSFile instance from the given parent pathname string
    * and child pathname string.
    *
    * @param path   the parent path name
    * @param name   the child path name string
    * 
    * @see #buildAbsolutePath(String, String)
    */
   public DSFile(String path, String name)
   {
      super(path, name);

      nameBytes = buildAbsolutePath(path, name);
   }


   /**
    * Builds the absolute path given by the parent and filename strings.
    * A relative path is resolved against the current directory, double
    * slashes are removed and "./" and "../" components are resolved.
    *
    * @param       parent - parent directory, or null
    * @param       name   - filename
    * @return      the absolute path name as a byte[] whose first 8 bytes
    *              hold the start offset and the length of the path, each
    *              as a little-endian int.
    */
   public static byte[] buildAbsolutePath(String parent, String name)
   {
      // Buffer layout: bytes 0-7 are the header written at the end, byte 8 is always '/', and the
      // path text starts at byte 9. nbufLen counts bytes from index 8 onward, so the path region
      // ends just before index 8 + nbufLen.
      int nbufLen = 0;  // path length
      byte[] nBuf = null;
      final int offset = 8 + 1; // offset for absolute path 
      final int nameSize = name.length();
      final int dirSize;
      int x, y;
      boolean breakToWhile = false;

      if (parent == null) // null parent
      {
         String currDir = null;
         if (nameSize == 0 || name.charAt(0) != '/')
            currDir = TINIOS.getFromCurrentEnvironment(CURR_DIR_KEY);

         // An absolute name ignores the current directory. With no current directory, a relative
         // name is resolved from the root.
         if (currDir == null || nameSize != 0 && name.charAt(0) == '/')
         {  // case 0 -- some_root_dir/file
            // add Beginning slash
            x = nameSize + 9;
            // The name is wrapped as "/" + name + "/", so nbufLen ends as nameSize + 2. For
            // example, "a" gives "/a/" at bytes 8-10 with nbufLen 3. An absolute name such as "/a"
            // yields "//a/", which the double slash pass collapses.
            nbufLen = nameSize;
            nBuf = new byte[x + 1];
            nBuf[offset - 1] = '/';
            // add home separator
            nBuf[x] = '/';
            // add filename/dir
            name.getBytes(0, nbufLen, nBuf, offset);
            nbufLen += 2;
         }
         else  // case 1 -- currentDir/file
         {
            dirSize = currDir.length();
            x = dirSize + nameSize + 10;
            // The layout is "/" + currDir + "/" + name + "/", so nbufLen is the two strings plus
            // three separators. For example, currDir "bin" and name "x" give "/bin/x/" with
            // nbufLen 7.
            nbufLen = dirSize + nameSize + 3;
            nBuf = new byte[x + 1];
            nBuf[offset - 1] = '/';
            // add middle separator
            nBuf[dirSize + 8 + 1] = '/';
            // add home separator
            nBuf[x] = '/';
            // add working directory
            currDir.getBytes(0, dirSize, nBuf, offset);
            // add filename/dir
            name.getBytes(0, nameSize, nBuf, dirSize + offset + 1);
         }
      }
      else if (parent.length() == 0) // empty parent
      {   // case 2 -- /file
         // add Beginning slash
         x = nameSize + 9;
         nbufLen = nameSize;
         nBuf = new byte[x + 1];
         nBuf[offset - 1] = '/';
         // add home separator
         nBuf[x] = '/';
         // add filename/dir
         name.getBytes(0, nbufLen, nBuf, offset);
         nbufLen += 2;
      }
      else if (parent.charAt(0) == '/') // have parent (beginning slash)
      {   // case 3 -- /absol/file
          // add Beginning slash
         dirSize = parent.length();
         // A parent starting with '/' leaves a doubled slash after byte 8, and the double slash
         // pass collapses it.
         x = dirSize + nameSize + 10;
         nbufLen = dirSize + nameSize + 3;
         nBuf = new byte[x + 1];
         nBuf[offset - 1] = '/';
         // add middle separator
         nBuf[dirSize + offset] = '/';
         // add home separator
         nBuf[x] = '/';
         // add parent directory
         parent.getBytes(0, dirSize, nBuf, offset);
         // add filename/dir
         name.getBytes(0, nameSize, nBuf, dirSize + offset + 1);
      }
      else // working directory pre-appended
      {
         String currDir = TINIOS.getFromCurrentEnvironment(CURR_DIR_KEY);
         // With no current directory, a relative parent is treated as starting at the root.
         if (currDir == null)  // case 4 -- /parent/file
         {
            // add Beginning slash
            dirSize = parent.length();
            x = dirSize + nameSize + 10;
            nbufLen = dirSize + nameSize + 3;
            nBuf = new byte[x + 1];
            nBuf[offset - 1] = '/';
            // add middle separator
            nBuf[dirSize + offset] = '/';
            // add home separator
            nBuf[x] = '/';
            // add parent directory
            parent.getBytes(0, dirSize, nBuf, offset);
            // add filename/dir
            name.getBytes(0, nameSize, nBuf, dirSize + offset + 1);
         }
         else  // case 5 -- currDir/parent/file
         {  // add beginning slash
            // Here nbufLen is a write index starting at byte 8. It becomes a length only after 8
            // is subtracted at the end. The array holds exactly the header, three strings and four
            // separators.
            nbufLen = offset - 1;
            dirSize = currDir.length();
            x = name.length();
            y = parent.length();
            nBuf = new byte[dirSize + y + x + 1 + 3 + 8];

            // add beginning slash
            nBuf[nbufLen++] = '/';
            // add working directory (path)
            currDir.getBytes(0, dirSize, nBuf, nbufLen);
            nbufLen += dirSize;
            nBuf[nbufLen++] = '/';
            // add parent path
            parent.getBytes(0, y, nBuf, nbufLen);
            nbufLen += y;
            nBuf[nbufLen++] = '/'; // separator
            // add file to ending of path
            name.getBytes(0, x, nBuf, nbufLen);
            nbufLen += x;
            nBuf[nbufLen++] = '/'; // trailing '/'
            nbufLen -= 8; // length without the header
         }
      }

      // Every case starts the path with '/' at index 8 and ends it with '/'. The trailing slash
      // lets a final "." or ".." still match the "./" pattern below, and the leading one stops the
      // backward scans on a slash.
      x = 7 + nbufLen;
      while (x > 8)  // remove any double slashes
      {
         // The second test moves x onto the first slash of a pair and x is not stepped past it, so
         // three or more slashes in a row collapse one at a time.
         if (nBuf[x] == '/' && nBuf[--x] == '/')
         {
            // A path of just "//" is the root and becomes length 0. For example, name "/" gives
            // "///", which shrinks to "//" and then to 0. When the pair is the last two bytes, no
            // copy is needed, because reducing the length drops the extra slash.
            if (nbufLen == 2)
            {
               nbufLen = 0;
               break;
            }
            
            // remove any "double slashes"
            if (x != nbufLen + 6) // need to copy bytes left
            // shift the rest of the path left over the extra slash
            System.arraycopy(nBuf, x + 2, nBuf, x + 1, nbufLen + 6 - x);
            // reduce the path length
            --nbufLen;
         }
         else
            --x;
      }

      // resolve "./" and "../" path components
      int lastDotSlash = 8; // where the next scan starts
      // nameBegin and nameEnd bracket the path from its leading '/' to one past its trailing '/'.
      // The outer loop rescans from lastDotSlash after each match and stops once a pass finds no
      // "./".
      int nameBegin = 8;
      int nameEnd = 8 + nbufLen;
      boolean fnd = true;
      while (fnd)
      {
         fnd = false;
         for (x = lastDotSlash; x < nameEnd - 1; x++)
         {
            if (nBuf[x] != '.' || nBuf[x + 1] != '/')
               continue;

            fnd = true;

            // count the dots preceding the "./"
            int c = 0;
            // c counts the dots before the final one, so "./" gives 0 and "../" gives 1. y stops
            // on the byte before the run of dots.
            for (y = x; y != lastDotSlash; )
            {
               if (nBuf[--y] != '.')
                  break;
               ++c;
            }

            // A dot run that follows anything but '/' belongs to a name such as "abc./", and
            // scanning resumes one byte later.
            if (nBuf[y] != '/' && nBuf[y] != '.')
            {  // the dots end a name such as "abc./", skip it
               lastDotSlash = x + 1;
               break;
            }

            // The dots sit right after the leading slash, so there is no parent to climb to and
            // everything before the slash that follows them is dropped. For example, "/../a/"
            // becomes "a". If only the trailing slash is left, nameBegin reaches nameEnd and the
            // result is the root.
            if (y == nameBegin)
            {  // traversed to the beginning, drop the leading part
               nameBegin = x + 1;
               if (nameBegin + 1 == nameEnd)
                  nameBegin++;
               lastDotSlash = nameBegin;
               break;
            }

            // walk back one directory for each extra dot
            int parentStart = y;
            // Each extra dot climbs one more directory, so "..." climbs two. parentStart ends on
            // the slash that opens the part to remove.
            for (int d = 0; d < c; ++d)
            {
               int e;
               for (e = parentStart - 1; e >= nameBegin; --e)
               {
                  if (nBuf[e] == '/')
                  {
                     parentStart = e;
                     break;
                  }
               }

               // e fell to the beginning
               if (e <= nameBegin)
               {
                  // Climbing reached the leading slash, so the path restarts at the slash after
                  // the dots, or is empty if nothing follows. For example, "/a/../b/" becomes "b".
                  nameBegin = (x + 2 == nameEnd) ? x + 2 : x + 1;
                  lastDotSlash = nameBegin;
                  breakToWhile = true;
                  break;
               }
            }

            if (breakToWhile)
            {
               breakToWhile = false; // reset the flag
               break;
            }

            // remove the consumed components
            int remaining = nameEnd - (x + 1); // bytes left to move
            // The tail, starting at the slash after the dots, is shifted down over the removed
            // components. For example, "/a/b/../c/" with parentStart on the slash before "b"
            // becomes "/a/c/".
            System.arraycopy(nBuf, x + 1, nBuf, parentStart, remaining);
            nameEnd = parentStart + remaining;
            // The moved part is scanned again from the slash it now starts at.
            if (lastDotSlash > parentStart)
               lastDotSlash = parentStart;
            break;
         }
      }

      // The leading and trailing slashes are dropped from the result. An empty range stays empty
      // and denotes the root. For example, "/a/c/" at bytes 8-12 gives start 9 and length 3.
      if (nameEnd != nameBegin)
      {
         ++nameBegin;
         --nameEnd;
      }

      // Both header values are little-endian ints, so start 9 is stored as the bytes 9, 0, 0, 0.
      intToByteArray(nBuf, 0, nameBegin); // start offset
      intToByteArray(nBuf, 4, nameEnd - nameBegin); // path length

      return nBuf;
   }


   /**
    * Checks if this DSFile object is executable.
    * 
    * @return If this DSFile is executable.
    */
   public boolean canExec()
   {
      return canExecNative(nameBytes, TINIOS.getCurrentUID());
   }


   /**
    * Checks if the file is executable by the given user.
    *
    * @param  path - System-created, absolute pathname.
    * @param  uid - User.
    *
    * @return true if the file is executable
    */
   private static native boolean canExecNative(byte[] path, byte uid);


   /**
    * Executes this file in the foreground using the system I/O streams
    * and no command line arguments.
    *
    * @return    the process ID of the executed file
    *
    * @exception RuntimeException if the file could not be executed
    * @exception IOException if an I/O error occurs
    */
   public int executeFile() throws IOException
   {
      return executeFile(System.in, System.out, System.err,
         new String[0], true, getName());
   }


   /**
    * Executes this file using the I/O streams and command line arguments
    * provided.
    *
    * @param stdin   standard input stream for the process
    * @param stdout  standard output stream for the process
    * @param stderr  standard error stream for the process
    * @param args    command line arguments
    * @param foreground  Whether or not the process is to be run in the
    *                    foreground (if true) or background (if false)
    * @param processName Name of the process
    *
    * @return    the process ID of the executed file
    *
    * @exception RuntimeException if the file could not be executed
    * @exception IOException if an I/O error occurs
    */
   public int executeFile(InputStream stdin, OutputStream stdout,
      OutputStream stderr, String[] args, boolean foreground,
      String processName) throws IOException
   {
      return executeFile(stdin, stdout, stderr, args, null, foreground,
         processName, null);
   }


   /**
    * Executes this file using the I/O streams, command line arguments and
    * environment provided.
    *
    * @param stdin   standard input stream for the process
    * @param stdout  standard output stream for the process
    * @param stderr  standard error stream for the process
    * @param args    command line arguments
    * @param env     environment for this executable
    * @param foreground  Whether or not the process is to be run in the
    *                    foreground (if true) or background (if false)
    * @param processName Name of the process
    *
    * @return    the process ID of the executed file
    *
    * @exception RuntimeException if the file could not be executed
    * @exception IOException if an I/O error occurs
    */
   public int executeFile(InputStream stdin, OutputStream stdout,
      OutputStream stderr, String[] args, String[] env, boolean foreground,
      String processName) throws IOException
   {
      return executeFile(stdin, stdout, stderr, args, env, foreground,
         processName, null);
   }


   /**
    * Same as the other executeFile() methods, except that the given Process
    * object is associated with the process being run.
    *
    * @return    the process ID of the executed file
    *
    * @exception RuntimeException if the file could not be executed
    * @exception IOException if an I/O error occurs
    */
   public int executeFile(InputStream stdin, OutputStream stdout,
      OutputStream stderr, String[] args, String[] env, boolean foreground,
      String processName, Process p) throws IOException
   {
      int retval = -1;

      // Make sure that the I/O streams are wrapped as System I/O streams
      if (stdin != null && ! (stdin instanceof SystemInputStream))
         stdin = new SystemInputStream(stdin, null);
      // The streams are wrapped so the child gets SystemInputStream and SystemPrintStream objects.
      // A null stream stays null here and is wrapped around null when the state array is built.
      if (stdout != null && ! (stdout instanceof SystemPrintStream))
         stdout = new SystemPrintStream(stdout);
      if (stderr != null && ! (stderr instanceof SystemPrintStream))
         stderr = new SystemPrintStream(stderr);
         
      // wait until the process lock is free
      while ( !wos_processLockTestAndSet() )
      {
         // The lock is polled every 2 seconds and interrupts are swallowed, so this call blocks
         // until the lock is free.
         try
         {
            Thread.sleep(2000);
         }
         catch (InterruptedException ie) { }
      }
      
      // From here this call holds the process lock until the child has started. finally releases
      // it on a failure before that, but never a second time, since by then another exec may hold
      // it.
      boolean locked = true;
      try
      {
         // A result of 0 or less is a failure whose low byte holds the status. For EXEC_BADAPI,
         // bits 8 to 23 carry the executable's API version.
         retval = executeFileNative(nameBytes, processName.getBytes());

         if (retval <= 0)
         {
            switch (retval&0x000000FF)
            {
            case EXEC_BADAPI:
               throw new RuntimeException(
                  "TINI executable has wrong API version: " +
                  Integer.toHexString((retval >>> 8) & 0xFFFF) +
                  ", TINI firmware API version: " +
                  Integer.toHexString(wos_getAPIVersion()));

            case EXEC_BADCRC:
               throw new RuntimeException("Bad CRC.");

            // Any other status, including a plain 0, is reported with the raw value.
            default:
               // the exec failed
               throw new RuntimeException("retval = " + retval);
            }
         }
         
         /* Fill up the environment with starting values */  
         Object[] temparr = {
            // for stdin
            (stdin instanceof SystemInputStream ? stdin : 
               new SystemInputStream(stdin,null)),
            // for stdout
            (stdout instanceof SystemPrintStream ? stdout :
               new SystemPrintStream(stdout)),
            // for stderr
            (stderr instanceof SystemPrintStream ? stderr :
               new SystemPrintStream(stderr)),
            // for JVM Properties List
            System.getProperties(),
            // for current directory
            TINIOS.getFromCurrentEnvironment(Session.CURRENT_DIRECTORY),
            // environment array
            env
         };

         // so set the java object members in the task control block
         wos_setJavaProcessStateNative(retval, temparr);

         // should we run the process in the foreground?
         if ( foreground )
            wos_setProcessRestartParentNative(retval, true);

         // Setup the command line arguments
         wos_setJavaProcessArgsNative(retval, args);

         // Set task owner to the current user
         wos_setTaskOwnerNative(retval, TINIOS.getCurrentUID());

         // Update the Process object
         wos_setProcessObjectNative(retval, p);

         // Wake it up!
         wos_wakeUpProcessNative(retval);

         // wait for the process to actually start before we bail
         while (!wos_hasProcessStartedNative(retval))
         {
            // The lock stays held until the child reports it has started, so no other exec can
            // overlap the setup above.
            try
            {
               Thread.sleep(2000);
            }
            catch (InterruptedException ie) { }
         }
         
         // done with the critical section, now try to let the process
         // run
         wos_processLockClear();
         locked = false;

         // Only foreground runs wait for exit. A background call returns the process ID as soon as
         // the child has started.
         if ( foreground )
         {
            int errorCode = wos_waitForProcessExitNative(retval);
            if ( errorCode != 0 )
            { 
               // Only exit codes tagged 0xA5 in the top byte and 0x5A in the next are failures.
               // Other nonzero codes are ignored and the process ID is returned.
               if ( ((errorCode>>24)&0xFF) == 0xA5 && 
                    ((errorCode>>16)&0xFF) == 0x5A )
               {
                  // Every tagged code throws. 0xA55A0000 gets no message; any other tagged code
                  // carries itself in upper-case hex.
                  switch ( (errorCode>>8)&0xFF )
                  {

                     case 0:
                        switch ( errorCode&0xFF )
                        {
                           case 0:
                              throw (new ExceptionInInitializerError());
                           default:
                              throw (new ExceptionInInitializerError(
                                 "errorCode = " + 
                                 Integer.toHexString(errorCode).toUpperCase()));
                        }

                     default:
                        throw (new ExceptionInInitializerError(
                           "errorCode = " + 
                           Integer.toHexString(errorCode).toUpperCase()));
                  }
               }
            }
         }
      }
      catch (ExceptionInInitializerError e)
      {
         // Every failure, including the RuntimeExceptions thrown above, leaves as a
         // RuntimeException prefixed "Could not execute file: ".
         throw new RuntimeException("Could not execute file: "
            + e);
      }
      catch (Exception e)
      {
         throw new RuntimeException("Could not execute file: "
            + e);
      }
      catch (OutOfMemoryError oom)
      {
         // An OutOfMemoryError is reported as a lack of contiguous heap rather than rethrown.
         throw new RuntimeException("Could not execute file: "
            + "Insufficient contiguous heap");
      }
      finally
      {
         if (locked)
            wos_processLockClear();
      }
      
      return retval;
   }


   /**
    *   Executes a file.
    *
    * @return the process ID, or a value &lt;= 0 whose low byte holds the
    *   error status
    */
   private static native int executeFileNative(byte[] path,
      byte[] processName);


   /**
    *  Gets a long listing entry of a file.
    *
    *  @param  buf - buffer to hold listing information
    *  @param  f - file to describe
    *  @param  unix - true for unix-style permissions
    */
   private void getListingLine(byte[] buf, DSFile f, boolean unix)
      throws Exception
   {
      // This fills the fixed 54-byte prefix of one listing line: 0 is the type, 1-3 the user rwx,
      // 4-9 the other permissions, 13 the link count, 15-22 the owner, 24-32 the group, 33-39 the
      // size and 41-52 the date, with spaces between.
      int b;

      // file type: 'd' for a directory, '-' otherwise
      buf[0] = (byte)((f.isDirectory()) ? 'd' : '-');

      // fill out the 'user' permissions
      b = f.getUserPermissions();
      // In the permission values, 4 is read, 2 is write and 1 is execute.
      buf[1] = ((b & 4)   == 0)
               ? (byte)'-'
               : (byte)'r';
      buf[2] = ((b & 2)   == 0)
               ? (byte)'-'
               : (byte)'w';
      buf[3] = ((b & 1) == 0)
               ? (byte)'-'
               : (byte)'x';

      // In the one-permission style, the other bits go in columns 4-6 and 7-9 are blank. In unix
      // style, 4-6 are a fixed "---" triple and the other bits move to 7-9.
      if (unix == false)
      {
         b = f.getOtherPermissions();
         // fill out the 'other' permissions

         buf[4] = ((b & 4)   == 0)
                  ? (byte)'-'
                  : (byte)'r';
         buf[5] = ((b & 2)   == 0)
                  ? (byte)'-'
                  : (byte)'w';
         buf[6] = ((b & 1) == 0)
                  ? (byte)'-'
                  : (byte)'x';

         buf[7] = (byte)' ';
         buf[8] = (byte)' ';
         buf[9] = (byte)' ';
      }
      else
      {
         buf[4] = (byte)'-';
         buf[5] = (byte)'-';
         buf[6] = (byte)'-';

         b = f.getOtherPermissions();
         // fill out the 'other' permissions

         buf[7] = ((b & 4)   == 0)
                  ? (byte)'-'
                  : (byte)'r';
         buf[8] = ((b & 2)   == 0)
                  ? (byte)'-'
                  : (byte)'w';
         buf[9] = ((b & 1) == 0)
                  ? (byte)'-'
                  : (byte)'x';
     }

     // Separator

     ArrayUtils.arrayFill(buf, 10, 13, (byte)' ');

     // Number of links

     buf[13] = (byte)'1';
     buf[14] = (byte)' ';

     // User ID
     int id = f.getUser() & 0xff;

     // lastname and lastuid carry the last owner between calls, so a directory listing looks up a
     // repeated UID once. The array is created here so there is a non-null object to lock on.
     if (lastname == null)
        lastname = new byte[0];

     synchronized (lastname)
     {
         if (id != lastuid)
         {
             String s = TINIOS.getUserNameByUID((byte) id);
             if (s == null)
             {
                // With no user name, the UID is printed as three decimal digits, for example UID 7
                // as "007". The & 0xff above keeps it within 0-255.
                buf[15] = (byte) ('0' + (id / 100));
                buf[16] = (byte) ('0' + (id % 100 / 10));
                buf[17] = (byte) ('0' + (id % 10));

                ArrayUtils.arrayFill(buf, 18, 8 + 15, (byte) ' ');
                // The digits are what the next file of this UID shows.
                lastname = new byte[3];
                System.arraycopy(buf, 15, lastname, 0, 3);
             }
             else
             {
                lastname = s.getBytes();
                int size = lastname.length;
                // Names longer than 8 bytes are cut to 8, and shorter ones are padded with spaces.
                System.arraycopy(lastname, 0, buf, 15, Math.min(size, 8));
                if (size < 8)
                    ArrayUtils.arrayFill(buf, 15 + size, 8 + 15, (byte) ' ');
             }

             // lastuid also selects the group column: UIDs with bit 0x80 set print "admin" and
             // others print "user", so 128 is admin.
             lastuid = id;
         }
         else
         {
             int size = lastname.length;
             System.arraycopy(lastname, 0, buf, 15, Math.min(size, 8));
             if (size < 8)
                ArrayUtils.arrayFill(buf, 15 + size, 8 + 15, (byte) ' ');
         }
     }

     // Separator

     buf[23] = (byte)' ';

     // User Group

     System.arraycopy(
        ( ((lastuid & 0x80) == 0) ? "user     " : "admin    ").getBytes(),
        0, buf, 24, 9);

     // Size

     intToAsciiBytes((int) f.length(), buf, 33);

     // Separator

     buf[40] = (byte)' ';

     // Date

     long timestamp = origLastModifiedNative(f.nameBytes);
     int temp;
     byte[] regs = new byte[8];

     // regs[0] receives the lowest timestamp byte. Below, regs[6] is read as the month, regs[5] as
     // the day, regs[3] as the hour and regs[2] as the minutes, each as packed decimal digits.
     for (int i = 0; i < 8; i ++)
     {
        regs[i] = ((byte)(timestamp));
        timestamp >>= 8;
     }

     try
     {
        temp = Clock.bcdToInt(regs[6]);

        // A month of 0 is shown as "Jan". A month above 12 makes the copy below reach past the
        // 36-byte name table, and an ArrayIndexOutOfBoundsException from it lands in the catch.
        if (temp < 1)
        {
           temp = 1;
        }

        // Each month name is 3 bytes, so month m starts at 3 * (m - 1); for example, 12 starts at
        // 33, "Dec".
        System.arraycopy("JanFebMarAprMayJunJulAugSepOctNovDec".getBytes(),
                         3 * (temp - 1), buf, 41, 3);


        // fill in with the space separator
        buf[44] = (byte)' ';
        buf[45] = (byte)(48 + (regs[5] >> 4));
        buf[46] = (byte)(48 + (regs[5] & 0xf));
        buf[47] = (byte)' ';


        // analyze twelve hour and convert to 24 hour format
        temp = regs[3] & 0xff;

        // Bit 7 of the hour register selects 12-hour mode, with bit 5 as PM and the low five bits
        // as the hour. Otherwise the low six bits hold a 24-hour value.
        if (temp > 127)
        {
           boolean afternoon = ((temp & 0x20) == 0x20);

           temp = temp & 0x1f;
           temp = Clock.bcdToInt(temp);

           if ((temp < 1) || (temp > 12))
           {
              temp = 1;
           }

           // This converts to 24-hour time: 12 AM becomes 0 and 12 PM stays 12. For example, 0x92
           // gives 00, 0xB2 gives 12 and 0xA1 gives 13. An invalid hour shows as 1 or 13.
           temp = temp % 12;

           if (afternoon)
           {
              temp += 12;
           }
        }
        else
        {
           temp = temp & 0x3f;
           temp = Clock.bcdToInt(temp);

           // Invalid 24-hour values are shown as 0.
           if ((temp < 0) || (temp > 23))
           {
              temp = 0;
           }
        }

        buf[48] = (byte)(temp / 10 + 48);
        buf[49] = (byte)(temp % 10 + 48);

        buf[50] = (byte)':';

        buf[51] = (byte)(48 + (regs[2] >> 4));
        buf[52] = (byte)(48 + (regs[2] & 0xf));
     }
     catch (ArrayIndexOutOfBoundsException arrayEx)
     {
        // The fallback fills the same 12 date columns, 41-52, with four labelled pairs of hex
        // digits: the month, date, hour and minute registers 6, 5, 3 and 2.
        int pos = 41;

        // raw register dump labelled 'M', 'D', 'h', 'm'
        for (int ii = 0; ii < 4; ii++)
        {
           buf[pos++] = (byte)(0x6D68444D >> (8 * ii));
           int reg = regs[(ii < 2) ? 6 - ii : 5 - ii] & 0xff;
           buf[pos++] = (byte)(Character.forDigit((reg >> 4), 16));
           buf[pos++] = (byte)(Character.forDigit((reg & 0x0f), 16));
        }
     }

     // Final separator

     buf[53] = (byte)(' ');
   }


   /**
    * Gets the other permissions for the file
    *
    * @return the other permissions for the file
    */
   public int getOtherPermissions() throws FileNotFoundException
   {
      return getOtherPermissionsNative(nameBytes);
   }


   /**
    * Gets the other permissions for the file
    * @param  path - System-created, absolute pathname.
    * @return the other permissions for the file
    */
   private static native int getOtherPermissionsNative(byte[] path);


   /**
    * Returns UID of owner of this DSFile object.
    *
    * @return UID of owner of this DSFile object.
    */
   public int getUser() throws FileNotFoundException
   {
      return getUserNative(nameBytes);
   }


   /**
    * Returns UID of owner of DSFile object.
    * @param  path - System-created, absolute pathname.
    *
    * @return UID of owner of DSFile object specified by filename.
    */
   private static native int getUserNative(byte[] path);


   /**
    * Gets the user permissions for the file 
    *
    * @return the user permissions for the file
    */
   public int getUserPermissions() throws FileNotFoundException
   {
      return getUserPermissionsNative(nameBytes);
   }


   /**
    * Gets the user permissions for the file.
    * @param  path - System-created, absolute pathname.
    * @return the user permissions for the file
    */
   private static native int getUserPermissionsNative(byte[] path);


   /**
    * Handles conversion of int to digits, adding ' ' and '0' padding
    *
    * @param a the integer we want converted to ascii. 
    * @param buf buffer that we stick the result in.
    * @param pos the initial position in buf.
    */
   private void intToAsciiBytes(int a, byte[] buf, int pos)
   {
      // This writes exactly seven bytes, right-aligned with leading spaces. The last column is
      // always a digit, so 0 prints as "      0" and 1234 as "   1234". Values from 0 to 9,999,999
      // stay digits.
      int digit;
      boolean foundit = false;
      final int cc = 7;
      int b = 1000000;

      // do conversion
      for (int i = 0; i < cc; i++)
      {
         digit = (a / b);

         if (digit == 0) //if it's a zero, put a space or '0' in the buffer
         {
            if (!foundit && (i != (6)))
            {
               buf[pos+i] = (byte)' ';
            }
            else
            {
               buf[pos+i] = (byte)'0';
            }
         }
         else   //otherwise add the digit to  the buf
         {
            foundit = true;
            buf[pos+i] = (byte)(digit + 48);
         }

         a = (a % b);
         b = (b / 10);
      }
   }


   /** Writes an int into the array in little-endian order. */
   private static void intToByteArray(byte b[], int off, int num)
   {
      // In little-endian order the low byte goes first.
      b[off]   = (byte)num;
      b[off+1] = (byte)(num >> 8);
      b[off+2] = (byte)(num >> 16);
      b[off+3] = (byte)(num >> 24);
   }


   /**
    * Prints a long (unix style) listing of this DSFile object
    * to the OutputStream specified. If this DSFile object represents a file,
    * then only the long listing for this File is output.  If this DSFile 
    * represents a directory, then a long listing for this File in that 
    * directory is followed by a long listing for all of the directory's 
    * contents.
    *
    * @param printout The OutputStream that this DSFile should print to.
    * @param unix Output style: true for unix-style, false for one-permission
    *
    * @return boolean Returns true if this DSFile could print to the 
    *                 OutputStream specified, otherwise false.
    */
   public boolean listLong(OutputStream printout, boolean unix)
            throws IOException
   {
      if (exists() == false)
         return false;

      // 54 matches the fixed prefix written by getListingLine, and the buffer is reused for every
      // line.
      byte buffer[] = null; // buffer of 54 bytes is used for the DSFile
      try
      {
         BufferedOutputStream out = new BufferedOutputStream(printout);

         // each line is a 54 byte listing entry followed by the name
         buffer = new byte[54];

         // A file gets one line: the prefix, its name and CRLF.
         if (isFile()) // file
         {
            getListingLine(buffer, this, unix);
            out.write(buffer);
            out.write(getName().getBytes());
            out.write("\r\n".getBytes());

            out.flush();  // flush this once
            return true;
         }

         String list[] = list();
         String pnt = getParent();
         // The total counts the entries plus "." and, when there is a parent, "..". For example,
         // three entries in a directory with a parent give "total 5".
         out.write(("total " + (list.length + (pnt == null ? 1 : 2)) +
            "\r\n").getBytes());

         getListingLine(buffer, this, unix);
         out.write(buffer);
         out.write(".\r\n".getBytes());

         // Without a parent, the ".." line is omitted.
         if (pnt != null) // list .. for non-root directories
         {
            getListingLine(buffer, new DSFile(getParent()), unix); // up one dir
            out.write(buffer);
            out.write("..\r\n".getBytes());
         }

         for (int i = 0; i < list.length; i++)
         {
            getListingLine(buffer, new DSFile(this, list[i]), unix);
            out.write(buffer);
            out.write((list[i] + "\r\n").getBytes());
         }
         out.flush();  // flush this once when done
      }
      catch(Exception e)
      {
         // Any failure returns false, possibly after part of the listing has been written.
         return false;
      }

      return true;
   }


   /**
    * Returns the last modified timestamp of a file as packed clock
    * register bytes.
    *
    * @param   path   System-created, absolute pathname.
    *
    * @return the last modified timestamp of the file
    */
   private static native long origLastModifiedNative(byte[] path);


   /**
    * Sets the other permissions on this DSFile object.
    * @param perm the file permissions needed to set the file
    */
   public void setOtherPermissions(int perm) throws IOException
   {
      setOtherPermissionsNative(nameBytes, perm, TINIOS.getCurrentUID());
   }


   /**
    * Sets the other permissions on a file.
    *
    * @param  path System-created, absolute pathname.
    * @param  perm the permissions
    * @param  uid  UID of the current user
    */
   private static native void setOtherPermissionsNative(byte[] path, int perm,
                                                 byte uid);


   /**
    * Sets the user owner of this DSFile object.
    *
    * @param  uid - New user.
    */
   public void setUser(byte uid)  throws IOException
   {
      setUserNative(nameBytes, uid, TINIOS.getCurrentUID());
   }


   /**
    * Sets the user who owns a file
    *
    * @param path  file specified by this path name
    * @param user  ID of the new user
    * @param owner UID of the current user
    */
   private static native void setUserNative(byte[] path, byte user,
                                                 byte owner);


   /**
    * Sets the user permissions on this DSFile object.
    *
    * @param perm the file permissions needed to set the file
    */
   public void setUserPermissions(int perm) throws IOException
   {
      setUserPermissionsNative(nameBytes, perm, TINIOS.getCurrentUID());
   }


   /**
    * Sets the user permissions on a file.
    *
    * @param path System-created, absolute pathname.
    * @param perm the permissions
    * @param uid  UID of the current user
    */
   private static native void setUserPermissionsNative(byte[] path, int perm,
                                                 byte uid);


   /**
    * Sets the timestamp of this file to the current time.
    */
   public void touch() throws IOException
   {
      touchNative(nameBytes, TINIOS.getCurrentUID());
   }



   /**
    * Sets the timestamp of a file to the current time.
    *
    * @param path file specified by this path name
    * @param owner UID of the current user
    */
   private static native void touchNative(byte[] path, byte owner);


   /**
    * Get API Version of firmware
    * @return version of the firmware
    */
   private static native int wos_getAPIVersion();


   /**
    * Poll for process running
    * @param pid process id to poll
    * @return process running status
    */
   private static native boolean wos_hasProcessStartedNative(int pid);
   /**
    * Release a process execution lock
    */
   private static native void wos_processLockClear();
   /**
    * Try to get the process execution lock
    * @return lock acquired status
    */
   private static native boolean wos_processLockTestAndSet();


   /**
    * Setup the command line arguments
    * @param processID process ID
    * @param args the arguments above to pass to the process
    */
   private static native void wos_setJavaProcessArgsNative(int processID,
                                                           Object args[]);


   /***
    * Set the initial process Java thread state
    * @param processID process ID to update
    * @param state initial process state to setup
    */
   private static native void wos_setJavaProcessStateNative(int processID,
                                                            Object[] state);


   /**
    * Update the Process object referred to by the specified processID to
    * p.
    * @param processID process ID to update
    * @param p the process to update
    */
   private static native void wos_setProcessObjectNative(int processID,
                                                         Process p);


   /**
    * Marks whether the parent is restarted when the process ends.
    * @param processID process ID to update
    * @param restartParent true to restart the parent
    */
   private static native void wos_setProcessRestartParentNative(
                                 int processID, boolean restartParent);


   /**
    * Set the task's owner
    * @param processID process ID to update
    * @param uid UID of new owner
    */
   private static native void wos_setTaskOwnerNative(int processID, int uid);


   /**
    * Wakes up the child process
    * @param processID process ID to wake up
    */
   private static native void wos_wakeUpProcessNative(int processID);


   /**
    * Wait for a process execution to complete
    * @param processID process ID to wait for
    * @return the exit error code of the process
    */
   private static native int wos_waitForProcessExitNative(int processID);

}
