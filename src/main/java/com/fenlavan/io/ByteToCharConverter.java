package com.fenlavan.io;

import java.io.CharConversionException;

/**
 * Decodes bytes in a character encoding into chars. A converter keeps
 * state between calls: the bytes of a multi-byte sequence that has not
 * ended yet are held until the next <code>convert</code>, and a char that
 * did not fit is held until the next <code>convert</code> or
 * <code>flush</code>. Each converter serves one stream of bytes.
 * <p>
 * The encodings known are "ISO8859_1", the default (the board's
 * <code>file.encoding</code>), and "UTF8".
 */
public abstract class ByteToCharConverter
{
    /**
     * Returns a new converter for the default encoding, "ISO8859_1".
     */
    public static ByteToCharConverter getDefaultConverter()
    {
        return new ByteToCharISO8859_1();
    }

    /**
     * Returns a new converter for an encoding.
     *
     * @param enc the name of the encoding, "ISO8859_1" or "UTF8"
     * @return the converter, or <code>null</code> if the encoding is not known
     */
    public static ByteToCharConverter getConverter(String enc)
    {
        if ("ISO8859_1".equals(enc))
            return new ByteToCharISO8859_1();
        if ("UTF8".equals(enc))
            return new ByteToCharUTF8();
        return null;
    }

    /**
     * Returns the name of the encoding.
     */
    public abstract String getName();

    /**
     * Returns the most chars the bytes <code>in[start]</code> up to, not
     * including, <code>in[end]</code> can give on a converter that holds
     * nothing.
     */
    public abstract int getMaxCharCount(byte[] in, int start, int end);

    /**
     * Decodes the bytes <code>in[inStart]</code> up to, not including,
     * <code>in[inEnd]</code> into <code>out</code> from
     * <code>outStart</code>, after any char held from before. The output
     * range, up to <code>outEnd</code>, must have room for one char a byte
     * given; a char past it, from a sequence begun before, is held.
     *
     * @return the number of chars written
     * @exception CharConversionException if the bytes are not in the encoding
     */
    public abstract int convert(byte[] in, int inStart, int inEnd,
                                char[] out, int outStart, int outEnd)
        throws CharConversionException;

    /**
     * Writes any char held from before into <code>out</code> from
     * <code>outStart</code>, up to, not including, <code>outEnd</code>.
     * The bytes of an unfinished sequence stay held.
     *
     * @return the number of chars written
     * @exception CharConversionException if the held state is not in the encoding
     */
    public abstract int flush(char[] out, int outStart, int outEnd)
        throws CharConversionException;
}
