/*
 * Stand-in for the board: the firmware's random number source, answered from the host's secure random
 * generator. Natives of com.fenlavan.system.Security route here.
 */
package natives.com.fenlavan.system;

import java.security.SecureRandom;

public class Security
{
    private static final SecureRandom random = new SecureRandom();

    public static int getSystemRandomNative()
    {
        return random.nextInt();
    }
}
