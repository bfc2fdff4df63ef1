package com.fenlavan.shell.server;

/**
 * Names shared by the shell sessions and the programs they run.
 */
public class Session
{
   /** Environment key of a session's current directory (the one DSFile resolves names against). */
   public static final String CURRENT_DIRECTORY = "current directory";

   private Session()
   {
   }
}
