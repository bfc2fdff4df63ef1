package com.fenlavan.io;

import com.fenlavan.system.ArrayUtils;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Encodes UTF-8. A surrogate pair within the chars given is written as one
 * four-byte sequence; a surrogate without its other half there is written
 * on its own in three bytes. Also writes the modified UTF-8 of
 * <code>DataOutput.writeUTF</code>.
 */
public class CharToByteUTF8 extends CharToByteConverter
{
    public String getName()
    {
        return "UTF8";
    }

    public int getMaxByteCount(char[] in, int start, int end)
    {
        int count = 0;
        for (int i = start; i < end; i++)
        {
            if (isPair(in, i, end))
            {
                count += 4;
                i++;
            }
            else
            {
                count += length(in[i]);
            }
        }
        return count;
    }

    public int convert(char[] in, int inStart, int inEnd,
                       byte[] out, int outStart, int outEnd)
    {
        int pos = outStart;
        for (int i = inStart; i < inEnd; i++)
        {
            if (isPair(in, i, inEnd))
            {
                int c = 0x10000 + ((in[i] & 0x3FF) << 10) + (in[i + 1] & 0x3FF);
                out[pos++] = (byte)(0xF0 | (c >> 18));
                out[pos++] = (byte)(0x80 | ((c >> 12) & 0x3F));
                out[pos++] = (byte)(0x80 | ((c >> 6) & 0x3F));
                out[pos++] = (byte)(0x80 | (c & 0x3F));
                i++;
            }
            else
            {
                pos = put(in[i], out, pos);
            }
        }
        return pos - outStart;
    }

    public int flush(byte[] out, int outStart, int outEnd)
    {
        return 0;
    }

    /**
     * Writes a string as <code>DataOutput.writeUTF</code> says: its length
     * in bytes, high byte first, in two bytes, then each char in modified
     * UTF-8 (char 0 in two bytes, each surrogate on its own in three).
     *
     * @exception UTFDataFormatException if the encoded string is longer than 65535 bytes
     * @exception IOException if <code>out</code> fails
     */
    public static void write(String str, DataOutput out) throws IOException
    {
        int len = str.length();
        int utflen = 0;
        for (int i = 0; i < len; i++)
            utflen += str.charAt(i) == 0 ? 2 : length(str.charAt(i));
        if (utflen > 65535)
            throw new UTFDataFormatException();

        byte[] b = new byte[utflen + 2];
        ArrayUtils.setShort(b, 0, (short)utflen);
        int pos = 2;
        for (int i = 0; i < len; i++)
        {
            char c = str.charAt(i);
            if (c == 0)
            {
                b[pos++] = (byte)0xC0;
                b[pos++] = (byte)0x80;
            }
            else
            {
                pos = put(c, b, pos);
            }
        }
        out.write(b, 0, b.length);
    }

    // Whether in[i] and in[i + 1], before end, are a high and a low surrogate
    private static boolean isPair(char[] in, int i, int end)
    {
        return i + 1 < end && in[i] >= 0xD800 && in[i] <= 0xDBFF
               && in[i + 1] >= 0xDC00 && in[i + 1] <= 0xDFFF;
    }

    // The number of bytes of c on its own: 1, 2 or 3
    private static int length(char c)
    {
        return c < 0x80 ? 1 : (c < 0x800 ? 2 : 3);
    }

    // Writes c on its own at out[pos] and returns the position after it
    private static int put(char c, byte[] out, int pos)
    {
        if (c < 0x80)
        {
            out[pos++] = (byte)c;
        }
        else if (c < 0x800)
        {
            out[pos++] = (byte)(0xC0 | (c >> 6));
            out[pos++] = (byte)(0x80 | (c & 0x3F));
        }
        else
        {
            out[pos++] = (byte)(0xE0 | (c >> 12));
            out[pos++] = (byte)(0x80 | ((c >> 6) & 0x3F));
            out[pos++] = (byte)(0x80 | (c & 0x3F));
        }
        return pos;
    }
}
