package com.fenlavan.system;

/**
 * Thrown when a configuration could not be committed to the board's
 * non-volatile store.
 */
public class CommitException extends Exception
{
    public CommitException()
    {
        super();
    }

    public CommitException(String message)
    {
        super(message);
    }
}
