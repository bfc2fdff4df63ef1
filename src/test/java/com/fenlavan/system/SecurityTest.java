package com.fenlavan.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.Test;

/** Security's SHA-1 digest and its random numbers from the stand-in firmware. */
public class SecurityTest
{
    @Test
    public void hashMessageIsSha1() throws Exception
    {
        // every length up to three blocks, so the length field falls in the last block and past it
        byte[] data = new byte[192];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte)(i * 31 + 7);
        for (int len = 0; len <= data.length; len++)
        {
            byte[] msg = new byte[len];
            System.arraycopy(data, 0, msg, 0, len);
            assertArrayEquals("length " + len, MessageDigest.getInstance("SHA-1").digest(msg),
                              Security.hashMessage(msg));
        }
    }

    @Test
    public void getRandomVaries()
    {
        int first = Security.getRandom();
        boolean varied = false;
        for (int i = 0; i < 8; i++)
            varied |= Security.getRandom() != first;
        assertTrue(varied);
    }
}
