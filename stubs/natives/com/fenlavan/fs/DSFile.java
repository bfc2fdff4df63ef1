/*
 * Stand-in for the board: the flash file system's file metadata. The host file system stands in for
 * the flash (board path "a/b" is host path "/a/b"). Permissions are the host file's owner bits (user)
 * and others bits (other), the last-modified clock registers are made from the host file's time
 * (UTC), and the owner UID of each path is kept here (root, 0x80, until changed). Only an admin or
 * the file's owner may change a file. It is also the process loader: an executable is a Java class
 * file with a public static void main(String[]), run as a task of the TINIOS stand-in's task table
 * on a thread of its own. Natives of com.fenlavan.fs.DSFile route here.
 */
package natives.com.fenlavan.fs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Set;

import natives.com.fenlavan.system.TINIOS;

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

    /** The firmware API version the stand-in reports. */
    private static final int API_VERSION = 0x102;
    /** executeFileNative's result for a file that is no executable: a failure, status in the low byte. */
    private static final int EXEC_BADCRC = 0x80000000 | 2;
    /** The exit code of a process whose class could not be initialized. */
    private static final int INIT_FAILED = 0xA55A0000;

    private static boolean processLock;

    /** The processes loaded here, by task id, until they end (foreground: until waited for). */
    private static final HashMap<Integer, Program> processes = new HashMap<>();

    /** A loaded program and what DSFile hands over before waking it. */
    private static final class Program
    {
        final Class<?> main;
        Object[] args;
        Object[] state;
        boolean foreground;
        Process process;
        Thread thread;
        boolean initFailed;

        Program(Class<?> main)
        {
            this.main = main;
        }
    }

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

    // processes

    public static int wos_getAPIVersion()
    {
        return API_VERSION;
    }

    public static synchronized boolean wos_processLockTestAndSet()
    {
        if (processLock)
            return false;
        processLock = true;
        return true;
    }

    public static synchronized void wos_processLockClear()
    {
        processLock = false;
    }

    /**
     * Loads the class file the path names and enters it in the task table under the process name,
     * owned by the caller's owner: its task id, or the EXEC_BADCRC status if it is no class file.
     */
    public static int executeFileNative(byte[] path, byte[] processName) throws IOException
    {
        byte[] code = Files.readAllBytes(file(path).toPath());
        Class<?> main;
        try
        {
            main = new ClassLoader()
            {
                Class<?> define()
                {
                    return defineClass(null, code, 0, code.length);
                }
            }.define();
        }
        catch (ClassFormatError e)
        {
            return EXEC_BADCRC;
        }
        int owner = TINIOS.wos_getTaskOwnerNative(TINIOS.wos_getCurrentTaskIDNative());
        int id = TINIOS.startTask(new String(processName, StandardCharsets.ISO_8859_1), owner);
        synchronized (DSFile.class)
        {
            processes.put(id, new Program(main));
        }
        return id;
    }

    private static synchronized Program program(int processID)
    {
        return processes.get(processID);
    }

    public static void wos_setJavaProcessArgsNative(int processID, Object[] args)
    {
        program(processID).args = args;
    }

    /** in, out, err, the properties, the current directory and the environment. */
    public static void wos_setJavaProcessStateNative(int processID, Object[] state)
    {
        program(processID).state = state;
    }

    public static void wos_setProcessRestartParentNative(int processID, boolean restartParent)
    {
        program(processID).foreground = restartParent;
    }

    public static void wos_setTaskOwnerNative(int processID, int uid)
    {
        TINIOS.wos_setTaskOwnerNative(processID, uid);
    }

    public static void wos_setProcessObjectNative(int processID, Process p)
    {
        program(processID).process = p;
    }

    /**
     * Runs main on a thread of its own. A foreground program has the VM's System.in/out/err while
     * it runs (the board's System, which takes them from the state, is not in this VM).
     */
    public static void wos_wakeUpProcessNative(int processID)
    {
        Program p = program(processID);
        p.thread = new Thread(() -> run(processID, p), p.main.getName());
        p.thread.start();
    }

    private static void run(int processID, Program p)
    {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        if (p.foreground)
        {
            System.setIn((InputStream) p.state[0]);
            System.setOut((PrintStream) p.state[1]);
            System.setErr((PrintStream) p.state[2]);
        }
        try
        {
            p.main.getMethod("main", String[].class).invoke(null, (Object) p.args);
        }
        catch (ExceptionInInitializerError e)
        {
            p.initFailed = true;
        }
        catch (ReflectiveOperationException e)
        {
            (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
        }
        finally
        {
            if (p.foreground)
            {
                System.setIn(in);
                System.setOut(out);
                System.setErr(err);
            }
            else
            {
                synchronized (DSFile.class)
                {
                    processes.remove(processID);
                }
            }
            TINIOS.wos_killTaskNative(processID);
        }
    }

    /** True once woken (a background program that has already ended is gone). */
    public static boolean wos_hasProcessStartedNative(int pid)
    {
        Program p = program(pid);
        return p == null || p.thread != null;
    }

    /** Waits for a foreground program to end: 0, or INIT_FAILED if its class did not initialize. */
    public static int wos_waitForProcessExitNative(int processID) throws InterruptedException
    {
        Program p = program(processID);
        p.thread.join();
        synchronized (DSFile.class)
        {
            processes.remove(processID);
        }
        return p.initFailed ? INIT_FAILED : 0;
    }
}
