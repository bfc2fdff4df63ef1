package javax.comm;

import java.util.EventListener;

/**
 * Told when a port becomes owned, becomes unowned, or when another
 * application asks for it.
 */
public interface CommPortOwnershipListener extends EventListener
{
    public static final int PORT_OWNED = 1;
    public static final int PORT_UNOWNED = 2;
    public static final int PORT_OWNERSHIP_REQUESTED = 3;

    void ownershipChange(int type);
}
