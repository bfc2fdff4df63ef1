package java.util;

import com.fenlavan.system.ArrayUtils;

import java.io.Serializable;

/** Represents a date.  This class requires access to the GregorianCalendar
 * class, which holds the actual date and time.
 */
public class Date implements Serializable, Cloneable
{
   /**
    * Every getter and setter reads or writes this calendar; Date keeps no other state.
    */
   private Calendar gCal;

   /** Allocates and instance of Date representative of the date and time at
    * which it is created.
    */
   public Date ()
   {
      this (System.currentTimeMillis ());
   }

   /** Allocates an instance of Date representative of the date and time
    * presented as parameters.
    */
   public Date (int year, int month, int date)
   {
      this (year, month, date, 0, 0, 0);
   }

   /** Allocates an instance of Date representative of the date and time
    * presented as parameters.
    */
   public Date (int year, int month, int date, int hrs, int min)
   {
      this (year, month, date, hrs, min, 0);
   }

   /** Allocates an instance of Date representative of the date and time
    * presented as parameters.
    */
   public Date (int year, int month, int date, int hrs, int min, int sec)
   {
      // year counts from 1900 and month from 0, so (99, 0, 1) is the first of January 1999. The
      // default time zone applies.
      gCal = new GregorianCalendar (year + 1900, month, date, hrs, min, sec);
   }

   /** Allocates an instance of Date representative of the date and time which
    * can be set by the parameter which represents the number of milliseconds
    * between the presented date and the international ephoc time (January 1,
    * 1970 GMT, and at 12 a.m.).
    */
   public Date (long time)
   {
      gCal = new GregorianCalendar ();
      gCal.setTimeInMillis (time);
   }

   /** Allocates a Date object and initializes it so that it represents the
    * correct date and time parsed from the <I>String</I> parameter, which is
    * interpereted the same was as is in the parse method of this class.
    *
    * @see java.util.Date#parse
    */
   public Date (String s) throws IllegalArgumentException
   {
      gCal = new GregorianCalendar ();

      gCal.setTimeInMillis (parse (s));
   }

   /** Returns the number of milliseconds between the GMT date and time given
    * by the parameters and the international ephoc time (January 1, 1970 GMT,
    * and at 12 a.m.)  The result can be negative, if the given time is before
    * the ephoc time.
    */
   public static long UTC (int year, int month, int date, int hours, int minutes, int seconds)
   {
      // A GMT calendar makes the result independent of the default zone.
      Calendar gcUTC = new GregorianCalendar (TimeZone.getTimeZone ("GMT"));

      // clear the fields so nothing of the current time remains
      gcUTC.clear ();

      // year is taken as years past 1900, as in the constructors.
      gcUTC.set (year + 1900, month, date, hours, minutes, seconds);

      return gcUTC.getTimeInMillis ();
   }

   /** Returns true of this instance represents a date later than the parameter.
    */
   public boolean after (Date when)
   {
      // when must not be null.
      return (gCal.getTimeInMillis () > when.getTime ());
   }

   /** Returns true of this instance represents a date earlier than the parameter.
    */
   public boolean before (Date when)
   {
      return (gCal.getTimeInMillis () < when.getTime ());
   }

   /** Returns a copy of this Date, with its own calendar, so that setting a
    * field of the copy leaves this one as it is.
    */
   public Object clone ()
   {
      Date retVal;

      try
      {
         retVal = (Date) super.clone ();
      }
      catch (java.lang.CloneNotSupportedException e)
      {
         // should never be thrown
         return null;
      }

      // super.clone shares the calendar, so the copy gets its own at the same instant and zone.
      retVal.gCal = new GregorianCalendar (gCal.getTimeZone ());
      retVal.gCal.setTimeInMillis (getTime ());

      return retVal;
   }

   /** Returns true of this instance represents a date equal to the date in the
    * parameter.
    */
   public boolean equals (Object obj)
   {
      // Equality is by millisecond instant only, so Dates in different zones at the same instant
      // are equal. This matches hashCode.
      if (obj == null || !(obj instanceof Date) || getTime () != ((Date) obj).getTime ())
         return false;

      return true;
   }

   /** Returns the day of the month represented by this Date object.  This is
    * an integer in the range 1-31.
    */
   public int getDate ()
   {
      return gCal.get (Calendar.DATE);
   }

