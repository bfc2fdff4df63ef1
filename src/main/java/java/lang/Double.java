/*
 * Boxes a double and converts between doubles and decimal text. toString goes through
 * internalToString, which answers NaN, the infinities and signed zero itself. It then tries the
 * plain form from decimalString and falls back to the mantissa-and-exponent form from expString
 * when decimalString returns null. Both formatters write into the static doubleString buffer under
 * a lock on that buffer. Parsing turns the digits into a long, then scales it by a power of ten
 * built from the lazily filled exp_factory table.
 */
package java.lang;

public final class Double extends Number {
	public static final double POSITIVE_INFINITY = 1.0/0.0;
	public static final double NEGATIVE_INFINITY = -1.0/0.0;
	public static final double NaN = 0.0/0.0;
	public static final double MAX_VALUE = 1.7976931348623157e+308;
	public static final double MIN_VALUE = 5e-324;
	public static final Class TYPE = Class.getPrimitiveClass("double");

	private double value;

	private static final long serialVersionUID = -9172774392245257468L;

        //bounds of the range written without an exponent
	private static float MIN_DECIMAL_F = 1E-3F;
	private static float MAX_DECIMAL_F = 1E7F;
	/**
	 * These double bounds apply when more than 8 decimal places are asked for; the float pair
	 * serves smaller requests.
	 */
	private static double MIN_DECIMAL = 1.0E-3;
	private static double MAX_DECIMAL = 1E7;

	//shared buffer for building the string rep.
	private static char[] doubleString = new char[40];

	//stored exp. factors  
	private static double[] exp_factory = new double[0];

	public Double (double value)  {
		this.value = value;
	}

	public Double (String s) throws NumberFormatException
	{
		// Parses through valueOf, so the same NumberFormatException cases apply.
		this (valueOf (s).doubleValue ());
	}
	
	public byte byteValue () {
		return (byte) value;
	}

	/**
	 * Returns d as digits with a point, or null when the magnitude is outside the decimal range or
	 * too large for a long. The fraction is scaled by a power of ten into a long, and the code
	 * writes its leading decimalLength digits, the point, any padding zeros and the rest, then
	 * trims trailing zeros. Example: 12.5 with 16 places gives longValue 12, factor 10^14 and
	 * wholenumber 1250000000000000, written as 12.50000000000000 and trimmed to 12.5.
	 */
	private static String decimalString (double d, int decimalPlaces) {
		// The sign comes from the bit, so -0.0 counts as negative.
		boolean negative = (Double.doubleToLongBits (d) & 
				0x8000000000000000L) != 0 ;
		d = Math.abs (d);

                //check if d can be represented as a whole long
		double dTemp = d;
		long longValue = (long) dTemp;
		// The cast saturates at the long limits for magnitudes of 2^63 and up, so those are left
		// to the exponent form.
		if ((longValue == Long.MAX_VALUE) ||
			(longValue == Long.MIN_VALUE)) {
			return null;
		}
	
		// doubleString is one static buffer, so every write and the copy out happen under its
		// lock.
		synchronized (doubleString) {
			//check range of d can be represented fully
			boolean rangePossible;
			// Anything below 1E-3 or from 1E7 up gives null.
			if (decimalPlaces > 8) {
				rangePossible = (d >= MIN_DECIMAL) && (d < MAX_DECIMAL);
			}
			else if (((float) d) >= MIN_DECIMAL_F) {
				rangePossible = ((float) d) < MAX_DECIMAL_F;
			}
			else {
				return null;
			}

			if (!rangePossible)	return null;
	
			int doubleindex = 0;
			if (negative) {
				doubleString[doubleindex++] = '-';
			}

			// The digit count of the integer part sets how many digits of the scaled value come
			// before the point.
			char[] c_temp = Long.toString (longValue).toCharArray();
			int decimalLength = c_temp.length;
		
			//special case where d is a whole number
			dTemp -= longValue;

			if (dTemp != 0.0) {
				if (d < 1) {
					// A zero integer part contributes no digits before the point; a lone '0' is
					// written further down instead.
					decimalLength--;
				}

				//accomodate the new decimalPlaces
				long factor = 1;
				// Small values gain up to three extra places, so the zeros right after the point
				// do not use up the significant digits.
				if (d < 0.5) {
					decimalPlaces++;
					if (d < 0.13) {
						decimalPlaces++;
						if (d < 0.001) {
							decimalPlaces++;
						}
					}
				}

				for (int i=0; i < decimalPlaces - decimalLength; i++) {
					factor = factor * 10;
				}
		
				// For 0.25 with 16 places: decimalLength is 0, decimalPlaces is 17 and factor is
				// 10^17, so wholenumber is 25000000000000000, printed as 0.25 after trimming.
				dTemp = d * factor;
		
				long wholenumber = (long) dTemp;
				dTemp -= wholenumber;
				char[] c_without_point = Long.toString (wholenumber).toCharArray();
				if (decimalLength == 0) {
					doubleString[doubleindex++] = '0';
				}

				System.arraycopy (c_without_point, 0, doubleString, doubleindex, decimalLength);

				doubleindex+=decimalLength;
				doubleString [doubleindex++] = '.';
				// Supplies the zeros after the point that the scaled long lacks in small values.
				for (int i=0; i < ((decimalPlaces - decimalLength) - 
					c_without_point.length); i++) {
					doubleString [doubleindex++] = '0';
				}
				System.arraycopy (c_without_point, decimalLength, doubleString, doubleindex,
					c_without_point.length - decimalLength);
					doubleindex+= (c_without_point.length - decimalLength);
			}
			else {
				// A whole number prints as its long digits followed by .0.
				System.arraycopy (c_temp, 0, doubleString, doubleindex, c_temp.length);
				doubleindex+=c_temp.length;
				doubleString[doubleindex++] = '.';
				doubleString[doubleindex++] = '0';
			}
			// Scans back past trailing zeros; if it stops on the point it keeps one zero, so 3.000
			// becomes 3.0. Setting k to 0 ends the loop.
			int lastNonZero = doubleindex;
			for (int k=doubleindex-1; k >= 0 ; k--) {
				if (doubleString[k] != '0') {
					lastNonZero = k+1;
					if (doubleString[k] == '.') {
						lastNonZero++;
					}
					k = 0;	
				}
			}

			return new String (doubleString,0, lastNonZero);
		}
	}
	
