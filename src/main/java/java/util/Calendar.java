package java.util;

import java.io.Serializable;

/**
 * Converts between a point in time (milliseconds since January 1, 1970
 * 00:00 GMT) and the calendar fields of a time zone. Subclasses such as
 * GregorianCalendar do the conversion in <code>computeFields()</code> and
 * <code>computeTime()</code>; this class keeps the time and the fields and
 * brings either up to date from the other when it is asked for.
 */
public abstract class Calendar implements Serializable
{
	/**
	 * Field number for the era, e.g. AD or BC.
	 */
	public static final int ERA = 0;

	/**
	 * Field number for the year.
	 */
	public static final int YEAR = 1;

	/**
	 * Field number for the month, 0 for January.
	 */
	public static final int MONTH = 2;

	/**
	 * Field number for the week of the year.
	 */
	public static final int WEEK_OF_YEAR = 3;

	/**
	 * Field number for the week of the month.
	 */
	public static final int WEEK_OF_MONTH = 4;

	/**
	 * Field number for the day of the month, 1 for the first day.
	 */
	public static final int DATE = 5;

	/**
	 * Field number for the day of the month; the same as DATE.
	 */
	public static final int DAY_OF_MONTH = 5;

	/**
	 * Field number for the day of the year, 1 for the first day.
	 */
	public static final int DAY_OF_YEAR = 6;

	/**
	 * Field number for the day of the week, 1 (Sunday) to 7 (Saturday).
	 */
	public static final int DAY_OF_WEEK = 7;

	/**
	 * Field number for the ordinal of the day of the week in the month.
	 */
	public static final int DAY_OF_WEEK_IN_MONTH = 8;

	/**
	 * Field number telling whether the hour is before or after noon.
	 */
	public static final int AM_PM = 9;

	/**
	 * Field number for the hour of the morning or afternoon, 0 to 11.
	 */
	public static final int HOUR = 10;

	/**
	 * Field number for the hour of the day, 0 to 23.
	 */
	public static final int HOUR_OF_DAY = 11;

	/**
	 * Field number for the minute.
	 */
	public static final int MINUTE = 12;

	/**
	 * Field number for the second.
	 */
	public static final int SECOND = 13;

	/**
	 * Field number for the millisecond.
	 */
	public static final int MILLISECOND = 14;

	/**
	 * Field number for the raw offset from GMT in milliseconds.
	 */
	public static final int ZONE_OFFSET = 15;

	/**
	 * Field number for the daylight savings offset in milliseconds.
	 */
	public static final int DST_OFFSET = 16;

	/**
	 * The number of fields.
	 */
	public static final int FIELD_COUNT = 17;

	/**
	 * Value of AM_PM for the hours from noon to midnight.
	 */
	public static final int PM = 1;

	/**
	 * The field values, indexed by field number.
	 */
	protected int[] fields = new int[FIELD_COUNT];

	/**
	 * Tells for each field whether it holds a value.
	 */
	protected boolean[] isSet = new boolean[FIELD_COUNT];

	/**
	 * When each field was set: 0 for a cleared field, 1 for a field computed
	 * from the time, and a value rising with every <code>set</code> call for
	 * a field set by the user, so that the later of two fields can be told.
	 */
	int[] stamp = new int[FIELD_COUNT];

	/**
	 * The time in milliseconds since January 1, 1970 00:00 GMT.
	 */
	protected long time;

	/**
	 * The stamp the next <code>set</code> gives its field.
	 */
	private int nextStamp = 2;

	/**
	 * True when <code>time</code> agrees with the fields.
	 */
	private boolean isTimeSet;

	/**
	 * True when the fields agree with <code>time</code>.
	 */
	private boolean areFieldsSet;

	/**
	 * The time zone the fields are computed in.
	 */
	private TimeZone zone;

	/**
	 * Constructs a Calendar for the given time zone. The board keeps no
	 * locale data: weeks start on Sunday and the first week of a year or
	 * month needs one day.
	 *
	 * @param zone    the time zone to use
	 * @param aLocale the locale for the week data
	 */
	protected Calendar(TimeZone zone, Locale aLocale)
	{
		this.zone = zone;
	}

	/**
	 * Adds an amount to a field.
	 *
	 * @param field  the field to add to
	 * @param amount the amount to add
	 */
	public abstract void add(int field, int amount);

	/**
	 * Tells whether this time is after the time of the given calendar.
	 *
	 * @param when the calendar to compare with
	 * @return true if this time is later
	 */
	public abstract boolean after(Object when);

	/**
	 * Tells whether this time is before the time of the given calendar.
	 *
	 * @param when the calendar to compare with
	 * @return true if this time is earlier
	 */
	public abstract boolean before(Object when);

	/**
	 * Clears every field, so that fields set afterwards are read on their
	 * own. ZONE_OFFSET keeps the raw offset of the time zone, so a time
	 * built from the fields is local time in that zone.
	 */
	public final void clear()
	{
		for (int i = 0; i < FIELD_COUNT; i++)
		{
			fields[i] = 0;
			isSet[i] = false;
			stamp[i] = 0;
		}
		fields[ZONE_OFFSET] = zone.getRawOffset();
		isTimeSet = false;
		areFieldsSet = false;
	}

