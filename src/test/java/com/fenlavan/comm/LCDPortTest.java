/*
 * Drives LCDPort through its static controller calls and through its output stream, then reads the
 * display lines held by the natives LCDPort class to check where each character landed.
 */
package com.fenlavan.comm;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;

import org.junit.Test;

/** LCDPort's controller commands and its stream, reaching the stand-in LCD controller. */
public class LCDPortTest
{
    @Test
    public void controllerCommandsWriteDisplayMemory()
    {
        LCDPort.sendControl(0x01);
        LCDPort.setAddress(0x40);
        for (int i = 0; i < 2; i++)
            LCDPort.sendData("ok".charAt(i));
        LCDPort.sendControl(0x80 | 0x02);
        LCDPort.sendData('*');
        assertEquals("  *", natives.com.fenlavan.comm.LCDPort.line(0).substring(0, 3));
        assertEquals("ok ", natives.com.fenlavan.comm.LCDPort.line(1).substring(0, 3));
    }

    @Test
    public void streamWritesText() throws Exception
    {
        LCDPort.sendControl(0x01);
        LCDPort lcd = new LCDPort(2, 2);
        OutputStream out = lcd.getOutputStream();
        out.write("Hello\nLCD".getBytes(), 0, 9);
        out.close();
        assertEquals("Hello ", natives.com.fenlavan.comm.LCDPort.line(0).substring(0, 6));
        assertEquals("LCD ", natives.com.fenlavan.comm.LCDPort.line(1).substring(0, 4));
    }
}
