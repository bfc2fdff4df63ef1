/*
 * Stand-in for the board: the flash file system's file metadata. The host file system stands in for
 * the flash (board path "a/b" is host path "/a/b"). Permissions are the host file's owner bits (user)
 * and others bits (other), the last-modified clock registers are made from the host file's time
 * (UTC), and the owner UID of each path is kept here (root, 0x80, until changed). Only an admin or
 * the file's owner may change a file. Natives of com.fenlavan.fs.DSFile route here.
 */
package natives.com.fenlavan.fs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Set;

public class DSFile
{
    private static final int ADMIN_MASK = 0x80;
    private static final int ROOT_UID = 0x80;

    /** Owner UID per host path, for the paths whose owner was changed. */
    private static final HashMap<String, Integer> owners = new HashMap<>();

    private static final PosixFilePermission[] USER = {PosixFilePermission.OWNER_READ,
            PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE};
    private static final PosixFilePermission[] OTHER = {PosixFilePermission.OTHERS_READ,
            PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};

    /** The host file a path in DSFile.buildAbsolutePath's form names. */
    private static File file(byte[] path) throws FileNotFoundException
    {
        int start = (path[0] & 0xFF) | (path[1] & 0xFF) << 8 | (path[2] & 0xFF) << 16 | (path[3] & 0xFF) << 24;
        int length = (path[4] & 0xFF) | (path[5] & 0xFF) << 8 | (path[6] & 0xFF) << 16 | (path[7] & 0xFF) << 24;
        File f = new File("/" + new String(path, start, length, StandardCharsets.ISO_8859_1));
        if (!f.exists())
            throw new FileNotFoundException(f.getPath());
        return f;
    }

    private static synchronized int owner(File f)
    {
        Integer uid = owners.get(f.getPath());
        return uid == null ? ROOT_UID : uid;
    }

    /** The file, once the user may change it. */
    private static File changeable(byte[] path, byte uid) throws IOException
    {
        File f = file(path);
        if ((uid & ADMIN_MASK) == 0 && (uid & 0xFF) != owner(f))
            throw new IOException("Permission denied: " + f.getPath());
        return f;
    }

    /** rwx bits, 4 = read, 2 = write, 1 = execute. */
    private static int permissions(File f, PosixFilePermission[] which) throws IOException
    {
        Set<PosixFilePermission> set = Files.getPosixFilePermissions(f.toPath());
        int bits = 0;
        for (int i = 0; i < 3; i++)
            if (set.contains(which[i]))
                bits |= 4 >> i;
        return bits;
    }

    private static void setPermissions(File f, PosixFilePermission[] which, int bits) throws IOException
    {
        Path p = f.toPath();
        Set<PosixFilePermission> set = Files.getPosixFilePermissions(p);
        for (int i = 0; i < 3; i++)
        {
            if ((bits & (4 >> i)) != 0)
                set.add(which[i]);
            else
                set.remove(which[i]);
        }
        Files.setPosixFilePermissions(p, set);
    }

    public static boolean canExecNative(byte[] path, byte uid)
    {
        try
        {
            File f = file(path);
            boolean mine = (uid & ADMIN_MASK) != 0 || (uid & 0xFF) == owner(f);
            return (permissions(f, mine ? USER : OTHER) & 1) != 0;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static int getUserNative(byte[] path) throws FileNotFoundException
    {
        return owner(file(path));
    }

    public static int getUserPermissionsNative(byte[] path) throws IOException
    {
        return permissions(file(path), USER);
    }

    public static int getOtherPermissionsNative(byte[] path) throws IOException
    {
        return permissions(file(path), OTHER);
    }

    public static void setUserNative(byte[] path, byte user, byte owner) throws IOException
    {
        File f = changeable(path, owner);
        synchronized (DSFile.class)
        {
            owners.put(f.getPath(), user & 0xFF);
        }
    }

    public static void setUserPermissionsNative(byte[] path, int perm, byte uid) throws IOException
    {
        setPermissions(changeable(path, uid), USER, perm);
    }

    public static void setOtherPermissionsNative(byte[] path, int perm, byte uid) throws IOException
    {
        setPermissions(changeable(path, uid), OTHER, perm);
    }

    public static void touchNative(byte[] path, byte owner) throws IOException
    {
        File f = changeable(path, owner);
        if (!f.setLastModified(System.currentTimeMillis()))
            throw new IOException("Cannot touch " + f.getPath());
    }

    /**
     * The clock registers of the file's last change, low byte first: hundredths, seconds, minutes,
     * hour (24-hour mode), day of the week, date, month, year, each in BCD.
     */
    public static long origLastModifiedNative(byte[] path) throws FileNotFoundException
    {
        long ms = file(path).lastModified();
        LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000), 0, ZoneOffset.UTC);
        int[] regs = {(int) Math.floorMod(ms, 1000) / 10, t.getSecond(), t.getMinute(), t.getHour(),
                t.getDayOfWeek().getValue(), t.getDayOfMonth(), t.getMonthValue(), t.getYear() % 100};
        long value = 0;
        for (int i = 7; i >= 0; i--)
            value = value << 8 | (regs[i] / 10) << 4 | regs[i] % 10;
        return value;
    }
}