   /** Returns the day of the week represented by this date.  This is an integer
    * in the range 0-6, where 0 is Sunday, and 6 is Saturday.
    */
   public int getDay ()
   {
      // In Calendar SUNDAY is 1 and SATURDAY is 7
      return gCal.get (Calendar.DAY_OF_WEEK) - 1;
   }

   /** Returns the hour represented by this Date object.  This is an integer in
    * the range 0-23.
    */
   public int getHours ()
   {
      return gCal.get (Calendar.HOUR_OF_DAY);
   }

   /** Returns the number of minutes past the hour represented by this Date
    * object.  This is an integer in the range 0-59.
    */
   public int getMinutes ()
   {
      return gCal.get (Calendar.MINUTE);
   }

   /** Returns the month represented by this Date object.  This is an integer in
    * the range 0-11, where 0 represents January and 11 represents December.
    */
   public int getMonth ()
   {
      return gCal.get (Calendar.MONTH);
   }

   /** Returns the number of seconds past the minute represented by this Date
    * object.  This is an integer in the range 0-59.
    */
   public int getSeconds ()
   {
      return gCal.get (Calendar.SECOND);
   }

   /** Returns the number of milliseconds between the date and time represented
    * by this Date object and the international ephoc time (January 1, 1970 GMT,
    * and at 12 a.m.).
    */
   public long getTime ()
   {
      return gCal.getTimeInMillis ();
   }

   /** Returns the local timezone offset in minutes west of GMT, for the date
    * represented by this instance, including any daylight saving offset.
    */
   public int getTimezoneOffset ()
   {
      // Both calendar fields are in milliseconds east of GMT, so their sum is divided by -60000
      // below: 3600000 ms gives -60 minutes.
      int zo = gCal.get (Calendar.ZONE_OFFSET);

      zo += gCal.get (Calendar.DST_OFFSET);

      // to return minutes west of GMT
      return -zo / 60000;
   }

   /** Returns the year represented by this Date object minus 1900.
    */
   public int getYear ()
   {
      return gCal.get (Calendar.YEAR) - 1900;
   }

   /** Returns a hashcode of this object.
    */
   public int hashCode ()
   {
      long time = getTime ();

      // Folds the 64-bit time into an int by XOR of its halves.
      return (int) (time ^ (time >>> 32));
   }

   /** Formats the date represented by this instance.  A <I>type</I> of 1 gives
    * the local form used by toString() and toLocaleString(); any other value
    * gives the GMT form used by toGMTString().
    *
    * @param  type the format to produce
    * @return the formatted date
    */
   private String myFormat (int type)
   {
      // The GMT form reads the fields of a GMT calendar at the same instant.
      Calendar cal = gCal;

      if (type != 1)
      {
         cal = new GregorianCalendar (TimeZone.getTimeZone ("GMT"));
         cal.setTimeInMillis (getTime ());
      }

      // A non-null zone ID gets a trailing space to separate it from the year in the local form.
      String tZone = cal.getTimeZone ().getID ();
      int[] time = new int [3];

      if (tZone == null)
         tZone = "";
      else
         tZone = tZone + " ";

      // m and d are tripled to index the three-letter name tables below. March is MONTH 2, giving
      // chars 6 to 9 ("Mar"). DAY_OF_WEEK runs 1 to 7, giving offsets 0 to 18.
      int m  = cal.get (Calendar.MONTH) * 3;
      int d  = (cal.get (Calendar.DAY_OF_WEEK) - 1) * 3;
      int date = cal.get (Calendar.DAY_OF_MONTH);
      int year = cal.get (Calendar.YEAR);

      String monthName = "JanFebMarAprMayJunJulAugSepOctNovDec".substring (m, m + 3);

      StringBuffer sb = new StringBuffer ();

      time [0] = cal.get (Calendar.HOUR_OF_DAY);
      time [1] = cal.get (Calendar.MINUTE);
      time [2] = cal.get (Calendar.SECOND);

      // The local form is "Ddd Mmm dd hh:mm:ss ZONE yyyy". The other form is "d Mmm yyyy hh:mm:ss
      // GMT".
      if (type == 1)   // local format
      {
         sb.append ("SunMonTueWedThuFriSat".substring (d, d + 3));
      }
      else     // GMT stuff
      {
         sb.append (date);
      }

      sb.append (' ');
      sb.append (monthName);
      sb.append (' ');

      // second space

      if (type == 1)
      {
         if (date < 10)
            sb.append ('0');

         sb.append (date);
      }
      else
         sb.append (year);

      sb.append (' ');

      // Hours, minutes and seconds are each padded to two digits, with colons between them and a
      // space after the last.
      for (int i=0; i < 3; i++)
      {
         if (time [i] < 10)
            sb.append ('0');

         sb.append (time [i]);
         sb.append ((i < 2) ? ':' : ' ');
      }

      if (type == 1)  // local format
      {
         sb.append (tZone);
         sb.append (year);
      }
      else
         sb.append ("GMT");

      return sb.toString ();
   }

