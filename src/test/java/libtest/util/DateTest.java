package libtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The board's Date, Calendar, GregorianCalendar, TimeZone and SimpleTimeZone, patched into the
 * stand-in VM. The table zone EST keeps the old US rule: daylight time from the first Sunday of
 * April to the last Sunday of October.
 */
@SuppressWarnings("deprecation")
public class DateTest
{
    /**
     * Milliseconds in one hour; offsets and parsed times are in milliseconds.
     */
    private static final int HOUR = 3600000;

    /**
     * The default zone in force before the current test, put back by restoreDefaultZone.
     */
    private TimeZone saved;

    @Before
    public void keepDefaultZone()
    {
        saved = TimeZone.getDefault();
    }

    @After
    public void restoreDefaultZone()
    {
        TimeZone.setDefault(saved);
    }

    @Test
    public void datesFromFieldsAndBack()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("EST"));
        // Year 99 is 1999 and month 0 is January; midnight EST is 05:00 GMT on 1 January 1999.
        assertEquals("local midnight", 915166800000L, new Date(99, 0, 1).getTime());

        Date summer1960 = new Date(60, 5, 15);
        // 15 June 1960 falls in the table's daylight period, so local midnight is 04:00 GMT; the
        // rule applies before 1970 too, where the time is negative.
        assertEquals("1960-06-15T04:00Z", -301262400000L, summer1960.getTime());
        Date back = new Date(summer1960.getTime());
        // Converting the negative time back must give the same year, month, day and hour 0.
        assertEquals(60, back.getYear());
        assertEquals(5, back.getMonth());
        assertEquals(15, back.getDate());
        assertEquals(0, back.getHours());

        // 31 December 1969 local lies before the epoch; its fields, weekday included, must survive
        // the round trip through milliseconds.
        Date eve = new Date(new Date(69, 11, 31).getTime());
        assertEquals(11, eve.getMonth());
        assertEquals(31, eve.getDate());
        assertEquals("Wednesday", 3, eve.getDay());
        assertEquals(0, eve.getHours());

        Date copy = (Date) eve.clone();
        copy.setHours(5);
        assertEquals("the clone has its own calendar", 0, eve.getHours());
        assertEquals(5, copy.getHours());
    }

    @Test
    public void timezoneOffsetIsMinutesWestOfGmt()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("EST"));
        // The offset is in minutes, positive west of GMT: EST is 5 hours, 300 minutes, in January
        // and 4 hours, 240 minutes, in July's daylight time.
        assertEquals(300, new Date(99, 0, 1).getTimezoneOffset());
        assertEquals(240, new Date(99, 6, 1).getTimezoneOffset());
    }

    @Test
    public void gmtStringCarriesAcrossDayMonthAndYear()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("EST"));
        // 22:00 EST on 31 December 1999 plus 5 hours is 03:00 the next day, carrying into January
        // and the year 2000.
        assertEquals("1 Jan 2000 03:00:00 GMT", new Date(99, 11, 31, 22, 0, 0).toGMTString());
        TimeZone.setDefault(TimeZone.getTimeZone("IST"));
        // 00:10 on 1 January 1999 in IST comes out as 18:40 the day before, so the conversion
        // borrows back across day, month and year, with the IST offset at 5 hours 30 east.
        assertEquals("31 Dec 1998 18:40:00 GMT", new Date(99, 0, 1, 0, 10, 0).toGMTString());
    }

    @Test
    public void parseRfc822Zones()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("EST"));
        long gmt = 808234200000L; // 1995-08-12T13:30Z
        // GMT and UT both mean a zero offset.
        assertEquals(gmt, Date.parse("Sat, 12 Aug 1995 13:30:00 GMT"));
        assertEquals(gmt, Date.parse("Sat, 12 Aug 1995 13:30:00 UT"));
        // Zone words give hours west of GMT: 13:30 EDT is 17:30 GMT and 13:30 EST is 18:30 GMT.
        assertEquals(gmt + 4 * HOUR, Date.parse("Sat, 12 Aug 1995 13:30:00 EDT"));
        assertEquals(gmt + 5 * HOUR, Date.parse("Sat, 12 Aug 1995 13:30:00 EST"));
    }

    @Test
    public void parseRejectsBadWords()
    {
        // U is not a zone word although UT is, and XYZ is no word at all; parse must reject both
        // rather than skip them.
        String[] bad = {"12 Aug 1995 13:30 U", "12 Aug 1995 13:30 XYZ"};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                Date.parse(bad[i]);
                fail(bad[i]);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void calendarCarriesMonthTwelveAndTakesTheLaterHourField()
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date(947930400000L)); // 2000-01-15T10:00Z
        // Month 12 is one past December, so it carries into January of the next year while the day
        // stays 15.
        cal.set(Calendar.MONTH, 12);
        assertEquals(2001, cal.get(Calendar.YEAR));
        assertEquals(0, cal.get(Calendar.MONTH));
        assertEquals(15, cal.get(Calendar.DATE));

        // The later of HOUR and HOUR_OF_DAY decides the time: HOUR_OF_DAY 17 wins over HOUR 3 and
        // sets PM.
        cal.set(Calendar.HOUR, 3);
        cal.set(Calendar.HOUR_OF_DAY, 17);
        assertEquals(17, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.PM, cal.get(Calendar.AM_PM));
        // Setting HOUR last makes it win again, read with the PM now in AM_PM: 3 PM is 15.
        cal.set(Calendar.HOUR, 3);
        assertEquals(15, cal.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void addCarriesAndPinsAndRollWraps()
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(2023, Calendar.DECEMBER, 31, 23, 30);
        // 23:30 plus 45 minutes is 00:15 the next day, carrying into day, month and year.
        cal.add(Calendar.MINUTE, 45);
        assertEquals("2024-01-01T00:15", 2024, cal.get(Calendar.YEAR));
        assertEquals(0, cal.get(Calendar.MONTH));
        assertEquals(1, cal.get(Calendar.DATE));
        assertEquals(15, cal.get(Calendar.MINUTE));
        // 1 January plus 30 days is 31 January 2024; a month later 31 February does not exist, so
        // the day is pinned to 29 in the leap year.
        cal.add(Calendar.DATE, 30);
        cal.add(Calendar.MONTH, 1);
        assertEquals("31 Jan pinned to 29 Feb", 29, cal.get(Calendar.DATE));
        // One year back, 29 February 2023 does not exist, so the day is pinned to 28.
        cal.add(Calendar.YEAR, -1);
        assertEquals(2023, cal.get(Calendar.YEAR));
        assertEquals(28, cal.get(Calendar.DATE));

        // set with year, month and day leaves the time fields alone, so the hour stays 0 from the
        // additions above.
        cal.set(2023, Calendar.DECEMBER, 15);
        // Rolling December up wraps to January without changing the year, unlike add.
        cal.roll(Calendar.MONTH, true);
        assertEquals(2023, cal.get(Calendar.YEAR));
        assertEquals(0, cal.get(Calendar.MONTH));
        cal.set(Calendar.DATE, 31);
        // Rolling 31 January up wraps to 1 within the same month.
        cal.roll(Calendar.DATE, true);
        assertEquals(1, cal.get(Calendar.DATE));
        assertEquals(0, cal.get(Calendar.MONTH));
        // Rolling hour 0 down wraps to 23 and leaves the date at 1.
        cal.roll(Calendar.HOUR_OF_DAY, false);
        assertEquals(23, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, cal.get(Calendar.DATE));
    }

    @Test
    public void zonesByIdAndDefault()
    {
        TimeZone jst = TimeZone.getTimeZone("JST");
        assertEquals(9 * HOUR, jst.getRawOffset());
        jst.setRawOffset(0);
        assertEquals("a copy is handed out", 9 * HOUR, TimeZone.getTimeZone("JST").getRawOffset());
        // EDT is not an ID in the zone table, and an unknown ID gives null.
        assertNull(TimeZone.getTimeZone("EDT"));

        String property = System.getProperty("user.timezone");
        try
        {
            // Clearing the default makes the next getDefault build it from user.timezone: the ID
            // CST names a table zone, and a bare number 3 is read as hours east of GMT.
            TimeZone.setDefault(null);
            System.setProperty("user.timezone", "CST");
            assertEquals("CST", TimeZone.getDefault().getID());
            TimeZone.setDefault(null);
            System.setProperty("user.timezone", "3");
            assertEquals(3 * HOUR, TimeZone.getDefault().getRawOffset());
        }
        finally
        {
            // The property is put back as it was, or cleared if it was unset; the default zone
            // itself is put back by restoreDefaultZone.
            if (property == null)
                System.clearProperty("user.timezone");
            else
                System.setProperty("user.timezone", property);
        }
    }

    @Test
    public void secondSundayRuleInAndOutOfDaylightTime()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Daylight time runs from the second Sunday of March to the first Sunday of November, both
        // at 02:00, one hour ahead of the -5 hour standard offset.
        SimpleTimeZone zone = new SimpleTimeZone(-5 * HOUR, "X", Calendar.MARCH, 2, Calendar.SUNDAY,
            2 * HOUR, Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * HOUR);
        // March 2007: the 4th is the first Sunday, the 11th the second
        assertEquals(-5 * HOUR, zone.getOffset(GregorianCalendar.AD, 2007, Calendar.MARCH, 4,
            Calendar.SUNDAY, 12 * HOUR));
        // At 03:00 on 11 March the 02:00 start has passed, so the offset is -4 hours.
        assertEquals(-4 * HOUR, zone.getOffset(GregorianCalendar.AD, 2007, Calendar.MARCH, 11,
            Calendar.SUNDAY, 3 * HOUR));
        // 1173594600000 is 06:30 GMT on 11 March, 01:30 in standard time and before the start;
        // 1173614400000 is 12:00 GMT, past it.
        assertFalse("01:30 local", zone.inDaylightTime(new Date(1173594600000L)));
        assertTrue("08:00 local", zone.inDaylightTime(new Date(1173614400000L)));

        // daylight time from the last Sunday on or before 21 April: 15 April 2007
        SimpleTimeZone onOrBefore = new SimpleTimeZone(0, "B", Calendar.APRIL, -21, -Calendar.SUNDAY,
            0, Calendar.OCTOBER, -1, Calendar.SUNDAY, 0);
        // A negative day with a negative weekday means the last such weekday on or before that
        // day: 21 April 2007 is a Saturday, so daylight time starts Sunday the 15th, leaving the
        // 14th at 0 and the 16th at one hour; the end rule -1 with SUNDAY is the last Sunday of
        // October.
        assertEquals(0, onOrBefore.getOffset(GregorianCalendar.AD, 2007, Calendar.APRIL, 14,
            Calendar.SATURDAY, 0));
        assertEquals(HOUR, onOrBefore.getOffset(GregorianCalendar.AD, 2007, Calendar.APRIL, 16,
            Calendar.MONDAY, 0));

        // A zone made from just an offset and an ID has no daylight rule; setting a start year
        // must not add one, so the offset stays one hour.
        SimpleTimeZone plain = new SimpleTimeZone(HOUR, "P");
        plain.setStartYear(2000);
        assertEquals(HOUR, plain.getOffset(GregorianCalendar.AD, 2000, Calendar.JANUARY, 15,
            Calendar.SATURDAY, 0));
    }
}
