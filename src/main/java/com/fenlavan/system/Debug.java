package com.fenlavan.system;

/**
 * Output to the board's serial debug port.
 */
public class Debug
{
    private Debug()
    {
    }

    /**
     * Writes the low 8 bits of <code>value</code> to the debug port.
     */
    public static native void debugDump(int value);

    /**
     * Writes the bytes 0 to <code>len</code> - 1 of <code>b</code> to the
     * debug port.
     */
    public static native void debugDump(byte[] b, int len);

    /**
     * Writes a line of text to the debug port.
     */
    public static native void debugDump(String text);
}
