package com.fenlavan.comm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LCDPort's direct controller commands, reaching the stand-in LCD controller through the agent. */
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
}
