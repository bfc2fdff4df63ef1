/*
 * Checks OutputStreamWriter encoding. The default writer maps chars to ISO-8859-1 and puts '?' for
 * any char it cannot map, the "UTF8" writer must match the JDK's UTF-8 bytes over a long text, and
 * an unknown encoding name is refused when the writer is built.
 */
package libtest.io;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The board OutputStreamWriter encoding through the board's char-to-byte converters. */
public class OutputStreamWriterTest
{
    @Test
    public void defaultEncodingIsIso8859_1() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(bytes);
        w.write("caf\u00e9 \u0141");
        w.close();
        // é has the single byte 0xE9 in ISO-8859-1, and Ł has none, so it becomes '?'.
        assertArrayEquals(new byte[] {'c', 'a', 'f', (byte)0xE9, ' ', '?'}, bytes.toByteArray());
    }

    @Test
    public void utf8AcrossTheBuffers() throws Exception
    {
        // 700 chars of 1 to 4 bytes: more than one 512-char slice and several 512-byte buffers
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 100; i++)
            text.append("a\u00e9\u20ac\uD83D\uDE00z!");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(bytes, "UTF8");
        w.write(text.toString());
        // A single char after the string must still reach the output, flushed by close.
        w.write('\u00fc');
        w.close();
        text.append('\u00fc');
        assertArrayEquals(text.toString().getBytes(StandardCharsets.UTF_8), bytes.toByteArray());
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void unknownEncodingIsRefused() throws Exception
    {
        new OutputStreamWriter(new ByteArrayOutputStream(), "EBCDIC");
    }
}
