package com.fenlavan.system;

/**
 * Static helpers on arrays used throughout the class library: big-endian
 * reads and writes of multi-byte values, fills, comparisons, copies between
 * byte and char arrays, and the copy engine behind <code>System.arraycopy</code>.
 */
public class ArrayUtils
{
    private ArrayUtils()
    {
    }

    /**
     * Reads a short stored high byte first.
     */
    public static short getShort(byte[] b, int off)
    {
        return (short)(((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
    }

    /**
     * Reads an int stored high byte first.
     */
    public static int getInt(byte[] b, int off)
    {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
               | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    /**
     * Reads a long stored high byte first.
     */
    public static long getLong(byte[] b, int off)
    {
        return ((long)getInt(b, off) << 32) | (getInt(b, off + 4) & 0xFFFFFFFFL);
    }

    /**
     * Stores a short high byte first.
     */
    public static void setShort(byte[] b, int off, short value)
    {
        b[off] = (byte)(value >> 8);
        b[off + 1] = (byte)value;
    }

    /**
     * Stores an int high byte first.
     *
     * @return the array given
     */
    public static byte[] setInt(byte[] b, int off, int value)
    {
        b[off] = (byte)(value >> 24);
        b[off + 1] = (byte)(value >> 16);
        b[off + 2] = (byte)(value >> 8);
        b[off + 3] = (byte)value;
        return b;
    }

    /**
     * Stores a long high byte first.
     */
    public static void setLong(byte[] b, int off, long value)
    {
        setInt(b, off, (int)(value >> 32));
        setInt(b, off + 4, (int)value);
    }

    /**
     * Sets the elements from <code>from</code> up to, not including,
     * <code>to</code> to <code>value</code>.
     */
    public static void arrayFill(byte[] a, int from, int to, byte value)
    {
        for (int i = from; i < to; i++)
            a[i] = value;
    }

    /**
     * Compares <code>len</code> bytes of two arrays.
     *
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static boolean arrayComp(byte[] a, int aOff, byte[] b, int bOff, int len)
    {
        checkRange(a.length, aOff, len);
        checkRange(b.length, bOff, len);
        for (int i = 0; i < len; i++)
            if (a[aOff + i] != b[bOff + i])
                return false;
        return true;
    }

    /**
     * Compares <code>len</code> chars of two arrays.
     *
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static boolean arrayComp(char[] a, int aOff, char[] b, int bOff, int len)
    {
        checkRange(a.length, aOff, len);
        checkRange(b.length, bOff, len);
        for (int i = 0; i < len; i++)
            if (a[aOff + i] != b[bOff + i])
                return false;
        return true;
    }

    /**
     * Compares <code>len</code> ints of two arrays.
     *
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static boolean arrayComp(int[] a, int aOff, int[] b, int bOff, int len)
    {
        checkRange(a.length, aOff, len);
        checkRange(b.length, bOff, len);
        for (int i = 0; i < len; i++)
            if (a[aOff + i] != b[bOff + i])
                return false;
        return true;
    }

    /**
     * Copies bytes into chars, each byte zero-extended.
     *
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static void arrayCopyUnequal(byte[] src, int srcOff, char[] dst, int dstOff, int len)
    {
        checkRange(src.length, srcOff, len);
        checkRange(dst.length, dstOff, len);
        for (int i = 0; i < len; i++)
            dst[dstOff + i] = (char)(src[srcOff + i] & 0xFF);
    }

    /**
     * Copies chars into bytes, keeping the low 8 bits of each.
     *
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static void arrayCopyUnequal(char[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        checkRange(src.length, srcOff, len);
        checkRange(dst.length, dstOff, len);
        for (int i = 0; i < len; i++)
            dst[dstOff + i] = (byte)src[srcOff + i];
    }

    /**
     * The copy engine behind <code>System.arraycopy</code>. Arrays of a
     * primitive type, and arrays of objects of the same array class, are
     * copied here, also when source and destination overlap; for arrays of
     * objects of different classes nothing is copied and -1 is returned, so
     * that the caller copies them element by element with a store check.
     *
     * @return 0 when copied, -1 for arrays of objects of different classes
     * @exception NullPointerException if either array is null
     * @exception ArrayStoreException if either is not an array, or their types differ
     * @exception ArrayIndexOutOfBoundsException if a range leaves its array
     */
    public static int arraycopy(Object src, int srcPos, Object dst, int dstPos, int length)
    {
        if (src == null || dst == null)
            throw new NullPointerException();
        int srcLength = length(src);
        int dstLength = length(dst);
        boolean objects = src instanceof Object[];
        if (objects != (dst instanceof Object[])
            || (!objects && src.getClass() != dst.getClass()))
            throw new ArrayStoreException();
        checkRange(srcLength, srcPos, length);
        checkRange(dstLength, dstPos, length);
        if (objects && src.getClass() != dst.getClass())
            return -1;

        // Copy backwards when the destination starts inside the source range.
        int first = 0, end = length, step = 1;
        if (src == dst && srcPos < dstPos)
        {
            first = length - 1;
            end = -1;
            step = -1;
        }
        for (int i = first; i != end; i += step)
        {
            if (objects)
                ((Object[])dst)[dstPos + i] = ((Object[])src)[srcPos + i];
            else if (src instanceof byte[])
                ((byte[])dst)[dstPos + i] = ((byte[])src)[srcPos + i];
            else if (src instanceof char[])
                ((char[])dst)[dstPos + i] = ((char[])src)[srcPos + i];
            else if (src instanceof int[])
                ((int[])dst)[dstPos + i] = ((int[])src)[srcPos + i];
            else if (src instanceof short[])
                ((short[])dst)[dstPos + i] = ((short[])src)[srcPos + i];
            else if (src instanceof long[])
                ((long[])dst)[dstPos + i] = ((long[])src)[srcPos + i];
            else if (src instanceof boolean[])
                ((boolean[])dst)[dstPos + i] = ((boolean[])src)[srcPos + i];
            else if (src instanceof float[])
                ((float[])dst)[dstPos + i] = ((float[])src)[srcPos + i];
            else
                ((double[])dst)[dstPos + i] = ((double[])src)[srcPos + i];
        }
        return 0;
    }

    /**
     * The length of an array of any type.
     *
     * @exception ArrayStoreException if it is not an array
     */
    private static int length(Object array)
    {
        if (array instanceof Object[])
            return ((Object[])array).length;
        if (array instanceof byte[])
            return ((byte[])array).length;
        if (array instanceof char[])
            return ((char[])array).length;
        if (array instanceof int[])
            return ((int[])array).length;
        if (array instanceof short[])
            return ((short[])array).length;
        if (array instanceof long[])
            return ((long[])array).length;
        if (array instanceof boolean[])
            return ((boolean[])array).length;
        if (array instanceof float[])
            return ((float[])array).length;
        if (array instanceof double[])
            return ((double[])array).length;
        throw new ArrayStoreException();
    }

    /**
     * @exception ArrayIndexOutOfBoundsException if <code>len</code> elements
     *            from <code>off</code> leave an array of <code>length</code>
     */
    private static void checkRange(int length, int off, int len)
    {
        if (off < 0 || len < 0 || off > length - len)
            throw new ArrayIndexOutOfBoundsException();
    }
}