	public static native long doubleToLongBits (double value);

	public double doubleValue () {
		return value;
	}

	/**
	 * NaN equals NaN; otherwise the bit patterns are compared, so 0.0 and -0.0 are not equal.
	 */
	public boolean equals (Object obj) {
		if ((obj == null) || (!(obj instanceof Double)))	{
			return false;
		}

		if (isNaN() && ((Double) obj).isNaN()) {
			return true;
		}

		return (doubleToLongBits (((Double) obj).value) == doubleToLongBits (value));
	}

	/**
	 * Scales |d| into [1, 10) by dividing or multiplying by ten and counts the power. It formats
	 * that mantissa with decimalString and appends E and the power, so 1.5E8 becomes mantissa 1.5
	 * and power 8.
	 */
	private static String expString (double d, int decimalPlaces) {
		double dTemp = Math.abs(d);
		int pow10 = 0;

		if	(dTemp >= 1.0) {
			while (dTemp >= 10) {
				dTemp=dTemp / 10;
				pow10++;
			}
		}
		else {
			while	(dTemp < 1.0) {
				dTemp=dTemp*10;
				pow10--;
			}
		}

		// decimalString returns a new String, so the shared buffer can be reused below.
		char[] tempString = decimalString (dTemp, decimalPlaces).toCharArray();

		int doubleindex = 0;
		synchronized (doubleString) {
			// The sign comes from the original d, because the mantissa was made nonnegative.
			if ((doubleToLongBits (d) & 0x8000000000000000L) != 0 ) {
				doubleString [doubleindex++] = '-';
			}

			System.arraycopy (tempString, 0, doubleString, doubleindex, tempString.length);
			doubleindex+=tempString.length;
			doubleString [doubleindex++] = 'E';
			char[] pow=Integer.toString (pow10).toCharArray();
			System.arraycopy (pow, 0, doubleString, doubleindex, pow.length);
			doubleindex+=pow.length;
			return new String (doubleString, 0, doubleindex);
		}
	}

	public float floatValue () {
		return (float) value;
	}

	public int hashCode () {
		long bits = doubleToLongBits (value);
		// Folds the high half of the bit pattern into the low half before truncating to int.
		return (int) (bits ^ (bits >> 32));
	}

	/**
	 * Holds powers of ten in three rows. Slots 0 to 9 hold 10^0 to 10^9, slots 10 to 19 hold 10^0
	 * and 10^10 to 10^90, and slots 20 to 23 hold 10^0 and 10^100 to 10^300. Each digit of an
	 * exponent indexes its own row, and a zero digit contributes 1.
	 */
	private static void initExpFactory () {
		exp_factory = new double[] {
			1,						//[0]
			10,						//[1]
			100,					//[2]
			1000,					//[3]
			10000,					//[4]
			100000,					//[5]
			1000000,				//[6]
			10000000,				//[7]
			100000000,				//[8]
			1000000000,				//[9]
			1,						//[10]
			1E10,					//[11]
			1E20,					//[12]
			1E30,					//[13]
			1.0000000000000002E40,	//[14]
			1E50,					//[15]
			1.0000000000000001E60,	//[16]
			1E70,					//[17]
			1E80,					//[18]
			9.999999999999999E89,	//[19]
			1,						//[20]
			1E100,					//[21]
			1.0000000000000001E200,	//[22]
			1E300					//[23]
		};
	}
	
	public int intValue () {
		return (int) value;
	}