   public static long parse (String s)
   {
      // this should take a string date and attempt to parse it by a series of
      // char tests.

      int     year, month, date, hour, min, sec;
      int     offset;

      // always insist upon the case even though it may cause probs for
      // accuracy towards the API
      s = s.toUpperCase ();

      // Stays null unless GMT, UT or UTC is recognised; other zone words give an offset.
      TimeZone zone = null;

      // Get stuff between parens

      char[] sch = s.toCharArray ();

      // Parenthesised text, nested or not, is removed. The search restarts from the start because
      // s is rebuilt each time. An unclosed '(' is rejected.
      for (int parensStart = s.indexOf ('('); (parensStart != -1);
               parensStart=s.indexOf ('('))
      {
         int count = 1;
         int parensEnd = parensStart + 1;

         // count tracks nesting depth. parensEnd stops one past the matching ')'.
         for (; (count != 0); ++parensEnd)
         {
            if (parensEnd == sch.length)   // no parens closed
               throw new IllegalArgumentException ();

            if (sch [parensEnd] == ')')
               count--;

            if (sch [parensEnd] == '(')
               count++;
         }

         // Do the parens touch numbers or words...
         if (parensStart > 0 && parensEnd < sch.length)
         {
            // A comment that touches a digit before it, or letters on both sides, is rejected:
            // "12(x)" fails.
            char ch = sch [parensStart - 1];

            if (ch >= '0' && ch <= '9')
               throw new IllegalArgumentException ();

            if (ch >= 'A' && ch <= 'Z')
            {
               ch = sch [parensEnd];

               if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z'))
                  throw new IllegalArgumentException ();
            }
         }

         // delete the parens expression
         s = s.substring (0, parensStart) + s.substring (parensEnd);

         // The char array must track s after each removal, since later code indexes both.
         sch = s.toCharArray ();
      }

      int len = sch.length;

      // ensure that there are no bad characters
      for (int i=0; i < len; i++)
      {
         char ch = sch [i];

         // only '+' to ':' (except '.'), letters and whitespace are allowed
         if ((ch < '+' || ch > ':') && (ch < 'A' || ch > 'Z') &&
                  (ch < '\t' || ch > ' ') || ch == '.')
            throw new IllegalArgumentException ();
      }

      // let's initialize and start tokenizing
      StringTokenizer tokenizer = new StringTokenizer (s, "\t\n\r:,/+- ");

      // let's do formats here
      byte[] dateConstArr = "AM PM JA FE MA AP MAYJUNJULAU SE OC NO DE GMTUT UTCESTCSTMSTPSTEDTCDTMDTPDT".getBytes ();

      // -1 marks a field not yet seen.
      year = month = date = hour = min = sec = -1;

      offset   = -1;

      int   position   = 0;
      int   num      = 0;
      int   lstTokenEnd   = 0;
      // The table holds 3-byte entries. Two-letter entries are padded with a space. Index 0-1 is
      // AM/PM, 2-13 are months, 14-16 are the GMT group, and 17 and up are zone names.
      int   alen      = dateConstArr.length / 3;

      char ch, lastch = 0;

      while (tokenizer.hasMoreTokens ())
      {
         // get the token
         String token = tokenizer.nextToken ();

         // calculate the position of the token
         position   = s.indexOf (token, lstTokenEnd);

         // get the first character of the token
         ch = sch [position];

         // get the character before the token
         if (position == 0)
            lastch = ' ';
         else
            lastch = sch [position-1];

         // numeric stuff
         if (ch >= '0' && ch <= '9')
         {
            num = Integer.parseInt (token);

            // At the end of the string, ch keeps the token's first digit, so the ':' and '/' tests
            // below cannot match.
            int endPosition = position + token.length ();

            // the token may run to the end of the string, in which case there
            // is no next character to read
            if (endPosition < len)
            {
               // check the value of the next character
               ch = sch [endPosition];
            }

            // A number after a sign becomes the year while none is known, and is refused once an
            // hour exists. Otherwise it is an offset: below 24 it counts hours, else hhmm. "+0530"
            // gives 5 h 30 min = 19800000 ms, and "-5" gives -18000000.
            if (lastch == '+' || lastch == '-')
            {
               if (year == -1)
               {
                  if (hour != -1)
                  {
                     throw new IllegalArgumentException ();
                  }

                  year = num;
               }
               else
               {
                  if (num < 24)
                  {
                     offset = num * 60 * 60000;
                  }
                  else  //hhmm format
                  {
                    offset = ((num / 100) * 60 * 60000) + ((num % 100) * 60000);
                  }

                  if (lastch == '-' && offset != -1)
                  {
                     offset = -offset;
                  }
               }
            }
            else if (num > 70 && lastch != ':' && year == -1)
              {
                // A number above 70 not following ':' is taken as the year if none is set yet.
                year = num;
              }
            else if (ch == ':')
            {
               // A number followed by ':' fills hour, then minute, and requires the day to be
               // known already.
               if (date == -1)
               {
                  throw new IllegalArgumentException ();
               }

               if (hour == -1)
                  hour = num;
               else if (min == -1)
                  min = num;
            }
            else if (ch == '/')
            {
               // A number followed by '/' fills month (1-based in text), then day. In "3/15/95", 3
               // gives month 2, 15 gives the day, and 95 gives the year by the rule above.
               if (month == -1)
                  month = num - 1;
               else if (date == -1)
                  date = num;
            }
            else if (date == -1 && lastch != ':')
            {
               date = num;
            }  
            else if (year == -1 && lastch != ':')
            {
               year = num;
            }  
            else
            {
               // Remaining numbers fill minute, then second, and need an hour first.
               if (hour == -1)
               {
                  throw new IllegalArgumentException ();
               }
               else if (min == -1)
                  min = num;
               else if (sec == -1)
                  sec = num;
            }
         }
         else if ((ch >= 'A' && ch <= 'Z'))
         {
            // this is all the string comparisons

            int passing_index = alen << 1;

            byte[] tok = token.getBytes ();

            // Matching runs three entries past the last hit, so a later, longer entry can
            // override: "MAY" first matches "MA" (March), then "MAY".
            for (int i=0; i < alen; i++)
            {
               // The length compared drops the padding space, so "JANUARY" matches "JA"; a token
               // shorter than the entry never matches it.
               int cmpLen = (dateConstArr [i * 3 + 2] == ' ') ? 2 : 3;

               if (tok.length >= cmpLen && ArrayUtils.arrayComp (tok, 0, dateConstArr, i * 3, cmpLen))
               {
                  if (i < 2)
                  {
                     // i is 0 for AM and 1 for PM, and the hour must already be 1-12. PM adds 12
                     // to 1-11, 12 AM becomes 0, and 12 PM stays 12.
                     if (hour == 0)
                     {
                        throw new IllegalArgumentException ();
                     }

                     if (hour == -1 || hour > 12)
                        throw new IllegalArgumentException ();
                     else if (hour < 12)
                        hour += 12 * i;
                     else if (hour == 12 && i == 0)
                        hour = 0;
                  }
                  else if (i <= 13)
                  {
                     // The first month entry is index 2, so "JA" gives 0.
                     month = i - 2;
                  }
                  else if (i >= 14 && i <= 16)
                  {
                     // GMT, UT or UTC
                     zone = TimeZone.getTimeZone ("GMT");
                  }
                  else
                  {
                     // Standard zones (17-20) give 12 - i and daylight zones (21 and up) give 17 -
                     // i, in hours. EST gives -5, or -18000000 ms. The word names a fixed offset
                     // with no daylight rule, so it is used as a numeric offset below.
                     offset = ((i < 21) ? 12 : 17) - i;

                     offset *= 60 * 60000;
                  }

                  // only done once
                  passing_index = i;
               }

               // we have parsed a keyword and no longer need this loop
               if (i == passing_index + 3)
                  i = alen;
            }

            // no keyword was found
            if (passing_index == alen << 1)
            {
               // An unlisted word is accepted only if its first two letters are among these
               // prefixes; single letters are rejected.
               if (token.length () <= 1
                       || "CD CS ED ES FR GM MD MO MS PD PS SA SU TH TU UT WE".indexOf (token.substring (0, 2)) == -1)
                  throw new IllegalArgumentException ();
            }
         }

         // update the last character
         lastch = ch;

         // set this value for the next round
         lstTokenEnd = position + token.length ();
      }

      // finally run through the data to create
      if (year == -1 || month == -1 || date == -1 || min > 59 || sec > 59)
      {
         // Year, month and day are required. Hour, minute and second default to 0, and only minute
         // and second are range-checked here.
         throw new IllegalArgumentException ();
      }

      // setup the defaults
      if (hour    == -1) hour    = 0;
      if (min    == -1) min  = 0;
      if (sec    == -1) sec  = 0;

      // Two-digit years below 80 fall in the 2000s and the rest in the 1900s: 85 gives 1985.
      if (year < 100)
      {
         if (year < 80)
         {
            // two-digit years below 80 are taken as 20xx
            year += 2000;
         }
         else
         {
            year += 1900;
         }
      }

      // set up timezone
      if (offset != -1)  // We got a offset
      {
         // A numeric offset or a zone word such as EDT wins over GMT: the calendar is GMT with
         // ZONE_OFFSET set below.
         zone = TimeZone.getTimeZone ("GMT");
      }
      else if (zone == null)  // We didn't get a timezone
      {
         zone = TimeZone.getDefault ();
      }

      // ready the calendar and return the time
      Calendar Cal = new GregorianCalendar (zone);

      // The calendar starts at the current time, so milliseconds are cleared to give whole
      // seconds; set below does not touch them.
      Cal.clear (Calendar.MILLISECOND);

      if (offset != -1)
         Cal.set (Calendar.ZONE_OFFSET, offset);

      Cal.set (year, month, date, hour, min, sec);

      return Cal.getTimeInMillis ();
   }

