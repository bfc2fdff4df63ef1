/*
 * Boxes a long and converts it to and from text. parseLong adds up digits in a given radix and
 * checks for overflow before each step. decode picks the radix from a 0x, # or 0 prefix before
 * parsing, and getLong decodes a system property. toString fills a char buffer from the right with
 * digits in any radix from 2 to 36, and toStringPow2 does the same for binary, octal and hex by
 * masking bits and shifting them out unsigned.
 */
package java.lang;

public final class Long extends Number {
	public static final long MIN_VALUE = 0x8000000000000000L;
	public static final long MAX_VALUE = 0x7FFFFFFFFFFFFFFFL;
	public static final Class TYPE = Class.getPrimitiveClass("long");
	
	private long value;
	
	public Long (long value) {
		this.value = value;
	}
	
	public Long (String s) throws NumberFormatException
	{
		this.value = parseLong (s);
	}
	
	public byte byteValue () {
		return (byte) value;
	}

	/**
	 * "0" is answered first, because stripping its leading 0 for octal would leave an empty
	 * string, which parseLong rejects. So 0x1F and #1F parse as hex 31, 017 parses as octal 15,
	 * and anything else as decimal.
	 */
	public static Long decode (String nm) throws NumberFormatException {			
		if	(nm.equals ("0")) return new Long (0);

		//hex
		if (nm.startsWith ("0x"))  return valueOf (nm.substring(2), 16);
		if (nm.startsWith ("#"))   return valueOf (nm.substring(1), 16);
		
		//octal
		if (nm.startsWith ("0"))  return valueOf (nm.substring(1), 8);
		
		//decimal
		return valueOf (nm);
	}

	public double doubleValue () {
		return (double) value;
	}
	
	public boolean equals (Object obj) {
		return ((obj instanceof Long) && ((Long) obj).value == value);
	}

	public float floatValue () {
		//may lose precision
		return (float) value;
	}

	public static Long getLong (String nm) {
		return getLong (nm, (Long) null);
	}
	
	public static Long getLong (String nm, long val) {
		return getLong (nm, new Long (val));
	}
	
	/**
	 * A missing property, or one that decode cannot parse, yields val; the one-argument form
	 * passes null as val.
	 */
	public static Long getLong (String nm, Long val) {
		String property = System.getProperty (nm);
		if (property != null) {
			try {
				return decode (property);
			}
			catch (NumberFormatException e) {
				// fall back to the default value
			}
		}
	
		return val;
	}
	
	public int hashCode () {
		// Folds the high 32 bits into the low 32 before truncating.
		return (int) (value ^ (value >> 32));
	}

	public int intValue () {
		return (int) value;
	}

	public long longValue () {
		return value;
	}
	public static long parseLong (String s) throws NumberFormatException {
		return parseLong (s, 10);
	}
	
	/**
	 * Only a leading minus is taken as a sign; any other character that is not a digit of the
	 * radix throws. Negative numbers are built downward, so -9223372036854775808 reaches MIN_VALUE
	 * without passing through its positive, which a long cannot hold.
	 */
	public static long parseLong (String s, int radix) throws NumberFormatException {		
		if (s == null) throw new NumberFormatException ("null");
		
		int len = s.length ();
		if (len == 0) throw new NumberFormatException ("0 length string");
		
		if ((radix < 2) || (radix > 36)) {
			throw new NumberFormatException ("Invalid radix : " + radix);
		}
		
		int sign = 1;
		int start = 0;
		if (s.charAt(0) == '-') {sign = -1; start = 1; if (len == 1) throw new NumberFormatException ();}
		
		long val = 0;
		for (int i = start; i < len; i++) {		
			int digit = Character.digit (s.charAt(i), radix);
			if (digit == -1) {
				throw new NumberFormatException ("Bogus digit: " + s.charAt(i));
			}
	
			// Checked before each step, so no value that would wrap out of range is formed.
			if (sign == 1 ? val > (MAX_VALUE - digit) / radix : val < (MIN_VALUE + digit) / radix)
				throw new NumberFormatException ();
			val = val*radix + digit*sign;
		}
		
		return val;
	}

	public short shortValue () {
		return (short) value;
	}
	
	public static String toBinaryString (long l) {
		return toStringPow2 (l, 1);
	}
	
	public static String toHexString (long l) {
		return toStringPow2 (l, 4);
	}
	
	public static String toOctalString (long l) {
		return toStringPow2 (l, 3);
	}
	
	public String toString () {
		return toString (value, 10);
	}
	
	public static String toString (long l) {
		return toString (l, 10);
	}
	
	public static String toString (long l, int radix) {
		if (l == 0) {
			return "0";
		}
		
		if ((radix < 2) || (radix > 36)) {
			// A radix out of range falls back to 10 instead of throwing.
			radix = 10;
		}

		// 65 chars hold 64 binary digits plus a sign.
		char[] c = new char[65];
		int pos = c.length, digits = 0;
	
		boolean negative = l < 0;
		do {
			// For negative l the remainder is negative, so its magnitude gives the digit and
			// MIN_VALUE needs no negation. Digits past 9 move into lowercase letters, so 11
			// becomes 'b'.
			int nd = (int) (Math.abs (l % radix) + '0');
			if (nd > '9') nd = nd + ('a'-'0'-10);
			c[--pos] = (char) nd;
			l = l / radix;
			digits++;
		} while (l != 0);
			
		if (negative) {
			c[--pos] = '-';
			digits++;
		}
	
		return new String (pos, digits, c);
	}
	
	/**
	 * Treats l as unsigned: each pass takes the low log2radix bits and shifts them out with >>>,
	 * so the loop ends for negatives too. -1 in hex gives sixteen f's, and 255 gives f, then f,
	 * read as ff.
	 */
	private static String toStringPow2 (long l, int log2radix) {
		if (l == 0) {
			return "0";
		}
		
		char[] c = new char[64];
		int pos = c.length, digits = 0;
		long mask = (1 << log2radix) - 1;
	
		do {
			int nd = (int) ((l & mask) + '0');
			if (nd > '9') nd = nd + ('a'-'0'-10);
			c[--pos] = (char) nd;
			l = l >>> log2radix;
			digits++;
		} while (l != 0);
			
		return new String (pos, digits, c);
	}

	public static Long valueOf (String s) throws NumberFormatException {
		return new Long (parseLong (s, 10));
	}
	
	public static Long valueOf (String s, int radix) throws NumberFormatException {
		return new Long (parseLong (s, radix));
	}
	
}
