package java.util;

import com.fenlavan.system.ArrayUtils;
import com.fenlavan.system.Clock;

/**
 * Subclass of Calendar that implements the commonly used Christian calendar.
 */
public class GregorianCalendar extends Calendar
{
	/**
	 * A Era constant indicating that the date is before Jesus was born.
	 */
	public static final int BC = 0;

	/**
	 * A Era constant indicating that the date is after Jesus was born.
	 */
	public static final int AD = 1;

	/**
	 * Holds the least maximum values of the calendar components.
	 */
	private static int[] lMaxVals;

	/**
	 * The length in milliseconds of one unit of each field that add counts
	 * in time, indexed by field number; 0 for the other fields.
	 */
	private static final int[] unitMillis =
	{
		0, 0, 0, 604800000, 604800000, 86400000, 86400000, 86400000,
		604800000, 43200000, 3600000, 3600000, 60000, 1000, 1, 0, 0
	};

	/**
	 * Constructs a GregorianCalendar based on the default time zone
	 * and locale for the current environment.
	 */
	public GregorianCalendar()
	{
		this(TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * Constructs a GregorianCalendar with a certain year, month, and day. The
	 * time is set to midnight. The default time zone and locale for the
	 * current environment will be used.
	 *
	 * @param year  The year to set the calendar to.
	 * @param month The month between 0 and 11 to set the calendar to.
	 * @param date  The day of month between 1 and 31 to set the calendar to.
	 */
	public GregorianCalendar(int year, int month, int date)
	{
		this(TimeZone.getDefault(), Locale.getDefault());
		// clear() discards the fields the delegated constructor computed from the current time, so
		// only the given date and ERA stay set and the time of day falls back to midnight in
		// computeTime.
		clear();
		set(year, month, date);
		// ERA is marked as AD, so the given year is read as a year of the common era.
		fields[Calendar.ERA] = GregorianCalendar.AD;
		isSet[Calendar.ERA] = true;
	}

	/**
	 * Constructs a GregorianCalendar with a certain year, month, day, hour
	 * and minute. The default time zone and locale for the current
	 * environment will be used.
	 *
	 * @param year   The year to set the calendar to.
	 * @param month  The month between 0 and 11 to set the calendar to.
	 * @param date   The day of month between 1 and 31 to set the calendar to.
	 * @param hour   The hour between 0 and 23 to set the calendar to.
	 * @param minute The minute between 0 and 59 to set the calendar to.
	 */
	public GregorianCalendar(int year, int month, int date, int hour,
		int minute)
	{
		this(TimeZone.getDefault(), Locale.getDefault());
		clear();
		fields[Calendar.ERA] = GregorianCalendar.AD;
		set(year, month, date, hour, minute);
		isSet[Calendar.ERA] = true;
	}

	/**
	 * Constructs a GregorianCalendar with a certain year, month, day, hour,
	 * minute and second. The default time zone and locale for the current
	 * environment will be used.
	 *
	 * @param year   The year to set the calendar to.
	 * @param month  The month between 0 and 11 to set the calendar to.
	 * @param date   The day of month between 1 and 31 to set the calendar to.
	 * @param hour   The hour between 0 and 23 to set the calendar to.
	 * @param minute The minute between 0 and 59 to set the calendar to.
	 * @param second The second between 0 and 59 to set the calendar to.
	 */
	public GregorianCalendar(int year, int month, int date, int hour,
		int minute, int second)
	{
		// SECOND is written on top of the five-argument result; MILLISECOND stays cleared and so
		// counts as 0.
		this(year, month, date, hour, minute);
		fields[Calendar.SECOND] = second;
		isSet[Calendar.SECOND] = true;
	}

	/**
	 * Constructs a GregorianCalendar based on the default time zone and
	 * a specific locale.
	 *
	 * @param aLocale the locale whose calendar to use
	 */
	public GregorianCalendar(Locale aLocale)
	{
		this(TimeZone.getDefault(), aLocale);
	}

	/**
	 * Constructs a GregorianCalendar using the given time zone and
	 * the default locale for this environment.
	 *
	 * @param zone the time zone whose calender the current system time is
	 *          interpreted with.
	 */
	public GregorianCalendar(TimeZone zone)
	{
		this(zone, Locale.getDefault());
	}

	/**
	 * Constructs a GregorianCalendar using the given time zone and
	 * locale.
	 *
	 * @param zone    the time zone whose calender the current system time
	 *                is interpreted with
	 * @param aLocale the locale whose calendar to use
	 */
	public GregorianCalendar(TimeZone zone, Locale aLocale)
	{
		super(zone, aLocale);
		// The least-maximum table is built once, by the first calendar constructed, and then
		// shared by all instances. getLeastMaximum and getMaximum index it by field number, so its
		// order must follow the Calendar field constants.
		if (lMaxVals == null)
		{
			// least maximum value of each field, indexed by field number
			int[] maxVals =
			{
				1,            // ERA
				5000000,      // YEAR
				11,           // MONTH
				53,           // WEEK_OF_YEAR
				4,            // WEEK_OF_MONTH
				28,           // DATE
				365,          // DAY_OF_YEAR
				7,            // DAY_OF_WEEK
				4,            // DAY_OF_WEEK_IN_MONTH
				1,            // AM_PM
				11,           // HOUR
				23,           // HOUR_OF_DAY
				59,           // MINUTE
				59,           // SECOND
				999,          // MILLISECOND
				43200000,     // ZONE_OFFSET: 1000*60*60*12
				3600000       // DST_OFFSET: 1000*60*60
			};
			lMaxVals = maxVals;
		}

		// Every constructor ends here, so a new calendar holds the current system time until
		// fields are set.
		setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * Adds a signed amount to a field, carrying into the larger fields.
	 * YEAR and MONTH keep the day of month, pinned to the last day of the
	 * new month; the other date and time fields add their length in
	 * milliseconds.
	 *
	 * @param field  The field to add to.
	 * @param amount The amount to add to the field.
	 */
	public void add(int field, int amount)
	{
		if (field == Calendar.YEAR || field == Calendar.MONTH)
		{
			// months counted from January of year 0, the form caldat gives 1 BC
			int year = get(Calendar.YEAR);
			int month = (get(Calendar.ERA) == BC ? 1 - year : year) * 12 + get(Calendar.MONTH)
				+ (field == Calendar.YEAR ? amount * 12 : amount);
			year = (month < 0 ? month - 11 : month) / 12;
			setDate(year > 0 ? AD : BC, year > 0 ? year : 1 - year, month - year * 12,
				get(Calendar.DATE));
		}
		else
		{
			setTimeInMillis(getTimeInMillis() + amount * (long)unitMillis[field]);
		}
	}

	/**
	 * Checks if this time is after the specified one.  This
	 * method is equivalent to:
	 * <code>getTimeInMillis() &gt; calendar.getTimeInMillis()</code> if
	 * calendar is a GregorianCalendar.  Else false is returned.
	 *
	 * @param when a Calendar object representing the specified time
	 * @return true if this date is later than the specified date
	 */
	public boolean after(Object when)
	{
		// A null argument or one that is not a GregorianCalendar throws inside the try and yields
		// false, never an exception.
		try
		{
			GregorianCalendar cal = (GregorianCalendar)when;
			if (getTimeInMillis() > cal.getTimeInMillis())
			{
				return true;
			}
		}
		catch (Exception e) { }

		return false;
	}

	/**
	 * Checks if this time is before the specified calender.  This
	 * method is is equivalent to:<br>
	 * <code>getTimeInMillis() &lt; calendar.getTimeInMillis()</code> if
	 * calendar is a GregorianCalendar.  Else false is returned.
	 *
	 * @param when a Calendar object representing the specified time
	 * @return true if this time is earlier than the specified time.
	 */
	public boolean before(Object when)
	{
		// Same rule as after(): a null or foreign argument yields false.
		try
		{
			GregorianCalendar cal = (GregorianCalendar)when;
			if (getTimeInMillis() < cal.getTimeInMillis())
			{
				return true;
			}
		}
		catch (Exception e) { }

		return false;
	}

	/**
	 * Converts the specified time in milliseconds to this calendar's date
	 * field values. Synchronized because it writes the shared field arrays.
	 * @see java.util.Calendar
	 */
	private void caldat(long millis)
	{
		// The lock is on this calendar, so the writes to fields and isSet from one conversion do
		// not interleave with another's.
		synchronized (this)
		{
			// computes the julian day from the millisecond count
			long julianDay = (millis >= 0L ?
				((2440588L + (millis / 86400000L)))
				: (2440588 + ((millis - 86399999L) / 86400000L)));

			// julianDay is a day number: the epoch day maps to 2440588. For
			// negative millis the division is shifted so that it rounds down: millis = -1 and
			// millis = -86400000 both give 2440587, the day before the epoch.
			long jb;
			// Instants at or after this boundary take the Gregorian correction; earlier ones are
			// read as Julian calendar dates.
			if (millis >= -12219292800000L)
			{
				// change for gregorian julian corrector
				long jalpha = (4L * (julianDay) - 7468865L) / 146097L;
				jb = julianDay + 1525L + jalpha - (jalpha / 4L);
			}
			else
			{
				// julian calander
				jb = julianDay + 1524L;
			}

			long jc = 6680L + (long)Math.floor((((float)((jb - 2439870L) << 2)) - 488.40000000000003) / 1461.0);
			long jd = 1461L * jc / 4L;
			long je = (10000L * (jb - jd)) / 306001L;

			int id = (int)(jb - jd - ((306001L * je) / 10000L));
			int mm = (int)(je - 1L);
			// je counts months from a March-based year, so values above 12 wrap to January and
			// February.
			if (mm > 12)
			{
				mm -= 12;
			}
			int iyyy = (int)(jc - 4715L);
			// For months after February the year derived from jc is one too high and is lowered
			// here.
			if (mm > 2)
			{
				iyyy--;
			}
			int[] tempFields = fields;
			boolean[] isSetTemp = isSet;
			// Year 0 and below are stored as BC: iyyy 0 becomes 1 BC, and -1 becomes 2 BC.
			if (iyyy <= 0)
			{
				tempFields[Calendar.ERA] = GregorianCalendar.BC;
				tempFields[Calendar.YEAR] = 1 - iyyy;
			}
			else
			{
				tempFields[Calendar.ERA] = GregorianCalendar.AD;
				tempFields[Calendar.YEAR] = iyyy;
			}
			// MONTH is zero-based, so mm 1..12 is stored as 0..11.
			tempFields[Calendar.MONTH] = mm - 1;
			tempFields[Calendar.DATE] = id;

			// Maps to Calendar's 1..7 Sunday-first numbering. Example: the epoch day 2440588 gives
			// (2440589 % 7) + 1 = 5, Thursday. A negative remainder gets 8 added instead of 1 so
			// it lands in the same range.
			int dayOfWeek = (int)((julianDay + 1L) % 7L);
			dayOfWeek += (dayOfWeek < 0 ? 8L : 1L);
			tempFields[Calendar.DAY_OF_WEEK] = dayOfWeek;

			// Calculate the day of year and week numbers.
			// Each month length is 28 plus a 2 bit value packed per month.
			int dayOfYear = 0;
			// The packed table holds fixed month lengths; the leap day is added below only for
			// dates after February.
			for (int i = 0; i < mm - 1; i++)
			{
				dayOfYear += (0x1C | ((0xEEFBB3 >> (i << 1)) & 0x03));
			}
			if (mm > 2 && leapYear(iyyy))
			{
				dayOfYear += id + 1;
			}
			else
			{
				dayOfYear += id;
			}
			tempFields[Calendar.DAY_OF_YEAR] = dayOfYear;
			// One week formula serves both year and month by passing the day's position within
			// each.
			tempFields[Calendar.WEEK_OF_YEAR] = getWeekNumber(dayOfYear, dayOfWeek);
			tempFields[Calendar.WEEK_OF_MONTH] = getWeekNumber(id, dayOfWeek);
			// Days 1-7 give 1, days 8-14 give 2, and so on.
			tempFields[Calendar.DAY_OF_WEEK_IN_MONTH] = 1 + ((id - 1) / 7);

			isSetTemp[Calendar.ERA] = true;
			isSetTemp[Calendar.YEAR] = true;
			isSetTemp[Calendar.MONTH] = true;
			isSetTemp[Calendar.DATE] = true;
			isSetTemp[Calendar.DAY_OF_WEEK] = true;
			isSetTemp[Calendar.DAY_OF_YEAR] = true;
			isSetTemp[Calendar.WEEK_OF_YEAR] = true;
			isSetTemp[Calendar.WEEK_OF_MONTH] = true;
			isSetTemp[Calendar.DAY_OF_WEEK_IN_MONTH] = true;
		}
	}

	/**
	 * Computes the field values from the time of this object. The date
	 * fields are computed by the <code>caldat()</code> function.
	 */
	protected void computeFields()
	{
		synchronized(this)
		{
			int[] tempFields = fields;
			int gmtOffset = getTimeZone().getRawOffset();
			// Only the raw offset is applied here; daylight saving is worked out after the date is
			// known.
			long localMillis = time + gmtOffset;

			// Calculate date fields from millisecond count
			caldat(localMillis);

			// Remainder of the day under Java's truncating division; a negative result is shifted
			// up below, so localMillis = -1 yields 86399999.
			int millisToday = (int)(localMillis - 86400000L * (localMillis / 86400000L));
			if (millisToday < 0)
			{
				millisToday += 86400000L;
			}

			// Calculate daylight savings offset
			int offset = getTimeZone().getOffset(tempFields[Calendar.ERA],
				tempFields[Calendar.YEAR], tempFields[Calendar.MONTH],
				tempFields[Calendar.DATE], tempFields[Calendar.DAY_OF_WEEK],
				millisToday);

			// The daylight saving part is the zone's total offset minus its raw offset, queried
			// with the standard-time date and time of day.
			int dstoffset = offset - gmtOffset;
			millisToday += dstoffset;
			// If daylight saving pushes the time of day past midnight, the date fields are
			// recomputed for the later instant and the time of day is brought back into range.
			if (millisToday >= 86400000L)
			{
				caldat(localMillis + dstoffset);
				millisToday -= 86400000L;
			}

			tempFields[Calendar.MILLISECOND] = millisToday % 1000;
			millisToday /= 1000;
			tempFields[Calendar.SECOND] = millisToday % 60;
			millisToday /= 60;
			tempFields[Calendar.MINUTE] = millisToday % 60;
			millisToday /= 60;
			tempFields[Calendar.HOUR_OF_DAY] = millisToday;
			// AM_PM is 0 before noon and 1 from noon on; HOUR is 0..11.
			tempFields[Calendar.AM_PM] = millisToday / 12;
			tempFields[Calendar.HOUR] = millisToday % 12;

			tempFields[Calendar.ZONE_OFFSET] = gmtOffset;
			tempFields[Calendar.DST_OFFSET] = dstoffset;

			// Every field gets the same stamp, so computeTime sees no HOUR_OF_DAY newer than HOUR
			// and rebuilds the hour from HOUR and AM_PM when HOUR is set.
			for (int i = 0; i < FIELD_COUNT; i++)
			{
				isSet[i] = true;
				stamp[i] = 1;
			}
		}
	}

	/**
	 * Converts the field values of this Calendar into milliseconds.
	 *
	 * @see java.util.Calendar
	 */
	protected void computeTime()
	{
		synchronized (this)
		{
			int[] tempFields = fields;
			boolean[] isSetTemp = isSet;
			boolean needsFixin = false;

			// Unset fields fall back to these values: AD, year 1970, January, date 0 and midnight.
			int era = GregorianCalendar.AD, year = 1970, month = 0, date = 0,
				second = 0, minute = 0, hour = 0, mymillis = 0;

			if (isSetTemp[Calendar.YEAR])
			{
				year = tempFields[Calendar.YEAR];
			}
			if (isSetTemp[Calendar.ERA])
			{
				era = tempFields[Calendar.ERA];
				if (era == GregorianCalendar.BC)
				{
					// BC years become astronomical years: 1 BC is year 0 and 2 BC is -1, matching
					// caldat.
					year = 1 - year;
				}
			}
			if (isSetTemp[Calendar.MONTH])
			{
				month = tempFields[Calendar.MONTH];
			}
			if (isSetTemp[Calendar.DATE])
			{
				date = tempFields[Calendar.DATE];
				// Set flag to indicate that date fall outside the range
				// We have to use caldat for the sake of consistency in that
				// case
				if (date < 0 || date > 31)
				{
					needsFixin = true;
				}
			}
			if (isSetTemp[Calendar.MINUTE])
			{
				minute = tempFields[Calendar.MINUTE];
			}

			// Whichever of HOUR_OF_DAY and HOUR was stamped later wins; on a tie HOUR with AM_PM
			// is used if HOUR is set.
			if (stamp[Calendar.HOUR_OF_DAY] > stamp[Calendar.HOUR])
			{
				hour = tempFields[Calendar.HOUR_OF_DAY];
			}
			else if (isSetTemp[Calendar.HOUR])
			{
				hour = tempFields[Calendar.HOUR];
				// 12-hour clock: 12 AM becomes hour 0, 12 PM stays 12, and other PM hours gain 12.
				if (tempFields[Calendar.AM_PM] == Calendar.PM)
				{
					if (hour != 12)
					{
						hour += 12;
					}
				}
				else
				{
					if (hour == 12)
					{
						hour = 0;
					}
				}
			}
			else if (isSetTemp[Calendar.HOUR_OF_DAY])
			{
				hour = tempFields[Calendar.HOUR_OF_DAY];
			}

			if (isSetTemp[Calendar.SECOND])
			{
				second = tempFields[Calendar.SECOND];
			}
			if (isSetTemp[Calendar.MILLISECOND])
			{
				mymillis = tempFields[Calendar.MILLISECOND];
			}

			// compute "days of year" for given date
			int tempMonth = month;
			// Month values from 12 on carry whole years into the year before the day count.
			if (month >= 12)
			{
				tempMonth = month % 12;
				year += (month / 12);
			}

			// adjust is -1 except after February in a leap year, where it is 0; this counts the
			// current year's own leap day, which the yearly term below leaves out.
			int adjust = -1;

			if (tempMonth > 1 && leapYear(year))
			{
				adjust=0;
			}

			// 30 days per month plus a 3 bit correction packed per month
			int sumOfDays = (int)((0xB64691211L >> (tempMonth * 3)) & 7L)
				+ (tempMonth * 30) - 1;

			// normalize years and take care of leap, bad looking formula below
			year = year - 1970;

			// 365 days per year plus one day per leap year passed
			int totalDays = year * 365 + ((year + 1) >> 2) + sumOfDays + date + adjust;

			// milliseconds since midnight
			hour = hour * 3600000 + minute * 60000 + second * 1000 + mymillis;

			// hour now holds milliseconds since midnight and is passed to getOffset as the time of
			// day below. Leap term example: for 1973, year is 3 and (3 + 1) >> 2 adds one day, for
			// 1972.
			time = totalDays * 86400000L + hour;

			// A date outside 0..31 is normalised by recomputing the date fields from the local
			// time just built; otherwise only DAY_OF_WEEK is refreshed.
			if (needsFixin)
			{
				// If date was outside the valid range, we have to call
				// caldat for the sake of consistency
				caldat(time);
			}
			else
			{
				// Clock takes a 1-based month, hence the + 1.
				tempFields[Calendar.DAY_OF_WEEK] = Clock.calculateDayOfWeek(
					tempFields[Calendar.MONTH] + 1, tempFields[Calendar.DATE],
					tempFields[Calendar.YEAR]);
			}

			// now make the daylight saving time correction!!
			int offset = getTimeZone().getOffset(tempFields[Calendar.ERA],
				tempFields[Calendar.YEAR], tempFields[Calendar.MONTH],
				tempFields[Calendar.DATE], tempFields[Calendar.DAY_OF_WEEK],
				hour);

			tempFields[Calendar.DST_OFFSET] = offset - getTimeZone().getRawOffset();
			// Turns local time into UTC using ZONE_OFFSET as it stands in fields plus the
			// DST_OFFSET just computed.
			time -= (tempFields[Calendar.ZONE_OFFSET]+tempFields[Calendar.DST_OFFSET]);
		}
	}

	/**
	 * Compares this Calendar to the specified object.
	 * The result is true if and only if the argument is not null and is a
	 * Calendar object that represents the same time value (millisecond offset
	 * from the Epoch) under the same Calendar parameters and Time Zone.
	 *
	 * @param obj   The object to compare this with.
	 * @return      True if equal, false otherwise.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			// A null or non-GregorianCalendar argument fails inside the try and gives false. The
			// time zone is compared by reference, so two distinct TimeZone objects never match.
			GregorianCalendar gc = (GregorianCalendar)obj;
			if (!ArrayUtils.arrayComp(fields, 0, gc.fields, 0, fields.length))
			{
				return false;
			}
			if ( getTimeInMillis() == gc.getTimeInMillis() &&
				getFirstDayOfWeek() == gc.getFirstDayOfWeek() &&
				getTimeZone() == gc.getTimeZone() &&
				getMinimalDaysInFirstWeek() == gc.getMinimalDaysInFirstWeek())
			{
				return true;
			}
		}
		catch (Exception e) { }
		return false;
	}

	/**
	 * Returns greatest minimum value for a field, which for this calendar
	 * equals the minimum value.
	 *
	 * @param field The field to check
	 * @return the greatest value for the minimum value for the specified field,
	 */
	public int getGreatestMinimum(int field)
	{
		return getMinimum(field);
	}

	/**
	 * Returns min value for a field. Will return the lowest possible maximum
	 * value for the field. For example:
	 * "getLeastMaximum(Calendar.DAY_OF_MONTH)" will return 28 because
	 * some months only have 28 days.
	 *
	 * @param field The field to check
	 * @return the lowest possible maximum value for the specified field.
	 */
	public int getLeastMaximum(int field)
	{
		// Indexed by field number; a field outside the table throws
		// ArrayIndexOutOfBoundsException.
		return lMaxVals[field];
	}

	/**
	 * Returns max value for a field.
	 *
	 * @param field The field to check
	 * @return the maximum value for the specified field.
	 */
	public int getMaximum(int field)
	{
		// least maximum plus a 2 bit difference packed per field
		return lMaxVals[field]+(0x121E40 >> (field << 1) & 0x03);
	}

	/**
	 * Returns min value for a field.
	 *
	 * @param field The field to check
	 * @return the minimum value for the specified field.
	 */
	public int getMinimum(int field)
	{
		if (field == Calendar.DAY_OF_WEEK_IN_MONTH)
		{
			return -1;
		}
		if (field == Calendar.ZONE_OFFSET)
		{
			return -43200000;
		}
		// One bit per field gives a minimum of 0 or 1 for every field not handled above.
		return 0xE2 >> field & 0x01;
	}

	/**
	 * Gets the week number given the day of year (or month) and the day of
	 * week of that day.
	 *
	 * @param dayOfYear   a number between 1 and 365/366 to get week number
	 * @param dayOfWeek   Value between SUNDAY..SATURDAY to indicate the
	 *                    day of week of that day.
	 * @return the week number
	 */
	private int getWeekNumber(int dayOfYear, int dayOfWeek)
	{
		// How far the first day of the year or month lies after the first day of the week, 0..6;
		// Java's % can return a negative value, hence the correction below.
		int yearStartDayOfWeek = ( dayOfWeek - getFirstDayOfWeek() -
			dayOfYear + 1 ) % 7;

		if (yearStartDayOfWeek < 0)
		{
			yearStartDayOfWeek += 7;
		}

		// The leading partial week is week 1 only if it holds at least the minimal days; otherwise
		// those days are week 0. Example: Sunday-first weeks, a minimum of 1 day and January 1 on
		// a Wednesday give yearStartDayOfWeek 3, so January 1 is week 1 and Sunday January 5 is
		// week 2.
		int weekNum = (dayOfYear + yearStartDayOfWeek - 1)/ 7;
		int daysInFirstWeek = (7 - yearStartDayOfWeek);

		if (daysInFirstWeek >= getMinimalDaysInFirstWeek())
		{
			weekNum++;
		}

		return weekNum;
	}

	/**
	 * Returns a value based on the first day of the week and the minimal
	 * days in the first week, XORed together.
	 *
	 * @return hash code based on the first day of the week and minimal days
	 */
	public synchronized int hashCode()
	{
		// Equal calendars share both values, so this stays consistent with equals.
		return (getFirstDayOfWeek() ^ getMinimalDaysInFirstWeek());
	}

	/**
	 * Returns the number of days in a month of the year this calendar holds.
	 *
	 * @param month the month between 0 and 11
	 * @return      the number of days in the month
	 */
	private int daysIn(int month)
	{
		int year = get(Calendar.YEAR);
		// the packed month lengths of caldat, and the leap day of February
		return (0x1C | ((0xEEFBB3 >> (month << 1)) & 0x03))
			+ (month == 1 && leapYear(get(Calendar.ERA) == BC ? 1 - year : year) ? 1 : 0);
	}

	/**
	 * Determine if the year is a leap year.
	 *
	 * @param year  the year to check
	 * @return      true if the year is a leap year.
	 */
	private boolean leapYear(int year)
	{
		// Year 0, the stored form of 1 BC, counts as a leap year.
		if (year % 400 == 0)
		{
			return true;
		}
		else if (year % 100 == 0)
		{
			return false;
		}
		else if (year % 4 == 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Rolls the time up or down -- adds or subtracts 1 from the specified
	 * field, wrapping within its range without affecting larger fields. The
	 * day of month wraps within the month's own length.
	 *
	 * @param field The field to roll.
	 * @param up    true rolls time up.
	 */
	public void roll(int field, boolean up)
	{
		if (field <= Calendar.MONTH)
		{
			// ERA, YEAR and MONTH keep the day of month, pinned to the month's last day
			int[] date = { get(Calendar.ERA), get(Calendar.YEAR), get(Calendar.MONTH) };
			int min = getMinimum(field);
			date[field] = min + (date[field] - min + (up ? 1 : getMaximum(field) - min))
				% (getMaximum(field) - min + 1);
			setDate(date[0], date[1], date[2], get(Calendar.DATE));
			return;
		}

		// The other fields move the day within its week, month or year, or the time within its
		// day: place is the position from 1 among len positions, and one unit is step of them.
		int pos = field;
		int len = getLeastMaximum(field) - getMinimum(field) + 1;
		if (field == Calendar.WEEK_OF_YEAR || field == Calendar.DAY_OF_YEAR)
		{
			pos = Calendar.DAY_OF_YEAR;
			len = 337 + daysIn(1);
		}
		else if (field == Calendar.WEEK_OF_MONTH || field == Calendar.DATE
			|| field == Calendar.DAY_OF_WEEK_IN_MONTH)
		{
			pos = Calendar.DATE;
			len = daysIn(get(Calendar.MONTH));
		}
		int step = (pos == field) ? 1 : 7;
		int place = get(pos) - getMinimum(pos) + 1;
		int next = place + (up ? step : -step);
		if (next < 1)
		{
			next = place + step * ((len - place) / step);
		}
		else if (next > len)
		{
			next = (place - 1) % step + 1;
		}
		add(pos, next - place);
	}

	/**
	 * Sets the date fields, the day of month pinned to the last day of the
	 * month.
	 *
	 * @param era   AD or BC.
	 * @param year  The year in the era.
	 * @param month The month between 0 and 11.
	 * @param date  The day of month.
	 */
	private void setDate(int era, int year, int month, int date)
	{
		set(Calendar.ERA, era);
		set(year, month, 1);
		set(Calendar.DATE, Math.min(date, daysIn(month)));
	}
}
