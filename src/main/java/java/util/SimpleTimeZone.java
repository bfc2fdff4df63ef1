package java.util;

/**
 * A simple implementation of TimeZone. This handles a TimeZone that is
 * offset only by hours and minutes from GMT.
 */
public class SimpleTimeZone extends TimeZone 
{

    /** private data members */
    private boolean useDaylight = false;
    /**
     * Months are 0-based and times are milliseconds from local midnight. startYear is stored and
     * printed but getOffset never reads it.
     */
    private int startMonth, startDayOfWeek, startDayOfWeekInMonth, startTime;
    private int endMonth, endDayOfWeek, endDayOfWeekInMonth, endTime, startYear;

    /** the raw offset from GMT in milliseconds */
    private int rawOffset;

    /**
     * Constructs a SimpleTimezone with the given raw offset form GMT
     * and id parameters.
     * @param rawOffset the difference in ms. from GMT to this
     * time zone
     * @param ID  the standard name of this time zone
     */
    public SimpleTimeZone(int rawOffset, String ID){
	this.rawOffset = rawOffset;
	setID(ID);
    }
   
    /**
     * Constructs a SimpleTimezone with the given raw offset form GMT and
     * id parameters; it uses the given daylight rule
     * parameters.
     * Please see the definition for each below.
     * @param rawOffset the difference in ms. from GMT to this
     * time zone
     * @param ID  the standard name of this time zone
     * @param startMonth the month that daylight savings time begins on
     * @param startDayOfWeekInMonth the day of the month that daylight savings
     *                              time begins on
     * @param startDayOfWeek the day of the week in the month that daylight
     *                       savings time begins on.
     * @param startTime the time of the day that daylight savings time starts on
     * @param endMonth the month that daylight savings time ends on
     * @param endDayOfWeekInMonth the day of the month that daylight savings
     *                              time ends on
     * @param endDayOfWeek the day of the week in the month that daylight
     *                     savings time ends on.
     * @param endTime the time of the day that daylight savings time ends on
     */
    public SimpleTimeZone(int rawOffset, String ID,
			  int startMonth, int startDayOfWeekInMonth, int startDayOfWeek, 
			  int startTime, int endMonth, int endDayOfWeekInMonth, 
			  int endDayOfWeek, int endTime){
	this(rawOffset, ID);
	this.startMonth = startMonth;
	this.startDayOfWeekInMonth = startDayOfWeekInMonth;
	this.startDayOfWeek = startDayOfWeek;
	this.startTime = startTime;
	this.endMonth = endMonth;
	this.endDayOfWeekInMonth = endDayOfWeekInMonth;
	this.endDayOfWeek = endDayOfWeek;
	this.endTime = endTime;
	// The ten-argument form always turns daylight time on.
	useDaylight = true;
    }


    /**
     * This method returns a copy of this Object.
     * @see Object
     */
    public Object clone(){
	try{
	    SimpleTimeZone stz = new SimpleTimeZone(rawOffset, getID(),
						    startMonth, 
						    startDayOfWeekInMonth, 
						    startDayOfWeek, 
						    startTime, endMonth, 
						    endDayOfWeekInMonth, 
						    endDayOfWeek, endTime);
	    // The constructor used above sets useDaylight to true, so the real flag is copied back;
	    // otherwise a zone without daylight time would clone into one with it.
	    stz.useDaylight = useDaylight;
	    return stz;
	}
	catch (Exception e){
	    return null;
	}
    }


    /**
     * This method compares the equality of two SimpleTimeZone
     * objects.
     *@param obj The SimpleTimeZone object to be compared with.
     *@return True if the given Object is equal to the SimpleTimeZone.
     *@see SimpleTimeZone
     */
    public boolean equals(Object obj){
	// A non-SimpleTimeZone argument fails the cast and null fails on the field access; both are
	// caught and give false.
	try{
	    SimpleTimeZone stz = (SimpleTimeZone)obj;
	    if ((rawOffset == stz.rawOffset) &&
		(getID().equals(stz.getID())) &&
		(startMonth == stz.startMonth) &&
		(startDayOfWeekInMonth == stz.startDayOfWeekInMonth) &&
		(startDayOfWeek == stz.startDayOfWeek) &&
		(startTime == stz.startTime) &&
		(endMonth == stz.endMonth) &&
		(endDayOfWeekInMonth == stz.endDayOfWeekInMonth) &&
		(endDayOfWeek == stz.endDayOfWeek) &&
		(endTime == stz.endTime)){
		return true;
	    }
	    else{
		return false;
	    }
	}
	catch (Exception e){
	    return false;
	}
    }

