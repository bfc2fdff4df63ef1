package com.fenlavan.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenlavan.system.TINIOS;

/** DSFile's path resolution and file metadata, on the stand-in's file system (the host's). */
public class DSFileTest
{
    private static final String CURRENT_DIRECTORY = "current directory";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The path buildAbsolutePath gives, from its header. */
    private static String resolve(String parent, String name)
    {
        byte[] b = DSFile.buildAbsolutePath(parent, name);
        int start = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
        int length = (b[4] & 0xFF) | (b[5] & 0xFF) << 8;
        return new String(b, start, length, StandardCharsets.ISO_8859_1);
    }

    /** Runs with the shell's current directory set to dir (null: unset), then restores it. */
    private static void inDirectory(String dir, Runnable r)
    {
        Hashtable env = TINIOS.getCurrentEnvironment();
        Object saved = env.get(CURRENT_DIRECTORY);
        if (dir == null)
            env.remove(CURRENT_DIRECTORY);
        else
            env.put(CURRENT_DIRECTORY, dir);
        try
        {
            r.run();
        }
        finally
        {
            if (saved == null)
                env.remove(CURRENT_DIRECTORY);
            else
                env.put(CURRENT_DIRECTORY, saved);
        }
    }

    @Test
    public void pathsResolve()
    {
        assertEquals("a/b", resolve(null, "/a/./b"));
        assertEquals("a/b", resolve(null, "/a//b/"));
        assertEquals("a", resolve(null, "/a/b/.."));
        assertEquals("a", resolve(null, "/a/b/c/..."));
        assertEquals("", resolve(null, "/.."));
        assertEquals("", resolve(null, "/"));
        assertEquals("f", resolve("/p", "../f"));
        assertEquals("f", resolve("", "f"));
        // names ending in '.' are names
        assertEquals("a./b", resolve(null, "/a./b"));
        assertEquals("x", resolve(null, "/x/abc./../."));
        assertEquals("x/c", resolve(null, "/x/a./../b/../c"));
        assertEquals("b/abc.", resolve(null, "/b/a../../abc."));
        inDirectory("/home/u", () -> {
            assertEquals("home/u/f", resolve(null, "f"));
            assertEquals("home/f", resolve(null, "../f"));
            assertEquals("home/u/sub/f", resolve("sub", "f"));
            assertEquals("x", resolve(null, "/x"));
        });
        inDirectory(null, () -> {
            assertEquals("f", resolve(null, "f"));
            assertEquals("sub/f", resolve("sub", "f"));
        });
    }

    @Test
    public void ownerPermissionsAndTouchRoundTrip() throws Exception
    {
        File f = tmp.newFile("owned");
        DSFile d = new DSFile(f.getPath());
        assertEquals(0x80, d.getUser());
        d.setUser((byte) 5);
        assertEquals(5, d.getUser());
        d.setUserPermissions(6);
        d.setOtherPermissions(4);
        assertEquals(6, d.getUserPermissions());
        assertEquals(4, d.getOtherPermissions());
        assertFalse(d.canExec());
        d.setUserPermissions(7);
        assertTrue(d.canExec());

        assertTrue(f.setLastModified(1000000000000L));
        d.touch();
        assertTrue(Math.abs(f.lastModified() - System.currentTimeMillis()) < 10000);

        // a relative name is the file under the current directory
        inDirectory(tmp.getRoot().getPath(), () -> {
            try
            {
                assertEquals(5, new DSFile("owned").getUser());
                assertEquals(5, new DSFile("x", "../owned").getUser());
            }
            catch (FileNotFoundException e)
            {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void missingFile() throws Exception
    {
        DSFile missing = new DSFile(tmp.getRoot().getPath(), "missing");
        try
        {
            missing.getUser();
            fail("a missing file has an owner");
        }
        catch (FileNotFoundException expected)
        {
        }
        assertFalse(missing.listLong(new ByteArrayOutputStream(), false));
    }

    @Test
    public void listLongOfAFile() throws Exception
    {
        File f = tmp.newFile("data.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("hello world".getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        assertTrue(f.setLastModified(1709647650000L)); // 2024-03-05 14:07:30 UTC
        DSFile d = new DSFile(f.getPath());
        d.setUserPermissions(6);
        d.setOtherPermissions(4);

        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        assertTrue(d.listLong(listing, false));
        assertEquals("-rw-r--" + "   " + "   " + "1 " + "root    " + " " + "admin    " + "     11" + " "
                + "Mar 05 14:07 data.txt\r\n", listing.toString("ISO-8859-1"));
        listing.reset();
        assertTrue(d.listLong(listing, true));
        assertTrue(listing.toString("ISO-8859-1").startsWith("-rw----r--   1 root "));
    }

    @Test
    public void listLongOfADirectory() throws Exception
    {
        File dir = tmp.newFolder("d");
        for (String name : new String[] {"a", "b"})
        {
            new File(dir, name).createNewFile();
            new DSFile(dir.getPath(), name).setUser((byte) 7);
        }
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        assertTrue(new DSFile(dir.getPath()).listLong(listing, false));

        String[] lines = listing.toString("ISO-8859-1").split("\r\n");
        assertEquals(5, lines.length);
        assertEquals("total 4", lines[0]);
        assertTrue(lines[1].startsWith("d") && lines[1].endsWith(" ."));
        assertEquals("root     admin    ", lines[1].substring(15, 33));
        assertTrue(lines[2].startsWith("d") && lines[2].endsWith(" .."));
        // an owner without a name shows as its UID, for every file of that owner
        for (int i = 3; i < 5; i++)
            assertEquals("007      user     ", lines[i].substring(15, 33));
    }
}
