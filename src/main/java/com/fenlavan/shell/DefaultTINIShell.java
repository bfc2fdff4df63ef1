package com.fenlavan.shell;

import com.fenlavan.fs.DSFile;
import com.fenlavan.shell.server.Session;
import com.fenlavan.shell.server.SystemInputStream;
import com.fenlavan.shell.server.SystemPrintStream;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The shell in use when no other was set: one session, run by the admin
 * "root" (UID 0x80, empty password), whose environment holds the current
 * directory. A command line names a file, which is run as a process.
 */
public class DefaultTINIShell implements TINIShell
{
   /** UIDs with this bit set are admins. */
   private static final int ADMIN_MASK = 0x80;

   private static final byte ROOT_UID = (byte)0x80;
   private static final String ROOT_NAME = "root";
   private static final String ROOT_PASSWORD = "";

   /** The one environment: current and system environment alike. */
   private Hashtable environment = new Hashtable();

   /**
    * Creates the shell; its current directory is the program's own.
    */
   public DefaultTINIShell()
   {
      String dir = System.getProperty("user.dir");
      if (dir != null)
         environment.put(Session.CURRENT_DIRECTORY, dir);
   }

   /**
    * Runs the file <code>commandLine[0]</code> names as a process in the
    * foreground, with the rest of the command line as its arguments and
    * the environment as "KEY=VALUE" entries.
    */
   public void execute(Object[] commandLine, SystemInputStream in, SystemPrintStream out, SystemPrintStream err, Hashtable env) throws Exception
   {
      String[] args = new String[commandLine.length - 1];
      for (int i = 0; i < args.length; i++)
         args[i] = commandLine[i + 1].toString();

      String[] entries = null;
      if (env != null)
      {
         entries = new String[env.size()];
         int i = 0;
         for (Enumeration keys = env.keys(); keys.hasMoreElements(); i++)
         {
            Object key = keys.nextElement();
            entries[i] = key + "=" + env.get(key);
         }
      }

      DSFile file = new DSFile(commandLine[0].toString());
      file.executeFile(in, out, err, args, entries, true, file.getName());
   }

   public Hashtable getCurrentEnvironment()
   {
      return environment;
   }

   public byte getCurrentUID()
   {
      return ROOT_UID;
   }

   public String getCurrentUserName()
   {
      return ROOT_NAME;
   }

   public String getFromCurrentEnvironment(String key)
   {
      return (String)environment.get(key);
   }

   public String getName()
   {
      return "DefaultTINIShell";
   }

   public String getVersion()
   {
      return "1.0";
   }

   public Hashtable getSystemEnvironment()
   {
      return environment;
   }

   public int getUIDByUserName(String userName)
   {
      return ROOT_NAME.equals(userName) ? (ROOT_UID & 0xFF) : -1;
   }

   public String getUserNameByUID(byte uid)
   {
      return (uid == ROOT_UID) ? ROOT_NAME : null;
   }

   public boolean isAdmin(byte uid)
   {
      return (uid & ADMIN_MASK) != 0;
   }

   public boolean isCurrentUserAdmin()
   {
      return isAdmin(getCurrentUID());
   }

   public int login(String userName, String password)
   {
      if (ROOT_NAME.equals(userName) && ROOT_PASSWORD.equals(password))
         return ROOT_UID & 0xFF;
      return -1;
   }

   /**
    * Does nothing: login opens no session in this shell, so there is none to
    * close.
    */
   public void logout(Object info)
   {
   }
}