    /**
     * This method computes the day of month in a month when a
     * day-rule is given.
     *@param dayOfWeek day of the week of date, from 1 (Sunday) to 7 (Saturday)
     *@param date day of the month
     *@param month the month, 0 is January
     *@param rule_dow day of the week of the rule; 0 means rule_day is
     *                returned as is
     *@param rule_day day value of the rule
     */
    private static int figureOutRuleDay(int dayOfWeek, int date, int month, int rule_dow, int rule_day){

	//See if either no rule just a week day
	if (rule_dow == 0){
	    return rule_day;
	}

	//Figure how many days in this month (2 bits per month added to 28)
	int temp_rule_dow = (rule_dow < 0) ? -rule_dow : rule_dow;
	// month must be 0 to 11. 28 has its two low bits clear, so the OR adds the 2-bit table entry
	// and gives 28 to 31.
	int numdays = 28 | ((0xeefbb3 >> (month << 1)) & 0x03);


	//Get the day of the week of the last day of the month
	int day_of_week_of_last_day = ((numdays - date + dayOfWeek - 1) % 7) + 1;

	//Figure out the number of days until item
	int day_of_week_diff = day_of_week_of_last_day - temp_rule_dow;
	// Days back from the month's end to the last rule weekday, kept in 0..6. With the last day a
	// Wednesday (4) and a Sunday rule (1), the diff is 3 and the last Sunday is the 28th.
	if (day_of_week_diff < 0){
	    day_of_week_diff += 7;
	}

	//now get day of month
	int last_day_of_month = numdays - day_of_week_diff;

	//forward
	if (rule_dow > 0){

	    if (rule_day > 0){
		// The first rule weekday of the month, then rule_day - 1 weeks on: the 2nd Sunday
		// is 7 days after the 1st.
		int temp = last_day_of_month % 7;
		if (temp == 0){
		    temp = 7;
		}
		return temp + (rule_day - 1) * 7;
	    }
	    else{
		return last_day_of_month;
	    }
	}
	else{
	    if (rule_day > 0){
		// Negative rule_dow with positive rule_day picks the first rule weekday on or after
		// rule_day: with the last Sunday on the 28th and rule_day 8, it steps 28, 21, 14, 7 and
		// returns 14.
		while (last_day_of_month >= rule_day){
		    last_day_of_month -= 7;
		}
		return (last_day_of_month + 7);
	    }
	    else{
		// Negative rule_dow with negative rule_day picks the last rule weekday on or before
		// -rule_day: with the last Sunday on the 29th and rule_day -21, it returns 15.
		while (last_day_of_month > -rule_day){
		    last_day_of_month -= 7;
		}
		return last_day_of_month;
	    }
	}


    }


