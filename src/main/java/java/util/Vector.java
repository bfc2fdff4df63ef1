package java.util;

import java.io.Serializable;

/**
 * This class allows you to store and dynamically manage a list of objects. The
 * <code>Vector</code> class will re-size itself as you add elements.
 */

public class Vector implements Cloneable, Serializable {

    /**
     * This is the array used for elements 0 to elementCount-1. This should not
     * be used outside the scope of the vector.
     */
    protected Object elementData[];

    /**
     * This is the count of the number of slots used in this Vector. It is the
     * last slot number incremented by 1.
     */
    protected int elementCount;

    /**
     * This is the amount to add to the vector when growing, or 0 to use
     * 'double' the current vector size.
     */
    protected int capacityIncrement;

    /**
     * This constructs a Vector with the default number of elements
     */
    public Vector() {
        // Starts with room for 6 elements and doubles when full.
        this(6, 0);
    }

    /**
     * This constructs a Vector with a passed in number of elements, increasing
     * the vector by 'double' size if it overflows.
     *
     * @param initialCapacity the initial size of this Vector
     */
    public Vector(int initialCapacity) {
        this(initialCapacity, 0);
    }

    /**
     * This constructs a Vector with the passed in elements and number to
     * increment
     * 
     * @param initialCapacity the initial size of this Vector
     * @param capacityIncrement the increment to the vector when it overflows,
     *        or 0 if it should be 'doubled'
     */
    public Vector(int initialCapacity, int capacityIncrement) {
        // Only the increment is checked. A negative initialCapacity fails at array creation with
        // NegativeArraySizeException.
        if (capacityIncrement < 0) throw new IllegalArgumentException();
        elementData = new Object[initialCapacity];
        elementCount = 0;
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * This method appends a new object to the end of the vector, increasing
     * the capacity if required.
     * 
     * @param obj the object to insert
     *
     * @see #insertElementAt
     */
    public final synchronized void addElement(Object obj) {
        if (elementCount == elementData.length) // Need a bigger Vector
            growMe();
        elementData[elementCount++] = obj;
    }

    /**
     * This method returns the current capacity of the vector.
     */
    public final int capacity() {
        return elementData.length;
    }

    /**
     * This method clones the vector, copying its backing array.
     */
    public synchronized Object clone() {
        try {
            Vector v = (Vector) super.clone();

            // The clone's capacity equals its size. The element objects themselves are shared with
            // this vector, not copied. A clone of an empty vector has capacity 0, which growMe
            // handles.
            v.elementData = new Object[elementCount];
            System.arraycopy(elementData, 0, v.elementData, 0, elementCount);

            return v;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * This method tells if the object is in the vector
     * 
     * @return If the element is in the vector
     */
    public final boolean contains(Object elem) {
        return indexOf(elem, 0) != -1;
    }

    /**
     * This method copies all elements in the vector into the passed in array.
     * 
     * @param anArray The array to store elements into
     */
    public final synchronized void copyInto(Object[] anArray) {
        // anArray must hold at least size() elements, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(elementData, 0, anArray, 0, elementCount);
    }

    /**
     * This method will return the object at a given location.
     * 
     * @param index the element to fetch
     * 
     * @return The object stored in that element
     */
    public final synchronized Object elementAt(int index) {
        // Only the upper bound is checked here. A negative index fails on the array access itself.
        if (index >= elementCount) throw new ArrayIndexOutOfBoundsException();
        return elementData[index];
    }

    /**
     * This method returns an Enumeration over the elements of this vector.
     * 
     * @return An Enumeration, from the first element to the last.
     */
    public final synchronized Enumeration elements() {
        // The enumeration reads elementCount and elementData live and unlocked, so changes made
        // after it is created show through it.
        return new Enumeration() {
            int index = 0;

            public boolean hasMoreElements() {
                return index < elementCount;
            }

            public Object nextElement() {
                if (index < elementCount) return elementData[index++];
                throw new NoSuchElementException();
            }
        };
    }

    /**
     * This method checks if the vector has a new minimum size, and if so makes
     * it bigger.
     * 
     * @param minCapacity The new vector size to check.
     */
    public final synchronized void ensureCapacity(int minCapacity) {
        // Grows to exactly minCapacity, not by the growth rule of growMe.
        if (elementData.length < minCapacity) {
            Object oldVector[] = elementData;
            elementData = new Object[minCapacity];
            System.arraycopy(oldVector, 0, elementData, 0, elementCount);
        }
    }

    /**
     * This method returns the first element of the vector.
     * 
     * @return The object at index 0
     */
    public final synchronized Object firstElement() {
        if (elementCount == 0) throw new NoSuchElementException();
        return elementData[0];
    }

    /**
     * This method enlarges the backing array.
     */
    private void growMe() {
        // With capacity 6: increment 0 gives 12, increment 10 gives 16. Capacity 0 always becomes
        // 6.
        int newSize = elementData.length;

        // An empty backing array cannot be doubled, so give it 6 elements
        if (newSize == 0) newSize += 6;
        else if (capacityIncrement == 0) {
            newSize <<= 1; // * 2
        } else newSize += capacityIncrement;

        Object[] currVector = elementData;
        elementData = new Object[newSize];
        System.arraycopy(currVector, 0, elementData, 0, elementCount);
    }

    /**
     * This method returns the first index of an Object in this vector with
     * respect to the equals() comparitor.
     * 
     * @param elem the object to get a location of
     * 
     * @return The first index, or -1 if not found.
     */

    public final int indexOf(Object elem) {
        return indexOf(elem, 0);
    }

    /**
     * This method returns the first index of an Object in this vector starting
     * at <code>index</code> with respect to the equals() comparitor.
     * 
     * @param elem the object to get a location of
     * @param index The index to start searching from
     * 
     * @return The first index, or -1 if not found.
     */

    public final int indexOf(Object elem, int index) {
        int size = elementCount;
        Object[] data = elementData;
        // The start index is not checked. A negative one throws on the array access.
        for (int i = index; i < size; i++) {
            Object obj = data[i];
            // A null elem matches only a null slot, through ==.
            if (obj == elem || (elem != null && elem.equals(obj))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This method inserts an object at a given location. The object previously
     * at that location moves to a higher index. If <code>index</code> is equal to
     * <code>size()</code> then this becomes equivalent to an addElement call.
     * 
     * Throws ArrayIndexOutOfBoundsException if <code>index</code> is less than 0 or
     * greater than the size of the vector.
     * 
     * @param obj the object to add
     * @param index To object index to store the element at [0..size()]
     * 
     * @see #addElement
     */
    public final synchronized void insertElementAt(Object obj, int index) {
        int size = elementCount;

        // index == size is allowed and appends.
        if (index < 0 || index > size) throw new
                ArrayIndexOutOfBoundsException();

        // Growing comes before the shift, since moving elements up by one needs a spare slot past
        // the last element.
        if (size == elementData.length) // Time to grow
            growMe();

        if (size == index) // Can optimize to an addElement
            elementData[elementCount++] = obj;
        else {
            // arraycopy handles the overlapping range. With size 4 and index 1, elements 1..3 move
            // to 2..4.
            System.arraycopy(elementData, index, elementData, index + 1, size
                    - index);
            elementData[index] = obj;
            elementCount++;
        }
    }

    /**
     * This thing determines if a vector is empty
     */
    public final boolean isEmpty() {
        return elementCount == 0;
    }

    /**
     * This method returns the last element of the vector.
     * 
     * @return The object at index size() - 1
     */
    public final synchronized Object lastElement() {
        if (elementCount == 0) throw new NoSuchElementException();

        return elementData[elementCount - 1];
    }

    /**
     * This method returns the last index of an Object in this vector starting
     * from the end with respect to the equals() comparitor.
     * 
     * @param elem the object to get a location of
     * 
     * @return The last index, or -1 if not found.
     */

    public final int lastIndexOf(Object elem) {
        // On an empty vector the start is -1, so the loop does not run and -1 is returned.
        return lastIndexOf(elem, elementCount - 1);
    }

    /**
     * This method returns the last index of an Object in this vector starting
     * at <code>index</code> going downwards with respect to the equals() comparitor.
     * 
     * @param elem the object to get a location of
     * @param index The index to start searching from
     * 
     * @return The last index, or -1 if not found.
     */

    public final int lastIndexOf(Object elem, int index) {
        Object[] data = elementData;
        // The start index is not checked against elementCount. Only the array bounds apply.
        for (int i = index; i >= 0; i--) {
            Object obj = data[i];
            if (obj == elem || (elem != null && elem.equals(obj))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This method removes all elements from the vector, clearing the slots so
     * the GC can free the memory.
     */
    public final synchronized void removeAllElements() {
        int size = elementCount;
        // Slots are nulled so the objects can be collected. Capacity is kept.
        for (int i = 0; i < size; i++) elementData[i] = null;

        elementCount = 0;
    }

    /**
     * This removes an object from the vector
     */
    public final synchronized boolean removeElement(Object obj) {
        int index = indexOf(obj);
        if (index == -1) return false;
        removeElementAt(index);
        return true;
    }

    /**
     * This removes an object from a certain location
     */
    public final synchronized void removeElementAt(int index) {
        if (index < 0 || index >= elementCount) throw new
                ArrayIndexOutOfBoundsException();

        // Shifts the tail down over the removed slot. With count 5 and index 1, elements 2..4 move
        // to 1..3 and slot 4 is cleared.
        System.arraycopy(elementData, index + 1, elementData, index,
                elementCount - index - 1);
        elementData[--elementCount] = null;
    }

    /**
     * This replaces the object at a given location
     */
    public final synchronized void setElementAt(Object obj, int index) {
        // Only the array bounds are checked, not elementCount.
        elementData[index] = obj;
    }

    /**
     * This sets the new size of the vector. This will either truncate the
     * vector or make more room.
     *
     * @param newSize The new size of the vector
     */
    public final synchronized void setSize(int newSize) {
        int oldSize = elementCount;
        if (oldSize == newSize) return;

        if (newSize <= oldSize) { // Trim down
            // Dropped slots are nulled for the GC. Capacity is unchanged.
            for (int i = newSize; i < oldSize; i++) elementData[i] = null;
        } else // Scale the vector
            ensureCapacity(newSize);

        elementCount = newSize;
    }

    /**
     * This returns the number of elements in <b>this</b> vector
     */
    public final int size() {
        return elementCount;
    }

    /**
     * This turns the vector into a bracketed, comma separated list of its
     * elements.
     * 
     * @return A string representation of the vector
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[");

        int size = elementCount;
        Object[] data = elementData;
        for (int i = 0; i < size; i++) {
            // A null element appears as "null". This method is not synchronized.
            buf.append(data[i]);
            if (i < size - 1) buf.append(", ");
        }

        buf.append("]");
        return buf.toString();
    }

    /**
     * This method truncates the vector to be the <i>exact</i> size needed to
     * hold the current size.
     */
    public final synchronized void trimToSize() {
        // An empty vector ends up with capacity 0, and its next add grows it to 6.
        if (elementCount < elementData.length) {
            Object oldVector[] = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(oldVector, 0, elementData, 0, elementCount);
        }
    }

}
