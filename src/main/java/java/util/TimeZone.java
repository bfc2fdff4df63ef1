package java.util;

import java.io.Serializable;

/**
 * This class represents a time zone offset, and also figures out daylight
 * savings.
 * <p>
 * Typically, you get a Time Zone using getDefault, which looks up the zone
 * named by the <code>user.timezone</code> system property, or by calling
 * getTimeZone with one of the IDs known to the system.
 * <p>
 * A <code>SimpleTimeZone</code> represents a time zone with fixed daylight
 * savings time rules. These rules specify the starting and ending time for
 * daylight savings time. To create a <code>SimpleTimeZone</code>, use its
 * two/ten argument constructor and specify the raw offset from GMT, id String,
 * plus the month, day of month, day of the week, and millisecond in the day for
 * when daylight savings time starts/ends.
 * 
 * @see SimpleTimeZone
 */
public abstract class TimeZone implements Serializable, Cloneable {

    /**
     * The ID for this timezone.
     */
    private String Id;

    /**
     * TimeZone is abstract, so this constructor is invoked by derived classes.
     * It makes sure the table of known time zones exists.
     */
    public TimeZone() {
        // The timezones table is populated lazily at runtime, under the lock the static methods
        // take, so none of them sees the table before it is filled
        synchronized (TimeZone.class) {
            if (timeZones == null) initTimeZone();
        }
    }

    /**
     * This method clones our timezone
     */
    public Object clone() {
        try {
            // super.clone() copies the fields, and the copy gets this zone's ID.
            TimeZone tz = (TimeZone) super.clone();
            tz.setID(Id);
            return tz;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice: Object.clone() only throws this for classes that do not
            // implement Cloneable.
            return null;
        }
    }

    /**
     * This routine returns a list of the Ids known to the system.
     */
    public synchronized static String[] getAvailableIDs() {

        // The timezones table is populated lazily at runtime
        if (timeZones == null) initTimeZone();

        // Every table entry is built in initTimeZone as a SimpleTimeZone, so the cast holds. IDs
        // come out in Hashtable order, not table order.
        String[] temp = new String[timeZones.size()];
        Enumeration en = timeZones.elements();
        int i = 0;
        while (en.hasMoreElements()) {
            temp[i++] = ((SimpleTimeZone) en.nextElement()).getID();
        }
        return temp;
    }

    /**
     * This routine returns a list of the TimeZone Ids whose raw offset is the
     * same as the rawOffset passed by the user.
     */
    public synchronized static String[] getAvailableIDs(int rawOffset) {

        // Two passes over the table: the first counts matches to size the array exactly, and the
        // second fills it.
        int num = 0;

        // The timezones table is populated lazily at runtime
        if (timeZones == null) initTimeZone();

        // scan once and figure out how big retVal should be
        Enumeration en = timeZones.elements();
        while (en.hasMoreElements()) {
            SimpleTimeZone zone = (SimpleTimeZone) en.nextElement();

            // Offsets must match to the millisecond. For example, 7200000 (two hours) matches EET,
            // ART and CAT.
            if (rawOffset == zone.getRawOffset()) {
                num++;
            }
        }

        // make and return list of Ids
        String[] retVal = new String[num];
        int count = 0;
        en = timeZones.elements();
        while (en.hasMoreElements()) {
            SimpleTimeZone zone = (SimpleTimeZone) en.nextElement();

            if (rawOffset == zone.getRawOffset()) {
                retVal[count] = zone.getID();
                count++;
            }
        }
        return retVal;
    }

    /**
     * This method returns the default time zone for this system
     */
    public synchronized static TimeZone getDefault() {

        // The timezones table is populated lazily at runtime
        if (timeZones == null) initTimeZone();

        if (defaultTimeZone == null) {
            // "GMT" is used when the property is not set.
            String ID = System.getProperty("user.timezone", "GMT");
            if (ID != null) {
                // getTimeZone hands back a copy, or null for an unknown ID. On null,
                // defaultTimeZone stays null, so the next call looks again.
                defaultTimeZone = TimeZone.getTimeZone(ID);
                if (defaultTimeZone != null) return defaultTimeZone;

                // Not a known ID; try to read it as an offset in hours
                try {
                    // The property is read as whole hours: "5" gives 5 * 3600 * 1000 = 18000000
                    // ms. This zone is returned without being stored, so every call builds a new
                    // one. A non-integer such as "5:30" throws, and the code falls back to GMT.
                    return new SimpleTimeZone(new Integer(ID).intValue()
                            * MILLIS_PER_HOUR, ID);
                } catch (Exception e) {
                }
            }

            // Fall back to GMT
            defaultTimeZone = TimeZone.getTimeZone("GMT");
        }

        // This returns the shared default instance, not a copy.
        return defaultTimeZone;
    }

    /**
     * This method returns the ID of this timezone
     */
    public String getID() {
        return Id;
    }