    /**
     * Gets the time zone offset, for current date, for the time
     * O'clock specified by the millis parameter.
     *@param era date in era (ie: AD or BC)
     *@param year the year of the date being specified (ie. 1972)
     *@param month the month of the date being specified (ie: 0 for January)
     *@param day the day of the date being specified (ie: 15)
     *@param dayOfWeek an int for day of week (ie: 1 (Sunday) through 7 (Saturday))
     *@param millis O'Clock time in msec.
     *@return difference in milleseconds between this date time zone and GMT time zone.
     */
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis){
	
	// Without rules every date gets the raw offset and the other arguments are ignored.
	if (!useDaylight){
	    return rawOffset;
	}

	// Daylight time always adds exactly one hour.
	int normal_retVal = rawOffset, dst_retVal = rawOffset + 3600000;
	
	//if using southern hemisphere
	if (startMonth > endMonth){

	    // With startMonth > endMonth the daylight period wraps past December. Months strictly
	    // outside the transition months are decided by month alone; the two transition months fall
	    // through to the day checks below.
	    if ((month < endMonth) || (month > startMonth)){
		return dst_retVal;
	    }
	    else if ((month > endMonth) && (month < startMonth)){
		return normal_retVal;
	    }
	}

	//using Northern hemisphere
	else{
	    if ((month < startMonth) || (month > endMonth)){
		return normal_retVal;
	    }
	    else if ((month > startMonth) && (month < endMonth)){
		return dst_retVal;
	    }
	}

	// On the switch day itself millis is compared against startTime.
	if (month == startMonth){
	    int xoverDate = figureOutRuleDay(dayOfWeek, day, month, startDayOfWeek, startDayOfWeekInMonth);
	    if (day < xoverDate){
		return normal_retVal;
	    }
	    else if (day > xoverDate){
		return dst_retVal;
	    } 
	    else {
		return (millis >= startTime ? dst_retVal : normal_retVal);
	    }
	}

	//must be endMonth
	else{
	    int xoverDate = figureOutRuleDay(dayOfWeek, day, month, endDayOfWeek, endDayOfWeekInMonth);
	    int temp_endTime = endTime;
	    // An end time of 0 means midnight at the start of the switch day, so it is treated as
	    // 24:00 of the day before.
	    if (endTime == 0){
		xoverDate--;
		temp_endTime = (24 * 3600000); 
	    }
	    if (day < xoverDate){
		return dst_retVal;
	    }
	    else if (day > xoverDate){
		return normal_retVal;
	    } 
	    else {
		// On the end day daylight time lasts until one hour before temp_endTime; with endTime
		// 7200000, millis below 3600000 still count as daylight time.
		return (millis < temp_endTime - 3600000 ? dst_retVal : normal_retVal);
	    }
        }

    }

    /**
     * Gets the offset of this time zone to GMT.
     *@return the offset from GMT in milliseconds
     */
    public int getRawOffset(){
	return rawOffset;
    }
    

    /**
     * This method returns a value for uniquely representing the
     * object instance.
     *@return Value representing the instance of this standard sets.
     */
    public synchronized int hashCode() {
	// Uses the fields equals compares except the ID, so equal zones hash equally.
	return startMonth^startDayOfWeekInMonth^startDayOfWeek^startTime^
	  endMonth^endDayOfWeekInMonth^endDayOfWeek^endTime^rawOffset;
    }

    /**
     * This method Queries if the given date is in daylight save
     * time.
     *@param date Date object being queried
     *@return True if the given is within daylight save time; false otherwise.
     */
    public boolean inDaylightTime(Date date){
	// The date's fields are judged in this zone.
	GregorianCalendar gc = new GregorianCalendar(this);
	gc.setTime(date);

	// Only whole hours are passed as millis, so 1:59 counts as 3600000 and transitions are judged
	// at hour granularity.
	int offset = getOffset(gc.get(Calendar.ERA),
			     gc.get(Calendar.YEAR),
			     gc.get(Calendar.MONTH),
			     gc.get(Calendar.DATE),
			     gc.get(Calendar.DAY_OF_WEEK),
			     gc.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);

	// Any offset other than the raw one counts as daylight time.
	if (offset == rawOffset){
	    return false;
	}
	else{
	    return true;
	}
    }

    /**
     * Sets the daylight-saving-time to stop on the given month,
     * days, and time. In this specification, the day can be
     * expressed in two different wasy. If you set dayOfWeekInMonth
     * to a positive value, you may not set this value to a negative
     * one.<br> Example: if you want to express the last Sunday in
     * October, you can specify it by dayOfWeekInMonth = -1, and
     * dayOfWeek = Calendar.SUNDAY (setting up the end rule). If you
     * pass Calendar.OCTOBER to the month parameter, this rule means
     * "The last Sunday in October."<br>
     *@param month Month during which daylight savings time ends,
     *             0 is January.
     *@param dayOfWeekInMonth The occurrence of the day of the week on 
     *                        which daylight savings time ends,
     *                        or -1 to indicte the last occurence in 
     *                        the month.
     *@param dayOfWeek Day of the week which daylight savings time ends
     *                 per the constants defined in java.util.Calendar
     *@param time Time of day when daylight savings time ends in msec. 
     *            from namidght.
     *@see Calendar
     */
    public void setEndRule(int month, int dayOfWeekInMonth,
			   int dayOfWeek, int time){
	endMonth = month;
	endDayOfWeekInMonth = dayOfWeekInMonth;
	endDayOfWeek = dayOfWeek;
	endTime = time;
	// Setting either rule turns daylight time on; fields of the other rule stay 0 until set.
	useDaylight = true;
    }


      
    /**
     * This method sets the given time zone&#039;s offset to GMT.
     *@param offsetMillis Given offset from GMT in milliseconds.
     */
    public void setRawOffset(int offsetMillis){
	rawOffset = offsetMillis;
    }
  
    /**
     * Sets the daylight-saving-time to start on the given month,
     * days, and time. In this specification, the day can be
     * expressed in two different wasy. If you set dayOfWeekInMonth
     * to a positive value, you may not set this value to a negative
     * one.<br> Example: if you want to express the last Sunday in
     * October, you can specify it by dayOfWeekInMonth = -1, and
     * dayOfWeek = Calendar.SUNDAY. If you
     * pass Calendar.OCTOBER to the month parameter, this rule means
     * "The last Sunday in October."<br>
     *@param month Month during which daylight savings time starts,
     *             0 is January.
     *@param dayOfWeekInMonth is the occurrence of the day of the week
     *                        on which daylight savings time starts,
     *                        or -1 to indicte the last occurence in
     *                        the month.
     *@param dayOfWeek the day of the week which daylight savings
     *                 time starts per the constants defined in
     *                 java.util.Calendar
     *@param time the time of day when daylight savings time starts
     *            in msec. from namidght.
     *@see Calendar
     */
    public void setStartRule(int month, int dayOfWeekInMonth,
			     int dayOfWeek, int time){
	startMonth = month;
	startDayOfWeekInMonth = dayOfWeekInMonth;
	startDayOfWeek = dayOfWeek;
	startTime = time;
	useDaylight = true;	
    }
  
    /**
     * This method sets the year that daylight savings time starts
     * (currently ignored).
     @param year The year that daylight savings time starts
    */
    public void setStartYear(int year){
	startYear = year;
    }

    /**
     * Returns a string representation of the receiving
     * SimpleTimeZone object.
     *@return String representation of this object
     */
    public String toString(){
	StringBuffer sb = new StringBuffer(getClass().getName());
	sb.append("[id=");
	sb.append(getID());
	sb.append(",offset=");
	sb.append(rawOffset);
	// Matches the fixed one-hour shift in getOffset.
	sb.append(",dstSavings=3600000");
	sb.append(",useDaylight=");
	sb.append(useDaylight);
	sb.append(",startYear=");
	sb.append(startYear);
	sb.append(",startMonth=");
	sb.append(startMonth);
	sb.append(",startDay=");
	sb.append(startDayOfWeekInMonth);
	sb.append(",startDayOfWeek=");
	sb.append(startDayOfWeek);
	sb.append(",startTime=");
	sb.append(startTime);
	sb.append(",endMonth=");
	sb.append(endMonth);
	sb.append(",endDay=");
	sb.append(endDayOfWeekInMonth);
	sb.append(",endDayOfWeek=");
	sb.append(endDayOfWeek);
	sb.append(",endTime=");
	sb.append(endTime);
	sb.append(']');

	return sb.toString();
    }

    /**
     * Queries if this time zone uses daylight save time.
     *@return true if this timezone uses daylight save time,
     *        otherwise returns false
     */
    public boolean useDaylightTime(){
	return useDaylight;
    }
}
