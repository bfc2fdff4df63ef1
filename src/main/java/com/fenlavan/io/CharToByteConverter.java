package com.fenlavan.io;

import java.io.CharConversionException;

/**
 * Encodes chars into bytes in a character encoding, at most three bytes a
 * char.
 * <p>
 * The encodings known are "ISO8859_1", the default (the board's
 * <code>file.encoding</code>), and "UTF8".
 */
public abstract class CharToByteConverter
{
    /**
     * Returns a new converter for the default encoding, "ISO8859_1".
     */
    public static CharToByteConverter getDefaultConverter()
    {
        return new CharToByteISO8859_1();
    }

    /**
     * Returns a new converter for an encoding.
     *
     * @param enc the name of the encoding, "ISO8859_1" or "UTF8"
     * @return the converter, or <code>null</code> if the encoding is not known
     */
    public static CharToByteConverter getConverter(String enc)
    {
        if ("ISO8859_1".equals(enc))
            return new CharToByteISO8859_1();
        if ("UTF8".equals(enc))
            return new CharToByteUTF8();
        return null;
    }

    /**
     * Returns the name of the encoding.
     */
    public abstract String getName();

    /**
     * Returns the number of bytes <code>convert</code> gives for the chars
     * <code>in[start]</code> up to, not including, <code>in[end]</code>.
     */
    public abstract int getMaxByteCount(char[] in, int start, int end);

    /**
     * Encodes the chars <code>in[inStart]</code> up to, not including,
     * <code>in[inEnd]</code> into <code>out</code> from
     * <code>outStart</code>. The output range, up to <code>outEnd</code>,
     * must have room for <code>getMaxByteCount</code> bytes.
     *
     * @return the number of bytes written
     */
    public abstract int convert(char[] in, int inStart, int inEnd,
                                byte[] out, int outStart, int outEnd);

    /**
     * Writes any bytes held from before into <code>out</code> from
     * <code>outStart</code>, up to, not including, <code>outEnd</code>.
     *
     * @return the number of bytes written
     * @exception CharConversionException if the held state is not in the encoding
     */
    public abstract int flush(byte[] out, int outStart, int outEnd)
        throws CharConversionException;
}