	/**
	 * Clears one field; the others keep their values.
	 *
	 * @param field the field to clear
	 */
	public final void clear(int field)
	{
		updateFields();
		fields[field] = 0;
		isSet[field] = false;
		stamp[field] = 0;
		isTimeSet = false;
		areFieldsSet = false;
	}

	/**
	 * Computes the fields from <code>time</code>.
	 */
	protected abstract void computeFields();

	/**
	 * Computes <code>time</code> from the fields.
	 */
	protected abstract void computeTime();

	/**
	 * Gets the value of a field, first bringing the time and then the fields
	 * up to date.
	 *
	 * @param field the field to get
	 * @return the value of the field
	 */
	public final int get(int field)
	{
		getTimeInMillis();
		if (!areFieldsSet)
		{
			computeFields();
			areFieldsSet = true;
		}
		return fields[field];
	}

	/**
	 * Gets the first day of the week: SUNDAY (1) on the board.
	 *
	 * @return the first day of the week
	 */
	public int getFirstDayOfWeek()
	{
		return 1;
	}

	/**
	 * Gets the greatest minimum value of a field.
	 *
	 * @param field the field
	 * @return the greatest minimum value
	 */
	public abstract int getGreatestMinimum(int field);

	/**
	 * Gets the least maximum value of a field.
	 *
	 * @param field the field
	 * @return the least maximum value
	 */
	public abstract int getLeastMaximum(int field);

	/**
	 * Gets the maximum value of a field.
	 *
	 * @param field the field
	 * @return the maximum value
	 */
	public abstract int getMaximum(int field);

	/**
	 * Gets the number of days the first week of a year or month needs: 1 on
	 * the board.
	 *
	 * @return the minimal number of days in the first week
	 */
	public int getMinimalDaysInFirstWeek()
	{
		return 1;
	}

	/**
	 * Gets the minimum value of a field.
	 *
	 * @param field the field
	 * @return the minimum value
	 */
	public abstract int getMinimum(int field);

	/**
	 * Gets the time, computing it from the fields if they were set since.
	 *
	 * @return the time in milliseconds since January 1, 1970 00:00 GMT
	 */
	public long getTimeInMillis()
	{
		if (!isTimeSet)
		{
			computeTime();
			isTimeSet = true;
		}
		return time;
	}

	/**
	 * Gets the time zone.
	 *
	 * @return the time zone of this calendar
	 */
	public TimeZone getTimeZone()
	{
		return zone;
	}

	/**
	 * Adds or subtracts one to a field without changing the larger fields.
	 *
	 * @param field the field to roll
	 * @param up    true to add, false to subtract
	 */
	public abstract void roll(int field, boolean up);

	/**
	 * Sets a field. The time is computed from the fields when it is next
	 * asked for.
	 *
	 * @param field the field to set
	 * @param value the value of the field
	 */
	public final void set(int field, int value)
	{
		updateFields();
		fields[field] = value;
		isSet[field] = true;
		stamp[field] = nextStamp++;
		isTimeSet = false;
		areFieldsSet = false;
	}

	/**
	 * Sets the year, month and day of the month.
	 *
	 * @param year  the year
	 * @param month the month, 0 for January
	 * @param date  the day of the month
	 */
	public final void set(int year, int month, int date)
	{
		set(YEAR, year);
		set(MONTH, month);
		set(DATE, date);
	}

	/**
	 * Sets the year, month, day of the month, hour of the day and minute.
	 *
	 * @param year   the year
	 * @param month  the month, 0 for January
	 * @param date   the day of the month
	 * @param hour   the hour of the day, 0 to 23
	 * @param minute the minute
	 */
	public final void set(int year, int month, int date, int hour, int minute)
	{
		set(year, month, date);
		set(HOUR_OF_DAY, hour);
		set(MINUTE, minute);
	}

	/**
	 * Sets the year, month, day of the month, hour of the day, minute and
	 * second.
	 *
	 * @param year   the year
	 * @param month  the month, 0 for January
	 * @param date   the day of the month
	 * @param hour   the hour of the day, 0 to 23
	 * @param minute the minute
	 * @param second the second
	 */
	public final void set(int year, int month, int date, int hour, int minute,
		int second)
	{
		set(year, month, date, hour, minute);
		set(SECOND, second);
	}

	/**
	 * Sets the time to that of a Date.
	 *
	 * @param date the date to take the time from
	 */
	public final void setTime(Date date)
	{
		setTimeInMillis(date.getTime());
	}

	/**
	 * Sets the time. The fields are computed from it when they are next
	 * asked for.
	 *
	 * @param millis the time in milliseconds since January 1, 1970 00:00 GMT
	 */
	public void setTimeInMillis(long millis)
	{
		time = millis;
		isTimeSet = true;
		areFieldsSet = false;
	}

	/**
	 * Computes the fields from the time before one field is changed, so the
	 * change applies to the time held rather than to stale fields.
	 */
	private void updateFields()
	{
		if (isTimeSet && !areFieldsSet)
		{
			computeFields();
		}
	}
}
