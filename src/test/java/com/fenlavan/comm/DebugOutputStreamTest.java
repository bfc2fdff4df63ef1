/*
 * Writes one byte, a whole array and a slice of an array through a DebugOutputStream, then checks
 * the text that the natives Debug class collected.
 */
package com.fenlavan.comm;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;

import org.junit.Test;

/** DebugOutputStream text arriving at the stand-in's debug port. */
public class DebugOutputStreamTest
{
    @Test
    public void textReachesTheDebugPort() throws Exception
    {
        // Draining earlier output first means only this test's text is compared.
        natives.com.fenlavan.system.Debug.take();
        OutputStream out = new DebugOutputStream();
        out.write('h');
        out.write("ello\n".getBytes("ISO-8859-1"));
        // Offset 1 and length 5 skip the brackets, so only "world" is written.
        out.write("[world]".getBytes("ISO-8859-1"), 1, 5);
        assertEquals("hello\nworld", natives.com.fenlavan.system.Debug.take());
    }
}
