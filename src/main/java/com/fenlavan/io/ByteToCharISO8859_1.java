/*
 * Decodes one char per byte and never holds any state between calls.
 */
package com.fenlavan.io;

import com.fenlavan.system.ArrayUtils;

/**
 * Decodes ISO 8859-1: each byte is the char of the same value.
 */
class ByteToCharISO8859_1 extends ByteToCharConverter
{
    public String getName()
    {
        return "ISO8859_1";
    }

    public int getMaxCharCount(byte[] in, int start, int end)
    {
        return end - start;
    }

    public int convert(byte[] in, int inStart, int inEnd,
                       char[] out, int outStart, int outEnd)
    {
        // Nothing is held, so the whole input is written and outEnd is not checked; the caller
        // must leave room for inEnd - inStart chars.
        ArrayUtils.arrayCopyUnequal(in, inStart, out, outStart, inEnd - inStart);
        return inEnd - inStart;
    }

    public int flush(char[] out, int outStart, int outEnd)
    {
        // Nothing is ever held, so there is nothing to write.
        return 0;
    }
}
