package java.io;

/**
 * This class represents an error which occured when an unrecogniized character 
 * encoding standard was specified.
 *
 **/
public class UnsupportedEncodingException extends IOException
{

/**
 * This method initializes a new instance of UnsupportedEncodingException with no
 * descriptive error String.
 */
public UnsupportedEncodingException ()
{
  // No message. getMessage returns null.
  super();
}

/**
 * This method initializes a new instance of UnsupportedEncodingException with a
 * descriptive error String
 *
 * @param desc   The descriptive error String
 */
public UnsupportedEncodingException (String desc)
{
  // desc becomes the exception message.
  super(desc);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // UnsupportedEncodingException
