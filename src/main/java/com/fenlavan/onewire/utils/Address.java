package com.fenlavan.onewire.utils;

/**
 * Text forms of 8-byte serial numbers (1-Wire network addresses).
 */
public class Address
{
    private Address()
    {
    }

    /**
     * The serial number as 16 hexadecimal digits, its last byte (the CRC)
     * first and its first byte (the family code) last.
     */
    public static String toString(byte[] address)
    {
        char[] text = new char[16];
        for (int i = 0; i < 8; i++)
        {
            int b = address[7 - i] & 0xFF;
            text[2 * i] = Character.forDigit(b >> 4, 16);
            text[2 * i + 1] = Character.forDigit(b & 0x0F, 16);
        }
        return new String(text).toUpperCase();
    }
}
