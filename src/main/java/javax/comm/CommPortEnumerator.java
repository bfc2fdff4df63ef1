/*
 * Walks CommPortIdentifier.portIdentifierList by position, holding portIdLock for each call so
 * that the size check and the read agree.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the registered CommPortIdentifiers. With no ports registered it
 * has no elements.
 */
class CommPortEnumerator implements Enumeration
{
    /**
     * Position of the next element; it only rises, so an enumerator is used once.
     */
    private int index;

    public boolean hasMoreElements()
    {
        synchronized (CommPortIdentifier.portIdLock)
        {
            return (CommPortIdentifier.portIdentifierList != null)
                && (index < CommPortIdentifier.portIdentifierList.size());
        }
    }

    public Object nextElement()
    {
        synchronized (CommPortIdentifier.portIdLock)
        {
            // Re-entering the lock held here is allowed.
            if (!hasMoreElements())
                throw new NoSuchElementException();
            return CommPortIdentifier.portIdentifierList.elementAt(index++);
        }
    }
}
