package java.io;

/**
 * This class represents an error which occured while attempting to sync to
 * a file but the data did not get fully synced.  If the sync fails, the status
 * of the data is not known
 *
 */
public class SyncFailedException extends IOException
{

/**
 * This method initializes a new instance of SyncFailedException with no
 * descriptive error String.
 */
public SyncFailedException ()
{
  // No message. getMessage returns null.
  super();
}

/**
 * This method initializes a new instance of SyncFailedException with a 
 * descriptive error String
 *
 * @param desc   The descriptive error String
 */
public SyncFailedException (String desc)
{
  // desc becomes the exception message.
  super(desc);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // SyncFailedException
