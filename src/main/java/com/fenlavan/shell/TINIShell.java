package com.fenlavan.shell;

import com.fenlavan.shell.server.SystemInputStream;
import com.fenlavan.shell.server.SystemPrintStream;

import java.util.Hashtable;

/**
 * A shell: it runs commands and knows the users and the environment of the
 * system. TINIOS hands its shell services on to the shell in use.
 *
 * @see com.fenlavan.system.TINIOS#setShell
 */
public interface TINIShell
{
   /**
    * Runs a command line.
    *
    * @param commandLine the command and its arguments
    * @param in    standard input for the command
    * @param out   standard output for the command
    * @param err   standard error for the command
    * @param env   environment for the command, or null
    *
    * @throws Exception On unexpected failure
    */
   public void execute(Object[] commandLine, SystemInputStream in, SystemPrintStream out, SystemPrintStream err, Hashtable env) throws Exception;

   /** Returns the environment of the current session. */
   public Hashtable getCurrentEnvironment();

   /** Returns the UID of the current user. */
   public byte getCurrentUID();

   /** Returns the name of the current user. */
   public String getCurrentUserName();

   /** Returns the value of <code>key</code> in the current environment, or null if it is not set. */
   public String getFromCurrentEnvironment(String key);

   /** Returns the name of this shell. */
   public String getName();

   /** Returns the version of this shell. */
   public String getVersion();

   /** Returns the live system environment of this shell. */
   public Hashtable getSystemEnvironment();

   /** Returns the UID of the named user, or -1 if there is no such user. */
   public int getUIDByUserName(String userName);

   /** Returns the name of the user with this UID, or null if there is none. */
   public String getUserNameByUID(byte uid);

   /** Returns whether the user with this UID is an admin. */
   public boolean isAdmin(byte uid);

   /** Returns whether the current user is an admin. */
   public boolean isCurrentUserAdmin();

   /** Returns the UID of the user whose name and password these are, or -1 if they match none. */
   public int login(String userName, String password);

   /** Logs the process context given by <code>info</code> out of the shell. */
   public void logout(Object info);
}
