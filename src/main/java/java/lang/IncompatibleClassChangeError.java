/*
 * Declares a linkage error that passes an optional message on to LinkageError.
 */
package java.lang;

public class IncompatibleClassChangeError extends LinkageError {

public IncompatibleClassChangeError () {
}

public IncompatibleClassChangeError (String error) {
	super (error);
}

}
