package libtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.Test;

/** The board's Vector, Stack, StringTokenizer, BitSet and Observable, patched into the stand-in VM. */
public class CollectionsTest
{
    @Test
    public void vectorAndStack()
    {
        // Capacity 1 with increment 1 makes the Vector grow by one slot on each add past the
        // first.
        Vector v = new Vector(1, 1);
        // The cast to Object lets the compiler accept the instanceof; the JDK's Vector is a List,
        // so false shows the board's class was loaded instead.
        assertFalse("the board's Vector is patched in", (Object) v instanceof java.util.List);
        v.addElement("a");
        v.addElement("c");
        // Inserting at 1 shifts c right, giving a, b, c, so c ends at index 2.
        v.insertElementAt("b", 1);
        assertEquals(3, v.size());
        assertEquals(2, v.indexOf("c"));
        v.removeElementAt(0);
        Enumeration e = v.elements();
        assertEquals("b", e.nextElement());
        assertEquals("c", e.nextElement());
        assertFalse(e.hasMoreElements());

        Stack s = new Stack();
        s.push("x");
        s.push("y");
        // search counts from the top starting at 1: y is 1 and x below it is 2.
        assertEquals(2, s.search("x"));
        assertEquals("y", s.pop());
        assertEquals("x", s.peek());
        s.pop();
        assertTrue(s.empty());
    }

    @Test
    public void vectorFindsAndPrintsNull()
    {
        Vector v = new Vector();
        v.addElement("a");
        v.addElement(null);
        v.addElement("b");
        // null sits only at index 1, so both searches must compare against null without calling
        // equals on it and both find 1.
        assertEquals(1, v.indexOf(null));
        assertEquals(1, v.lastIndexOf(null));
        assertEquals("[a, null, b]", v.toString());
        // removeElement drops the one null and reports true; after that neither contains nor
        // lastIndexOf finds one.
        assertTrue(v.removeElement(null));
        assertFalse(v.contains(null));
        assertEquals(-1, v.lastIndexOf(null));
    }

    @Test
    public void tokenizerWithOwnAndReturnedDelimiters()
    {
        StringTokenizer t = new StringTokenizer("a=1;b=2", "=;", true);
        // With returnDelims true each delimiter is a token of its own: a, =, 1, ;, b, =, 2 make 7.
        assertEquals(7, t.countTokens());
        assertEquals("a", t.nextToken());
        assertEquals("=", t.nextToken());
        assertEquals("1", t.nextToken());
        assertEquals(";", t.nextToken());
        // nextToken(";") makes ; the only delimiter from here on, so = is now ordinary text and
        // the rest comes out as the one token b=2.
        assertEquals("b=2", t.nextToken(";"));
        assertFalse(t.hasMoreTokens());
    }

    @Test
    public void bitSetOperationsAndGrowth()
    {
        // a starts with room for 8 bits; setting bit 200 makes b grow, and or-ing b into a's clone
        // must grow the clone past 200.
        BitSet a = new BitSet(8);
        a.set(1);
        a.set(3);
        BitSet b = new BitSet();
        b.set(3);
        b.set(200);
        // Each operation works on a clone of a, so a stays unchanged for the next one.
        BitSet or = (BitSet) a.clone();
        or.or(b);
        assertTrue(or.get(1) && or.get(3) && or.get(200));
        assertTrue(or.size() > 200);
        BitSet and = (BitSet) a.clone();
        and.and(b);
        assertTrue(and.get(3));
        assertFalse(and.get(1) || and.get(200));
        BitSet xor = (BitSet) a.clone();
        xor.xor(b);
        assertTrue(xor.get(1) && xor.get(200));
        assertFalse(xor.get(3));
        // toString lists the set bits in ascending order inside braces.
        assertEquals("{1, 200}", xor.toString());
    }

    @Test
    public void bitSetEqualsSeesTheLongerSetsExtraBits()
    {
        BitSet a = new BitSet();
        a.set(3);
        a.set(7);
        BitSet b = (BitSet) a.clone();
        // Bit 64 makes b longer than a, so equals must look at the longer set's extra bits from
        // either side.
        b.set(64);
        assertFalse(a.equals(b) || b.equals(a));
        // Once bit 64 is cleared, whatever extra room b keeps holds only zeros, so the sets are
        // equal again both ways.
        b.clear(64);
        assertTrue(a.equals(b) && b.equals(a));
    }

    @Test
    public void observersHearOnlyAfterSetChanged()
    {
        class Subject extends Observable
        {
            void change(Object arg)
            {
                setChanged();
                notifyObservers(arg);
            }
        }
        final Vector heard = new Vector();
        Subject subject = new Subject();
        subject.addObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                heard.addElement(arg);
            }
        });
        // Without setChanged, notifyObservers calls no observer.
        subject.notifyObservers("unchanged");
        assertEquals(0, heard.size());
        subject.change("changed");
        assertEquals(1, heard.size());
        assertEquals("changed", heard.elementAt(0));
        // Notifying clears the changed flag, so a further notify without setChanged would stay
        // silent.
        assertFalse(subject.hasChanged());
    }

    @Test
    public void notifyingAgainFromUpdateLeavesTheFirstNotificationWhole()
    {
        class Subject extends Observable
        {
            void change(Object arg)
            {
                setChanged();
                notifyObservers(arg);
            }
        }
        final Subject subject = new Subject();
        final StringBuffer heard = new StringBuffer();
        // b is kept in a variable so that the first observer can delete it during the
        // notification.
        final Observer b = (o, arg) -> heard.append("b" + arg);
        subject.addObserver((o, arg) -> {
            heard.append("a" + arg);
            if ("1".equals(arg))
            {
                subject.deleteObserver(b);
                // The nested change runs a whole notification inside the outer one; b is already
                // deleted, so only a and c hear 2.
                subject.change("2");
            }
        });
        subject.addObserver(b);
        subject.addObserver((o, arg) -> heard.append("c" + arg));
        // Observers are called in the order they were added, and the outer notification goes on
        // with the observers it started with, so b still hears 1 although it was deleted
        // meanwhile.
        subject.change("1");
        // a1, the nested a2 c2, then the rest of the first notification: b1 c1
        assertEquals("a1a2c2b1c1", heard.toString());
    }
}
