package com.fenlavan.io;

/**
 * Encodes ISO 8859-1: a char up to 0xFF is the byte of the same value, any
 * other char is written as '?'.
 */
class CharToByteISO8859_1 extends CharToByteConverter
{
    public String getName()
    {
        return "ISO8859_1";
    }

    public int getMaxByteCount(char[] in, int start, int end)
    {
        return end - start;
    }

    public int convert(char[] in, int inStart, int inEnd,
                       byte[] out, int outStart, int outEnd)
    {
        int pos = outStart;
        for (int i = inStart; i < inEnd; i++)
            out[pos++] = in[i] > 0xFF ? (byte)'?' : (byte)in[i];
        return pos - outStart;
    }

    public int flush(byte[] out, int outStart, int outEnd)
    {
        return 0;
    }
}
