package com.fenlavan.system;

/**
 * The board's real-time clock, and date arithmetic on its values.
 */
public class Clock
{
    /**
     * Creates an accessor of the real-time clock.
     */
    public Clock()
    {
    }

    /**
     * Reads the real-time clock.
     *
     * @return the current time in milliseconds since 1970-01-01 00:00 GMT
     */
    public native long getTickCount();

    /**
     * Converts a packed BCD byte to its value: 0x12 gives 12. Only the low
     * 8 bits are read, so a sign-extended byte is taken as it is.
     */
    public static int bcdToInt(int bcd)
    {
        return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
    }

    /**
     * The day of the week of a date, 1 for Sunday to 7 for Saturday. A
     * month past 12 counts on into the next years.
     *
     * @param month the month, 1 for January
     * @param day the day of the month
     * @param year the year
     */
    public static int calculateDayOfWeek(int month, int day, int year)
    {
        year += (month - 1) / 12;
        month = (month - 1) % 12 + 1;
        // Days since 1970-01-01, a Thursday, counting years from March so that
        // the leap day ends a year.
        if (month <= 2)
            year--;
        int era = (year >= 0 ? year : year - 399) / 400;
        int yearOfEra = year - era * 400;
        int dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long days = era * 146097L + yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100
                    + dayOfYear - 719468;
        int dayOfWeek = (int)((days + 4) % 7);
        if (dayOfWeek < 0)
            dayOfWeek += 7;
        return dayOfWeek + 1;
    }
}
