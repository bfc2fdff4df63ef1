package com.fenlavan.io;

import java.io.CharConversionException;

/**
 * Decodes UTF-8. A sequence of four bytes gives a surrogate pair; the
 * three-byte forms of single surrogates and the two-byte form of char 0
 * that modified UTF-8 uses are taken as well.
 */
class ByteToCharUTF8 extends ByteToCharConverter
{
    // The bits of the sequence read so far, and how many bytes it still needs
    private int value;
    private int needed;

    // Chars decoded that did not fit in the output yet
    private char[] held = new char[2];
    private int heldCount;

    public String getName()
    {
        return "UTF8";
    }

    public int getMaxCharCount(byte[] in, int start, int end)
    {
        return end - start;
    }

    public int convert(byte[] in, int inStart, int inEnd,
                       char[] out, int outStart, int outEnd)
        throws CharConversionException
    {
        int pos = outStart + flush(out, outStart, outEnd);

        for (int i = inStart; i < inEnd; i++)
        {
            int b = in[i] & 0xFF;

            if (needed == 0)
            {
                if (b < 0x80)
                {
                    pos = put((char)b, out, pos, outEnd);
                    continue;
                }
                if (b >= 0xC0 && b < 0xE0)
                {
                    value = b & 0x1F;
                    needed = 1;
                }
                else if (b >= 0xE0 && b < 0xF0)
                {
                    value = b & 0x0F;
                    needed = 2;
                }
                else if (b >= 0xF0 && b < 0xF5)
                {
                    value = b & 0x07;
                    needed = 3;
                }
                else
                {
                    throw new CharConversionException();
                }
            }
            else if ((b & 0xC0) != 0x80)
            {
                needed = 0;
                throw new CharConversionException();
            }
            else
            {
                value = (value << 6) | (b & 0x3F);
                if (--needed == 0)
                {
                    if (value < 0x10000)
                    {
                        pos = put((char)value, out, pos, outEnd);
                    }
                    else if (value > 0x10FFFF)
                    {
                        throw new CharConversionException();
                    }
                    else
                    {
                        // A surrogate pair
                        value -= 0x10000;
                        pos = put((char)(0xD800 | (value >> 10)), out, pos, outEnd);
                        pos = put((char)(0xDC00 | (value & 0x3FF)), out, pos, outEnd);
                    }
                }
            }
        }
        return pos - outStart;
    }

    public int flush(char[] out, int outStart, int outEnd)
    {
        int n = heldCount < outEnd - outStart ? heldCount : outEnd - outStart;
        if (n <= 0)
            return 0;
        System.arraycopy(held, 0, out, outStart, n);
        heldCount -= n;
        System.arraycopy(held, n, held, 0, heldCount);
        return n;
    }

    // Writes c at out[pos] if there is room and nothing is held before it,
    // else holds it; returns the position after what was written
    private int put(char c, char[] out, int pos, int outEnd)
    {
        if (pos < outEnd && heldCount == 0)
        {
            out[pos] = c;
            return pos + 1;
        }
        if (heldCount == held.length)
        {
            char[] more = new char[2 * heldCount];
            System.arraycopy(held, 0, more, 0, heldCount);
            held = more;
        }
        held[heldCount++] = c;
        return pos;
    }
}
