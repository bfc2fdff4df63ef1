/*
 * Stand-in for the board: the real-time clock, read from the host's clock.
 * Natives of com.fenlavan.system.Clock route here.
 */
package natives.com.fenlavan.system;

public class Clock
{
    public static long getTickCount(com.fenlavan.system.Clock clock)
    {
        return System.currentTimeMillis();
    }
}
