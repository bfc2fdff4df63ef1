/*
 * Stand-in for the board: the serial debug port. What the firmware would send out of it is kept
 * here for a test or example to read. Natives of com.fenlavan.system.Debug route here.
 */
package natives.com.fenlavan.system;

import java.io.ByteArrayOutputStream;

public class Debug
{
    private static final ByteArrayOutputStream port = new ByteArrayOutputStream();

    public static synchronized void debugDump(int value)
    {
        port.write(value);
    }

    public static synchronized void debugDump(byte[] b, int len)
    {
        port.write(b, 0, len);
    }

    /** A line of text: its characters, then CR LF. */
    public static synchronized void debugDump(String text)
    {
        for (int i = 0; i < text.length(); i++)
            port.write(text.charAt(i));
        port.write('\r');
        port.write('\n');
    }

    /** Stand-in access: everything sent out of the debug port so far, which is then forgotten. */
    public static synchronized String take()
    {
        String sent = port.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
        port.reset();
        return sent;
    }
}
