/*
 * Checks the board's resource bundles: getBundle finds properties files under user.dir and falls
 * back from a missing locale to the language file and from there to the base file, a list bundle
 * with a parent overrides and inherits keys, and repeated lookups leave no files open. The files
 * live in a temporary folder that the rule removes after the test, and user.dir points at it only
 * inside the try.
 */
package libtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The board's ResourceBundle, PropertyResourceBundle and ListResourceBundle, patched into the stand-in VM. */
public class ResourceBundleTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File file, String text) throws IOException
    {
        FileOutputStream out = new FileOutputStream(file);
        // The text is written as ISO-8859-1, the encoding properties files are read in.
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    @Test
    public void bundlesFallBackToTheirParents() throws IOException
    {
        File dir = folder.getRoot();
        write(new File(dir, "Msgs.properties"), "greeting=hello\nfarewell=goodbye\n");
        write(new File(dir, "Msgs_fr.properties"), "greeting=bonjour\n");
        String userDir = System.getProperty("user.dir");
        // getBundle looks for the files relative to user.dir, which the finally sets back.
        System.setProperty("user.dir", dir.getPath());
        try
        {
            // Msgs_fr_FR is missing; Msgs_fr is found, with Msgs as its parent
            final ResourceBundle fr = ResourceBundle.getBundle("Msgs", new Locale("fr", "FR"));
            assertEquals("bonjour", fr.getString("greeting"));
            // farewell is not in Msgs_fr, so it comes from its parent Msgs.
            assertEquals("goodbye", fr.getString("farewell"));

            ListResourceBundle list = new ListResourceBundle()
            {
                {
                    // The instance initializer sets the parent while the bundle is built, before
                    // any lookup.
                    setParent(fr);
                }

                protected Object[][] getContents()
                {
                    return new Object[][] {{"title", "Menu"}, {"greeting", "salut"}};
                }
            };
            assertEquals("Menu", list.getString("title"));
            // The list's own greeting hides the parent's bonjour, while farewell is found two
            // levels up, in Msgs.
            assertEquals("salut", list.getString("greeting"));
            assertEquals("goodbye", list.getString("farewell"));
            int keys = 0;
            for (Enumeration e = list.getKeys(); e.hasMoreElements(); e.nextElement())
                keys++;
            // getKeys merges the list's keys with its parents' and gives greeting once, though
            // three bundles hold it.
            assertEquals("title, greeting, farewell", 3, keys);
            try
            {
                list.getString("missing");
                fail();
            }
            catch (MissingResourceException expected)
            {
            }

            // each lookup closes the files it read
            int open = new File("/proc/self/fd").list().length;
            // The two counts of open descriptors come from /proc/self/fd, with 20 lookups between
            // them.
            for (int i = 0; i < 20; i++)
                ResourceBundle.getBundle("Msgs", new Locale("fr", "FR"));
            assertEquals(open, new File("/proc/self/fd").list().length);
        }
        finally
        {
            System.setProperty("user.dir", userDir);
        }
    }
}
