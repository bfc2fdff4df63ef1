/*
 * Checks StreamTokenizer. It covers the default syntax for words, numbers, quotes and '/'
 * comments, chars above 255 keeping their full value, lowerCaseMode touching words but not quoted
 * strings, and the two comment styles when they are turned on.
 */
package libtest.io;

import static org.junit.Assert.assertEquals;

import java.io.StreamTokenizer;
import java.io.StringReader;

import org.junit.Test;

/** The board StreamTokenizer splitting text into tokens. */
public class StreamTokenizerTest
{
    /**
     * Asserts that the next token is a word with the given text.
     */
    private static void word(StreamTokenizer st, String sval) throws Exception
    {
        assertEquals(StreamTokenizer.TT_WORD, st.nextToken());
        assertEquals(sval, st.sval);
    }

    @Test
    public void wordsNumbersQuotesAndComments() throws Exception
    {
        StreamTokenizer st = new StreamTokenizer(
            new StringReader("word 12.5 'quoted str' -3 / a comment 7\nnext;"));
        word(st, "word");
        assertEquals(StreamTokenizer.TT_NUMBER, st.nextToken());
        assertEquals(12.5, st.nval, 0);
        assertEquals('\'', st.nextToken());
        assertEquals("quoted str", st.sval);
        assertEquals(StreamTokenizer.TT_NUMBER, st.nextToken());
        assertEquals(-3, st.nval, 0);
        word(st, "next");
        assertEquals(';', st.nextToken());
        assertEquals(StreamTokenizer.TT_EOF, st.nextToken());
    }

    @Test
    public void charsAbove255KeepTheirValue() throws Exception
    {
        // \u0141 is classified by its low byte 'A', \u20ac by 0xAC, an ordinary char
        StreamTokenizer st = new StreamTokenizer(new StringReader("\u0141odz caf\u20ac 12\u20ac"));
        word(st, "\u0141odz");
        word(st, "caf");
        // The euro sign is an ordinary char, so it comes back as its own token, with the full char
        // value.
        assertEquals('\u20ac', st.nextToken());
        // The number ends at the euro sign that follows it, and the sign is then returned as its
        // own token.
        assertEquals(StreamTokenizer.TT_NUMBER, st.nextToken());
        assertEquals(12, st.nval, 0);
        assertEquals('\u20ac', st.nextToken());
    }

    @Test
    public void lowerCaseModeLowersWordsOnly() throws Exception
    {
        StreamTokenizer st = new StreamTokenizer(new StringReader("Hello WORLD 'MiXed'"));
        st.lowerCaseMode(true);
        word(st, "hello");
        word(st, "world");
        st.nextToken();
        // The quoted string keeps its case under lowerCaseMode.
        assertEquals("MiXed", st.sval);
    }

    @Test
    public void slashBeforeNewlineEndsItsOwnLine() throws Exception
    {
        // The '/' before the newline ends up as a comment that covers only its own line, so abc on
        // the next line is still read.
        StreamTokenizer st = new StreamTokenizer(new StringReader("/\nabc\ndef"));
        st.slashSlashComments(true);
        word(st, "abc");
        word(st, "def");
    }

    @Test
    public void slashStarCommentsWithSlashSlashOn() throws Exception
    {
        // The block comment spans a line break, and "// rest" is skipped to the end of its line,
        // so next is still read.
        StreamTokenizer st = new StreamTokenizer(
            new StringReader("/* block\n   comment */ Delay 150 // rest\nnext"));
        st.slashSlashComments(true);
        st.slashStarComments(true);
        word(st, "Delay");
        assertEquals(StreamTokenizer.TT_NUMBER, st.nextToken());
        assertEquals(150, st.nval, 0);
        word(st, "next");
    }
}