   /** Sets the day of the month represented by this instance to the integer
    * parameter.
    */
   public void setDate (int date)
   {
      gCal.set (Calendar.DATE, date);
   }

   /** Sets the hour of the day represented by this instance to the integer
    * parameter.
    */
   public void setHours (int hours)
   {
      gCal.set (Calendar.HOUR_OF_DAY, hours);
   }

   /** Sets the number of minutes past the hour represented by this instance
    * to the integer parameter.
    */
   public void setMinutes (int minutes)
   {
      gCal.set (Calendar.MINUTE, minutes);
   }

   /** Sets the month of the year represented by this instance to the integer
    * parameter.
    */
   public void setMonth (int month)
   {
      gCal.set (Calendar.MONTH, month);
   }

   /** Sets the number of seconds past the minute represented by this instance
    * to the integer parameter.
    */
   public void setSeconds (int sec)
   {
      gCal.set (Calendar.SECOND, sec);
   }

   /** Sets the date represented by this instance to a number of milliseconds
    * between the date and international ephoc time (January 1, 1970 GMT, and at
    * 12 a.m.).
    */
   public void setTime (long time)
   {
      gCal.setTimeInMillis (time);
   }

   /** Sets the number of years past 1900 of the date represented by this
    * instance to an integer parameter.
    */
   public void setYear (int year)
   {
      gCal.set (Calendar.YEAR, year + 1900);
   }

   /** Returns a formatted date reported as maintained in the Greenwich Mean
    * Time (GMT) timezone.
    */
   public String toGMTString ()
   {
      return myFormat (2);
   }

   /** Returns a formatted date in the timezone of this instance's calendar.
    */
   public String toLocaleString ()
   {
      return myFormat (1);
   }

   /** Converts this instance to a formatted date in the timezone of this
    * instance's calendar.
    */
   public String toString ()
   {
      return myFormat (1);
   }
}