	/**
	 * Special values are answered first, and the sign bit tells -0.0 from 0.0, which compare
	 * equal. A null from decimalString means d is outside its range, so expString formats it.
	 */
	static String internalToString (double d,  int decimalPlaces) {
		if(isNaN(d)) {
			return new String ("NaN");
		}
		if(d == Double.POSITIVE_INFINITY) {
			return new String ("Infinity");
		}
		if(d == Double.NEGATIVE_INFINITY) {
			return new String ("-Infinity");
		}
		if(d == 0.0) {
			if ((doubleToLongBits (d) & 0x8000000000000000L) != 0) {
				return new String ("-0.0");
			}
			else {
				return new String ("0.0");
			}
		}
		String floatString = decimalString (d, decimalPlaces);
	
		if (floatString == null) {
			return expString(d, decimalPlaces);
		}
	
		return floatString;
	}

	/**
	 * Accepts an optional sign, digits with at most one point, an optional E exponent and a
	 * trailing F. The digits, with the point removed, must fit a long, or parseLong throws
	 * NumberFormatException.
	 */
	private static double internalValueOf (String s) throws NumberFormatException {
		// Upper-casing lets e and f match the E and F searches.
		s = s.trim().toUpperCase();
		if (s.length() == 0) {
			throw new NumberFormatException("Empty String");
		}
		boolean significandIsNegative = s.charAt(0) == '-';

		// The sign is recorded and stripped here and applied to the finished magnitude at the end.
		if ((significandIsNegative) || (s.charAt (0) == '+')) {
			s = s.substring(1);
		}

		if (s.length() == 0) { 
			throw new NumberFormatException("Empty String");
		}

		double d = 0;
		int eIndex = s.indexOf ('E');
		int fIndex = s.indexOf ('F');
		if (fIndex != -1) {
			s = s.substring(0, fIndex);
		}
		String significandString = null;
		int exponent = 0;
		if (eIndex != -1) {
			significandString = s.substring(0, eIndex);
			String exponentString = s.substring(eIndex + 1, s.length()).trim();
			if (exponentString.length() > 0 && exponentString.charAt(0) == '+') {
				exponentString = exponentString.substring (1);
			}

			// A malformed exponent throws NumberFormatException from Integer.valueOf.
			exponent = Integer.valueOf (exponentString);

			// An exponent above 308 gives an infinity of matching sign before any scaling.
			if (exponent > 308) {
				return significandIsNegative ? -1F/0.0 : 1F/0.0;
			}
		}
		else {
			significandString = s;
		}

		int pointIndex = significandString.indexOf('.');
		if (pointIndex > -1) {
			// Each digit after the point lowers the exponent by one: 12.34E2 gives exponent 2 - 2
			// = 0 and significand 1234.
			exponent=exponent - 
				((significandString.length() - pointIndex) - 1);
			significandString = significandString.substring (0, pointIndex) +
				(significandString.substring (pointIndex+1));
		}

		d = Long.parseLong (significandString);	

		int tempExponent=(exponent < 0 ? -exponent:exponent);

		// Past the table's hundreds: even the largest long significand gives less than the
		// smallest double.
		if (exponent <= -400) {
			// This cutoff also keeps the hundreds index at most 23, the last slot of exp_factory;
			// positive exponents stop at 308.
			return significandIsNegative ? -0.0 : 0.0;
		}

		// The table is filled on the first parse that needs it.
		synchronized (exp_factory) {
			if (exp_factory.length == 0) {
				initExpFactory();
			}
		}


		// For exponent 345 this reads slots 23, 14 and 5, that is 1E300 * 1E40 * 1E5, which
		// overflows to infinity. For exponent 7 it reads slots 20, 10 and 7, giving 1 * 1 * 1E7.
		double exp_factor = exp_factory[(tempExponent / 100) + 20] *
			exp_factory [((tempExponent % 100) / 10) + 10] *
			exp_factory [tempExponent % 10];

		// Negative exponents divide by the factor rather than multiply by its reciprocal. A factor
		// past 1E308 is infinite, so then the hundreds are divided out first.
		if (exponent < 0) {
			// For exponent -320 this divides by 1E300 first, then by 1E20 times 1.
			d = isInfinite(exp_factor) ? d / exp_factory[(tempExponent / 100) + 20] /
				(exp_factory [((tempExponent % 100) / 10) + 10] * exp_factory [tempExponent % 10]) :
				d / exp_factor;
		}
		else {
			d = d * exp_factor;
		}

		return significandIsNegative ? -d:d;
	}

	public boolean isInfinite() {
		return isInfinite (value);
	}
	
	public static boolean isInfinite (double v) {
		return (v == Double.POSITIVE_INFINITY) ||
			(v == Double.NEGATIVE_INFINITY);
	}
	
	public boolean isNaN() {
		return isNaN (value);
	}
	
	public static boolean isNaN (double v) {
		// NaN is the only value unequal to itself.
		return (v != v);
	}

	public static native double longBitsToDouble (long bits);

	public long longValue () {
		return (long) value;
	}

	public short shortValue () {
		return (short) value;
	}
	
	public String toString () {
		return toString (value);
	}
	
	public static String toString (double d) {
		// Sixteen places is more than 8, so decimalString uses its double bounds.
		return internalToString (d, 16);
	}

	public static Double valueOf (String s) throws NumberFormatException
	{
		return new Double (internalValueOf (s));
	}
}
