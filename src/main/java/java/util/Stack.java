package java.util;

/**
 * The Stack class represents a last-in-first-out (LIFO) stack of
 * objects. It extends class Vector with five operations
 * that allow a vector to be treated as a stack.<br>
 * An example of a Stack can be seen below:
 *<blockquote>
 *<pre>
 * Stack stack = new Stack();
 * stack.push(new Integer(6));
 * if (!stack.empty()) {
 *   Object top = stack.pop();
 * }
 *</pre></blockquote>
 *@see Vector
 */
public class Stack extends Vector
{
    /**
     * Tests if the stack is empty
     *@return <code>true</code> if nothing on stack
     */
    public boolean empty() {
        return (elementCount == 0);
    }

    /** 
     * Retrieve the element on the top of the 
     * stack but do not remove it
     *@return object that is on the top of the stack
     *@exception EmptyStackException stack is empty
     */
    public synchronized Object peek() {
        int cnt = elementCount;

        // The top is at index elementCount - 1; an empty stack throws EmptyStackException rather
        // than an index error.
        if (cnt == 0)
            throw new EmptyStackException();
        else
            return elementAt(cnt - 1);
    }

    /**
     * Pop an object off of the stack
     * @return object desired
     * @exception EmptyStackException stack is empty
     */
    public synchronized Object pop() {
        int cnt = elementCount;

        if (cnt == 0)
            throw new EmptyStackException();

        Object top = elementAt(cnt - 1);

        // The top is read before it is removed so it can be returned.
        removeElementAt(cnt - 1);
        return top;
    }

    /**
     * Push a new item to the stack
     * @param item item to add
     * @return the item just added
     * @see Vector#addElement
     */
    public Object push(Object item) {
        // Appending places the item at the top.
        addElement(item);

        return item;
    }

    /**
     * Search stack for an object
     * @param o object to search for
     * @return the 1-based position from the top of stack, or -1 if not found
     */
    public synchronized int search(Object o) {
        int pos = lastIndexOf(o);

        // lastIndexOf finds the match nearest the top. Example: with three elements, a match at
        // index 2 (the top) gives 1, at index 0 gives 3.
        return ((pos == -1) ? -1 : (elementCount - pos));
    }

}