    /**
     * This method returns the offset from GMT in milliseconds. The offset is
     * for the time given in the parameters.
     * 
     * @param era The era (BC/AD)
     * @param year The year
     * @param month The month (0 based)
     * @param day Day of the month
     * @param dayOfWeek The day of the week
     * @param milliseconds The milliseconds into the day
     */
    public abstract int getOffset(int era, int year, int month, int day,
            int dayOfWeek, int milliseconds);

    /**
     * This method returns the raw GMT offset for this timezone, given no
     * complicated extra parameters.
     * 
     * @return The differential
     */
    public abstract int getRawOffset();

    /**
     * Given an ID, this method returns a TimeZone.
     */
    public synchronized static TimeZone getTimeZone(String ID) {

        // The timezones table is populated lazily at runtime
        if (timeZones == null) initTimeZone();

        // Hashtable rejects a null key with NullPointerException.
        TimeZone tz = (TimeZone) timeZones.get(ID);

        if (tz == null) // Wasn't found
            return null;

        // Callers get a clone, so setID or setRawOffset on the result cannot alter the table
        // entry.
        return (TimeZone) tz.clone(); // Hand out a copy
    }

    /**
     * This method returns if daylight savings time is in session on the passed
     * date.
     */
    public abstract boolean inDaylightTime(Date anyDate);

    /**
     * This method builds the lookup table of the time zones known to the
     * system, keyed by ID.
     */
    private static void initTimeZone() {
        // The table must be assigned before the zones below are built. Each SimpleTimeZone runs
        // the TimeZone constructor, which would otherwise call initTimeZone again without end.
        timeZones = new Hashtable();

        // Raw offset and ID, optionally followed by the daylight savings
        // start and end rules (month, day, day of week, time)
        SimpleTimeZone[] t = {new SimpleTimeZone(0, "GMT"),
                new SimpleTimeZone(3600000, "ECT", 2, -1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(7200000, "EET", 2, -1, 1, 10800000, 9, -1, 1, 10800000),
                new SimpleTimeZone(7200000, "ART", 3, -1, 6, 3600000, 8, -1, 6, 10800000),
                new SimpleTimeZone(10800000, "EAT"), new SimpleTimeZone(12600000, "MET", 2, 21, 0, 0, 8, 23, 0, 0),
                new SimpleTimeZone(14400000, "NET"), new SimpleTimeZone(18000000, "PLT"),
                new SimpleTimeZone(19800000, "IST"), new SimpleTimeZone(21600000, "BST"),
                new SimpleTimeZone(25200000, "VST"), new SimpleTimeZone(28800000, "CTT"),
                new SimpleTimeZone(32400000, "JST"), new SimpleTimeZone(34200000, "ACT"),
                new SimpleTimeZone(36000000, "AET", 9, -1, 1, 7200000, 2, -1, 1, 10800000),
                new SimpleTimeZone(39600000, "SST"),
                new SimpleTimeZone(43200000, "NST", 9, 1, -1, 7200000, 2, 15, -1, 10800000),
                new SimpleTimeZone(-39600000, "MIT"), new SimpleTimeZone(-36000000, "HST"),
                new SimpleTimeZone(-32400000, "AST", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-28800000, "PST", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-25200000, "PNT"),
                new SimpleTimeZone(-25200000, "MST", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-21600000, "CST", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-18000000, "EST", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-18000000, "IET"), new SimpleTimeZone(-14400000, "PRT"),
                new SimpleTimeZone(-12600000, "CNT", 3, 1, 1, 7200000, 9, -1, 1, 7200000),
                new SimpleTimeZone(-10800000, "AGT"), new SimpleTimeZone(-10800000, "BET", 9, 1, -1, 0, 1, 11, -1, 0),
                new SimpleTimeZone(7200000, "CAT")};
        // Keyed by ID, so a repeated ID would replace the earlier entry. Several zones share a raw
        // offset, for example PNT and MST at -25200000.
        for (int i = 0; i < t.length; i++) {
            timeZones.put(t[i].getID(), t[i]);
        }
    }


    /**
     * Sets the default time zone
     * 
     * @param zone The time zone to use by default
     */
    public synchronized static void setDefault(TimeZone zone) {
        // Passing null makes the next getDefault() read user.timezone again.
        defaultTimeZone = zone;
    }

    /**
     * Sets the ID of this time zone.
     * 
     * @param ID The new ID, as a String
     */
    public void setID(String ID) {
        Id = ID;
    }

    /**
     * Sets the raw GMT offset for this time zone
     */
    public abstract void setRawOffset(int newOffset);

    /**
     * This method returns if daylight savings time is used in this time zone
     */
    public abstract boolean useDaylightTime();

    // Known time zones, keyed by ID
    private static Hashtable timeZones;

    // Number of milliseconds per hour
    private static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    // This is used to remember what the default time zone is
    private static TimeZone defaultTimeZone;
}
