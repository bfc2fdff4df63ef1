package java.lang;

import com.fenlavan.io.ByteToCharConverter;
import com.fenlavan.io.CharToByteConverter;
import com.fenlavan.system.ArrayUtils;

import java.io.CharConversionException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * The characters are value[offset .. offset+count-1]. The array may be shared with other strings
 * and with a StringBuffer, so the Java code here writes into value only while a constructor is
 * filling a freshly allocated array.
 */
public final class String implements Serializable
{
	/**
	 * Cached hashCode. 0 means not yet computed, so a string whose hash really is 0 is recomputed
	 * on every call.
	 */
	private transient int hash;

	char[] value;
	int offset;
	int count;

  	/**
	 * Initialzes a newly created <code>String</code> object so that it 
	 * represents an empty character sequence. Note that use of this 
	 * constructor is unnecessary since Strings are immutable.
	 */
   	public String ()
   	{
		// offset and count stay 0.
		value = new char[0];
   	}

	/*******
	 * Package visible contructor that does no length checking...To be used
	 * internally ONLY!
	 */
  	String (int offset, int count, char[] value)
  	{
	    // Keeps the caller's array without copying or bounds checks. Callers must pass a range
	    // that lies inside value and must not change those characters afterwards.
	    this.value = value;
	    this.offset = offset;
	    this.count = count;
  	}

	 /**
 	  * Initializes a newly created <code>String</code> object so that it 
	  * represents the same sequence of characters as the argument; the new
	  * string shares the character array of the argument string.
	  *
 	  * value - a <code>String</code>.
	  */
   	public String (String value)
   	{
	    // Shares the array and copies the cached hash, so no characters are copied.
	    this.value = value.value;
	    this.offset = value.offset;
	    this.count = value.count;
	    this.hash = value.hash;
   	}

	 /**
	  * Allocates a new <code>String</code> that represents the sequence 
	  * of characters currently contained in the string buffer argument.
	  * The buffer's character array is shared with the new string and the
	  * buffer is marked as shared.
	  *
	  * buffer - the string buffer
	  */
	public String (StringBuffer buffer)
   	{
		// Setting the flag and reading buffer and contains all happen under the buffer's lock, so
		// they stay consistent with a concurrent append. offset stays 0, so the string covers
		// buffer[0 .. contains-1].
		synchronized (buffer)
		{
			buffer.inCommune = true;

			value = buffer.buffer;
			count = buffer.contains;
		}
   	}

	 /**
	  * Constructs a new <code>String</code> from the specified array of 
	  * bytes, each byte becoming a character whose top 8 bits are zero.
	  */
	public String (byte[] bytes)
	{
		// hibyte 0 leaves each character's high byte as copied.
		this(bytes, 0, 0, bytes.length);
	}

	/**
	 * Allocates a new String constructed from an array
	 * of 8-bit integer values.
     	 * 
	 * ascii byte array to copy from.
	 * hibyte The top 8 bits of each 16-bit Unicode 
	 *          character.
	 */
	public String (byte[] ascii, int hibyte)
   	{
		this(ascii, hibyte, 0, ascii.length);
   	}

	 /**
	  * Allocates a new <code>String</code> that contains a subarray of the 
	  * byte array argument, each byte becoming a character whose top 8 bits
	  * are zero.
	  *
	  * @param   bytes	array that is the source of characters.
	  * @param   offset	first byte in the result.
	  * @param   length	number of bytes from the array to include.
	  */
	public String (byte[] bytes, int offset, int length)
	{
		// The byte offset becomes the third argument of the four-argument form, after hibyte 0.
		this(bytes, 0, offset, length);
	}

	 /**
	  * Allocates a new <code>String</code> constructed from a subarray of 
	  * an array of 8-bit integer values, using <code>hibyte</code> as the
	  * top 8 bits of each character.
	  *
	  * ascii - array that is the source of characters.
	  */
	public String (byte[] ascii, int hibyte, int offset, int count)
	{
		// A negative count throws NegativeArraySizeException here, before the bounds mapping
		// below.
		char[] value = new char[count];

		this.count = count;
		this.value = value;

		try 
		{
			// A source range outside ascii is reported as StringIndexOutOfBoundsException.
			ArrayUtils.arrayCopyUnequal(ascii, offset, value, 0, count);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new StringIndexOutOfBoundsException();
		}

		if(hibyte == 0)
			return;

		// The compound |= narrows to char, so only hibyte's low 8 bits survive. For example,
		// hibyte 0x1FF shifts to 0x1FF00, and 0xFF00 is kept.
		hibyte <<= 8;
		// count is the parameter here; this.count was already set above.
		while (--count >= 0)
			value[count] |= hibyte;
	}

	/***
	 * Constructs a new <code>String</code> by decoding the specified subarray of 
	 * bytes using the specified encoding.
	 *
	 * bytes array that is the source of bytes.
	 */
	public String (byte[] bytes, int offset, int length, String enc)
		throws UnsupportedEncodingException
	{
		// null from getConverter means the encoding name is not supported.
		ByteToCharConverter converter = ByteToCharConverter.getConverter(enc);

		if (converter == null)
			throw new UnsupportedEncodingException();

		// This is an upper bound on the output characters. The array is shrunk below if fewer are
		// produced.
		int count = converter.getMaxCharCount(bytes, offset, offset + length);
		int converted = 0;
		char[] value = new char[count];

		try 
		{
			// Called with zero length before converting; its result is not used.
			converter.flush(value, 0, 0);
			converted = converter.convert(bytes, offset, offset + length, value, 0, count);

			if (converted < count)
				converted += converter.flush(value, converted, count);
		} 
		catch(CharConversionException e) {}

		// A CharConversionException is swallowed. converted keeps the count reached before the
		// throw (0 if convert itself threw), and the string is cut to that length.
		if (converted < count)
		{
			char[] tmp = new char[converted];
			System.arraycopy(value, 0, tmp, 0, converted);

			count = converted;
			value = tmp;
		}

		// offset is 0 because value always starts with the first decoded character.
		this.offset = 0;
		this.count = count;
		this.value = value; 
	}

	 /**
	  * Constructs a new <code>String</code> by decoding the specified array of 
	  * bytes using the specified encoding.
	  *
	  * bytes array that is the source of bytes.
	  */
  	public String (byte[] bytes, String enc) throws UnsupportedEncodingException
   	{
		this(bytes, 0, bytes.length, enc);
   	}

	/**
	 * Allocates a new <code>String</code> so that it represents the sequence 
	 * of characters currently contained in the character array argument.
	 * The contents of the character array are copied; subsequent modification
	 * of the character array does not affect the newly created string.
	 *
	 * value - the initial value of the string
	 */
   	public String (char[] value)
   	{
		// The characters are copied, so later changes to the caller's array do not reach this
		// string.
		count = value.length;

		this.value = new char[count];
		System.arraycopy(value, 0, this.value, 0, count);
	}

	 /**
	  * Allocates a new <code>String</code> that contains a subarray of 
	  * the character array argument.  The <code>offset</code> argument is 
	  * the index of the first character of the subarray, and the 
	  * <code>count</code> argument specifies the length of the
	  * subarray. The contents of the subarray are copied; subsequent
	  * modification of the character array does not affect the newly
	  * created string.
	  *
	  * value - array that is the source of characters.
	  * offset - the initial offset.
	  * count - the length.
	  *
	  * @exception  IndexOutOfBoundsException if <code>offset</code> or 
	  *               <code>count</code> is an invalid
	  *                index into the character array.
	  */
   	public String (char[] value, int offset, int count)
   	{
		// Checked before allocating, so a negative count gives StringIndexOutOfBoundsException
		// rather than NegativeArraySizeException from new char[count].
		if(count < 0)
	 		throw new StringIndexOutOfBoundsException();

		this.value = new char[count];
		this.count = count;

		// A bad offset or range from arraycopy is mapped to StringIndexOutOfBoundsException.
		try { System.arraycopy(value, offset, this.value, 0, count); }
		catch(ArrayIndexOutOfBoundsException e)
		{ throw new StringIndexOutOfBoundsException(); }
	}

	/*******
	 * Internal method which changes case of string chars to the given 
	 * 'upwards' value.
	 */
	private String changeCase(boolean upwards)
	{
		// Always returns a new string with offset 0, even when no character changes case.
		char[] newChars = new char[count];

		changeCase(newChars, upwards);

		return new String(0, newChars.length, newChars);
	}

	/*******
	 * Internal native call too change case quickly
	 */
	private native void changeCase(char[] newChars, boolean upwards);

	 /**
	  * Returns the character at the specified index. An index ranges from
	  * <code>0</code> to <code>length() - 1</code>. The first character 
	  * of the sequence is at index <code>0</code>, the next at index
	  * <code>1</code>, and so on, as for array indexing.
	  *
	  * @param      index   the index of the character.
	  * @return     the character at the specified index of this string.
	  *             The first character is at index <code>0</code>.
	  */
	public native char charAt (int index);

	 /**
	  * Compares two strings lexicographically.
	  * The comparison is based on the Unicode value of each character in
	  * the strings.
	  *
	  * @param   str      the <code>String</code> to be compared.
	  * @return  the value <code>0</code> if the argument string is equal to
	  *          this string; a value less than <code>0</code> if this string 
	  *          is lexicographically less than the string argument; and a 
	  *          value greater than <code>0</code> if this string is 
	  *          lexicographically greater than the string argument.
	  */
   	public int compareTo (String str)
   	{
		// Equal strings return 0 without a scan. Otherwise the result is the difference of the
		// first differing chars, e.g. "ab" vs "ad" gives 'b' - 'd' = -2.
		if(equals(str)) return 0;

		char[] thisca = value;
		char[] strca = str.value;

		int thisIdx = offset;
		int strIdx = str.offset;

		for (int i = Math.min(count, str.count); i-- != 0;)
		{
	    	char tch = thisca[thisIdx++], sch = strca[strIdx++];
	    	if (tch != sch) return (tch - sch);
		}

		// Reached when one string is a prefix of the other: "ab" vs "abc" gives 2 - 3 = -1.
		return count - str.count;
   	}	

	 /**
	  * Concatenates the specified string to the end of this string.
	  * <p>
	  * If the length of the argument string is <code>0</code>, then this
	  * <code>String</code> object is returned. Otherwise, a new 
	  * <code>String</code> object is created, representing a character 
	  * sequence that is the concatenation of the character sequence
	  * represented by this <code>String</code> object and the character 
	  * sequence represented by the argument string.<p>
	  * For example:
	  * <blockquote><pre>
	  * "cares".concat("s") returns "caress"
	  * "to".concat("get").concat("her") returns "together"
	  * </pre></blockquote>
	  *
	  * @param   other   the <String> that is concatenated to the end
	  *          of this <code>String</code>.
	  * @return  a string that represents the concatenation of this object's
	  * characters followed by the string argument's characters.
	  */
   	public String concat (String other)
	{
		int otherLen = other.count;
		int thisLen = count;

		// An empty argument returns this, but an empty receiver still copies the argument.
		if (otherLen == 0) return this;

		int newLen = thisLen + otherLen;
		char[] newChars = new char[newLen];

		System.arraycopy(value, offset, newChars, 0, thisLen);
		System.arraycopy(other.value, other.offset, newChars, thisLen, otherLen);

		return new String(0, newLen, newChars);
	}

	 /**
	  * Returns a String that represents the character sequence in the 
	  * array specified.
	  *
	  * @param data the character array.
	  */
	public static String copyValueOf(char[] data) 
   	{
		return new String(data);
   	}

	 /**
	  * Returns a String that represents the character sequence in the 
	  * array specified.
	  *
	  * data the character array.
	  * offset initial offset of the subarray.
	  * count length of the subarray.
	  */
	public static String copyValueOf(char[] data, int offset, int count)
	{
		return new String(data, offset, count);
	}

	 /**
	  * Tests if this string ends with the specified suffix.
	  *
	  * @param   suffix   the suffix.
	  * @return  <code>true</code> if the character sequence represented by the
	  *          argument is a suffix of the character sequence represented by
	  *          this object; <code>false</code> otherwise. Note that the 
	  *          result will be <code>true</code> if the argument is the 
	  *          empty string or is equal to this <code>String</code> object 
	  *          as determined by the {@link #equals(Object)} method.
	  */
	public boolean endsWith(String suffix)
	{
		// The suffix is aligned to end at offset + count; a suffix longer than this string cannot
		// match, though the shared array may hold characters before offset.
		if (suffix.count > count) return false;
		try { return ArrayUtils.arrayComp(value, offset + count - suffix.count, suffix.value, suffix.offset, suffix.count); }
		catch(ArrayIndexOutOfBoundsException e) { return false; }
	}

	/******
	 * Compares this String to the specified object. The result is true if and only if the argument 
	 *is a String object that represents the same sequence of characters as this object.
	 *
	 * anObject the object to compare this String against.
	 * Returns:	true if the String are equal; 
	 *		false otherwise.
	 */
	public boolean equals(Object anObject)
	{
		return equals0(anObject);
	}

	/*******
	 * Internal native call too compare a string too an object.
	 */
	private native boolean equals0(Object anObject);

	 /**
	  * Compares this <code>String</code> to another <code>String</code>, 
	  * ignoring case considerations.  Two strings are considered to be 
	  * equal ignoring case if they are of the same length, and 
	  * corresponding characters in the two strings are equal ignoring 
	  * case.
	  *
	  * @param   s   the <code>String</code> to compare
	  *          this <code>String</code> against.
	  * @return  <code>true</code> if the argument is not <code>null</code> and 
	  *          the <code>Strings</code> are equalIgnoreCase; false 
	  *	     otherwise.
	  * @see     java.lang.Character#toLowerCase(char)
	  * @see     java.lang.Character#toUpperCase(char)
	  */
	public native boolean equalsIgnoreCase(String s);

	/**
	 * Returns the low 8 bits of each of the String's characters as a byte array.
	 */
	public byte[] getBytes()
	{
		// The length always equals count, one byte per character.
		byte[] b = new byte[count];

		ArrayUtils.arrayCopyUnequal(value, offset, b, 0, count);

		return b;
	}

	/**
	 * Copies characters from this string into the destination byte array.
	 *
	 * srcBegin index of the first character in the string to copy.
	 * srcEnd index after the last character in the string to copy.
	 * dst the destination array.
	 * dstBegin the start offset in the destination array.
	 */
	public void getBytes (int srcBegin, int srcEnd, byte[] dst, int dstBegin)
   	{
		// Copies srcEnd - srcBegin elements. An out-of-range index becomes
		// StringIndexOutOfBoundsException.
		try { ArrayUtils.arrayCopyUnequal(value, offset + srcBegin, dst, dstBegin, srcEnd - srcBegin); }
		catch(ArrayIndexOutOfBoundsException e) { throw new StringIndexOutOfBoundsException(); }
   	}

	 /**
	  * Encodes this <code>String</code> as a sequence of bytes using the named charset 
	  * storing the result into a new byte array.
	  */
	public byte[] getBytes(String enc) throws UnsupportedEncodingException
   	{
		CharToByteConverter converter = CharToByteConverter.getConverter(enc);	

		if(converter == null)
			throw new UnsupportedEncodingException();

		// The result is sized to the converter's upper bound and returned at that length. The loop
		// below flushes until converted reaches that size.
		int byteCount = converter.getMaxByteCount(value, offset, offset + count);
		byte[] ret = new byte[byteCount];

		try 
		{
			int converted = converter.convert(value, offset, offset + count, ret, 0, byteCount);

			while (converted < byteCount)
				converted += converter.flush(ret, converted, byteCount);
		}
		catch (CharConversionException e) 
		{
			// Any conversion error surfaces as UnsupportedEncodingException.
			throw new UnsupportedEncodingException("Encoding error!");
		}

		return ret;
   	}

	 /**
	  * Copies characters from this string into the destination character
	  * array.
	  * <p>
	  * The first character to be copied is at index <code>srcBegin</code>;
	  * the last character to be copied is at index <code>srcEnd-1</code>
	  * (thus the total number of characters to be copied is 
	  * <code>srcEnd-srcBegin</code>). The characters are copied into the 
	  * subarray of <code>dst</code> starting at index <code>dstBegin</code>
	  * and ending at index:
	  * <blockquote><pre>
	  *     dstBegin + (srcEnd-srcBegin) - 1
	  * </pre></blockquote>
	  *
	  * srcBegin index of the first character in the string to copy.
	  * srcEnd index after the last character in the string to copy.
	  * dst the destination array.
	  * dstBegin the start offset in the destination array.
	  */   
	public void getChars (int srcBegin, int srcEnd, char[] dst, int dstBegin)
   	{
		try { System.arraycopy(value, offset + srcBegin, dst, dstBegin, srcEnd - srcBegin); }
		catch(ArrayIndexOutOfBoundsException e) { throw new StringIndexOutOfBoundsException(); }
   	}

	 /**
	  * Returns a hashcode for this <code>String</code>. The hashcode for 
	  * a <code>String</code> object is computed as 
	  * <blockquote><pre>
	  * s[0]*33^(n-1) + s[1]*33^(n-2) + ... + s[n-1]
	  * </pre></blockquote>
	  * using <code>int</code> arithmetic, where <code>s[i]</code> is the 
	  * <i>i</i>th character of the string, <code>n</code> is the length of
	  * the string, and <code>^</code> indicates exponentiation.
	  * (The hash value of the empty string is zero.)
	  *
	  * @return  a hash code value for this object.
	  */
	public int hashCode()
	{
		if(hash == 0) 
		{
			int tmpHash = 0, start = offset, max = start + count;
			char[] ca = value;

			// Uses multiplier 33 as (h << 5) + h, and int overflow wraps. Example: "ab" hashes to
			// 97 * 33 + 98 = 3299.
			for(int i = start; i < max; i++)
				tmpHash = (tmpHash << 5) + tmpHash + ca[i];

			// Stored only after the loop, so a concurrent reader sees either 0 or the final value,
			// never a partial sum.
			hash = tmpHash;
	    	}

		return hash;
	}

	 /**
	  * Returns the index within this String of the first occurrence of the 
	  * specified character.
	  *
	  * If a character with value <code>ch</code> occurs somewhere within the
	  * sequence represented by this <code>String</code> object, then the index
	  * of the first such occurrence is returned. For values of 
	  * <code>ch</code> in the range from 0 to 0xFFFF (inclusive), this is the
	  * smallest value <i>k</i> such that:
	  * <blockquote><pre>
	  * this.charAt(<i>k</i>) == ch
	  * </pre></blockquote>
	  * is true. For other values of <code>ch</code>, it is the
	  * smallest value <i>k</i> such that:
	  * <blockquote><pre>
	  * this.charAt(<i>k</i>) == (char)ch
	  * </pre></blockquote>
	  * is true. In either case, if no such character occurs in this
	  * string, then <code>-1</code> is returned.
	  *
	  * @param   ch   a character.
	  * @return  the index of the first occurrence of the character in the
	  *          character sequence represented by this object, or 
	  *          <code>-1</code> if the character does not occur.
	  */
	public int indexOf(int ch)
	{
		return indexOf0(ch);
	}

	 /**
	  * Returns the index within this string of the first occurrence of the 
	  * specified substring. The integer returned is the smallest value
	  * <i>k</i> such that:
	  * <blockquote><pre>
	  * this.startsWith(str, <i>k</i>)
	  * </pre></blockquote>
	  * returns the value <code>true</code>, or -1 if there is none.
	  *
	  * substring the substring to search for.
	  */
	public int indexOf(String substring)
	{
		return indexOf(substring, 0);
	}

	/**
	 * Returns the index within this string of the first occurrence of the
	 * specified character, starting the search at the specified index.
	 *
	 * If a character with value <code>ch</code> occurs somewhere within the
	 * sequence represented by this <code>String</code> object at an index
	 * no smaller than <code>start</code>, then 
	 * the index of the first such occurrence is returned--that is, the
	 * smallest value <i>k</i> such that:
	 * <blockquote><pre>
	 * <i>k</i> >= <code>start</code> is true and 
	 * (this.charAt(<i>k</i>) == ch is true
	 * </pre></blockquote>
	 * or for other values of <code>ch</code>:
	 * <blockquote><pre>
	 * <i>k</i> >= <code>start</code> and 
	 * this.charAt(<i>k</i>) == (char)ch
	 * </pre></blockquote>
	 * is true. In either case, if no such character occurs in this
	 * string at or after position <code>start</code>, then 
	 * <code>-1</code> is returned.
	 *
	 * @param   ch		   a character (Unicode code point).
	 * @param   start	the index to start the search from.
	 * @return  the index of the first occurrence of the character in the
	 *          character sequence represented by this object that is greater 
	 *          than or equal to <code>start</code>, or 
	 *          <code>-1</code> if the character does not occur after  that 
	 *          point.
	 */
	public native int indexOf(int ch, int start);

	 /**
	  * Returns the index within this string of the first occurrence of the 
	  * specified substring, starting at the specified index.
	  * The integer returned is the smallest value <i>k</i> for which:
	  * <blockquote><pre>
	  *     <i>k</i> &gt;=&nbsp;Math.min(fromIndex, this.length()) && 
	  * this.startsWith(str, <i>k</i>)
	  * </pre></blockquote>
	  * If no such value of <i>k</i> exists, then -1 is returned.
	  *
	  * substring the substring for which to search.
	  * fromIndex the index from which to start the search.
	  * @return  the index within this string of the first occurrence of the 
	  *                  specified substring, starting at the specified index.
	  */
	public int indexOf (String substring, int fromIndex)
   	{
		int substringOffset = substring.offset;
		int substringCount = substring.count;

		// A negative start is clamped to 0. A start past the end gives -1, while start == count
		// can still match an empty substring.
		if (fromIndex < 0) fromIndex = 0;
		else if(fromIndex > count)
	    	return -1;

		// An empty substring matches at the clamped start.
		if(substringCount == 0) return fromIndex;
		char[] substringValue = substring.value;

		char first = substringValue[substringOffset];
		// Decremented so the first search below begins at fromIndex itself. Each failed compare
		// resumes one past the previous candidate. Example: "abcabd".indexOf("abd") fails at the
		// 'a' at 0, then matches at 3.
		fromIndex--;
		for(;;)
		{
			fromIndex = indexOf(first, fromIndex + 1);
			// a match starting here would run past the end of this string
	    	if(fromIndex == -1 || fromIndex > count - substringCount)
				return -1;

			// Compares the whole substring, including its first char, at the candidate position.
			if(ArrayUtils.arrayComp(value, offset + fromIndex, substringValue, substringOffset, substringCount))
				break;

		}

		return fromIndex;
   	}

	/*******
	 * Internal native call too find the index that a char first occured.
	 */
	private native int indexOf0(int ch);

	 /**
	  * Returns a canonical representation for this string object.
	  */
	public native String intern();

	 /**
	  * Returns the index within this string of the last occurrence of the 
	  * specified character. For values of <code>ch</code> in the range 
	  * from 0 to 0xFFFF (inclusive), the index (in Unicode code
	  * values) returned is the largest value <i>k</i> such that:
	  * <blockquote><pre>
	  * this.charAt(<i>k</i>) == ch
	  * </pre></blockquote>
	  * is true. For other values of <code>ch</code>, it is the
	  * smallest value <i>k</i> such that:
	  * <blockquote><pre>
	  * this.charAt(<i>k</i>) == (char)ch
	  * </pre></blockquote>
	  * is true.  In either case, if no such character occurs in this
	  * string, then <code>-1</code> is returned.  The
	  * <code>String</code> is searched backwards starting at the last
	  * character.
	  *
	  * @param   ch   a character.
	  * @return  the index of the last occurrence of the character in the
	  *          character sequence represented by this object, or 
	  *          <code>-1</code> if the character does not occur.
	  */
	public int lastIndexOf (int ch)
	{
		// Searches backward from the last character.
		return lastIndexOf0(ch, count - 1);
	}

	 /**
	  * Returns the index within this string of the last occurrence of the 
	  * specified character, searching backward starting at the specified 
	  * index. For values of <code>ch</code> in the range
	  * from 0 to 0xFFFF (inclusive), the index returned is the largest
	  * value <i>k</i> such that:
	  * <blockquote><pre>
	  * (this.charAt(<i>k</i>) == ch) && (<i>k</i> <= fromIndex)
	  * </pre></blockquote>
	  * is true. For other values of <code>ch</code>, it is the
	  * smallest value <i>k</i> such that:
	  * <blockquote><pre>
	  * (this.charAt(<i>k</i>) == (char)ch) && (<i>k</i> <= fromIndex)
	  * </pre></blockquote>
	  * is true. In either case, if no such character occurs in this
	  * string at or before position <code>fromIndex</code>, then 
	  * <code>-1</code> is returned.
	  *
	  * character value.
	  * The result is <code>-1</code> if there is no such character.
	  * fromIndex the start location in the string to search backwards from.
	  */
	public int lastIndexOf (int ch, int fromIndex) 
	{
		return lastIndexOf0(ch, fromIndex);
	}

	 /**
	  * Returns the index within this string of the last occurrence of the 
	  * specified substring.
	  *
	  * The last occurrence of the empty string "" is considered to occur 
	  * at the index value this.length(). The returned index is the largest 
	  * value <i>k</i> such that:
	  * <blockquote><pre>
	  * this.startsWith(str, <i>k</i>)
	  * </pre></blockquote>
	  * is true.
	  *
	  * @param   substring   the substring to search for.
	  * @return  if the string argument occurs as a substring within this 
	  *          object, then the index of the first character of the last 
	  *          substring is returned; if it does not occur as a substring, 
	  *          <code>-1</code> is returned.
	  */
   	public int lastIndexOf (String substring)
	{
		// An empty substring is found at the end, index count.
		if (substring.length() == 0) return count;
		return lastIndexOf(substring, count - 1);
	}

	 /**
	  * Returns the index within this string of the last occurrence of the 
	  * specified substring, searching backward starting at the specified index.
	  *
	  * The returned index is the largest value <i>k</i> such that:
	  * <blockquote><pre>
	  *     <i>k</i> &lt;=&nbsp;Math.min(fromIndex, this.length()) &&
	  *     this.startsWith(str, <i>k</i>)
	  * </pre></blockquote>
	  * If no such value of <i>k</i> exists, then -1 is returned.
	  *
	  * substring the substring to search for.
	  * fromIndex the index to start the search from.
	  * Returns  int the index within this string of the last occurrence 
	  * of the specified substring.
	  */
	public int lastIndexOf (String substring, int fromIndex) 
   	{
		int substringOffset = substring.offset;
		int substringCount = substring.count;

		// A negative start gives -1 before any clamping, even for an empty substring.
		if (fromIndex < 0)
	    	return -1;

		if (fromIndex > count)
	    	fromIndex = count;

		// An empty substring matches at fromIndex after it is clamped to count.
		if (substringCount == 0)
	    	return fromIndex;

		// no match can start later than count - substringCount
		if (fromIndex > count - substringCount)
			fromIndex = count - substringCount;

		// Negative only when the substring is longer than this string.
		if (fromIndex < 0)
			return -1;

		char[] substringValue = substring.value;
		char first = substringValue[substringOffset];

		// Incremented so the first backward search begins at fromIndex itself. Each miss resumes
		// one before the previous candidate. Example: "abdabc".lastIndexOf("abd") clamps to 3,
		// fails at the 'a' at 3, then matches at 0.
		fromIndex++;
		for (;;) 
		{
	    		fromIndex = lastIndexOf(first, fromIndex - 1);
	    		if (fromIndex == -1)
				return -1;

			if(ArrayUtils.arrayComp(value, offset + fromIndex, substringValue, substringOffset, substringCount))
				break;

		}

		return fromIndex;
   	}

	/*******
	 * Internal native call that preformes internal optimizations for working with last Indecies
	 */
	private native int lastIndexOf0(int ch, int fromIndex);

        /**
         * Returns the length of this string.
         * The length is equal to the number of Unicode
         * code units in the string.
	  * @return the length of the sequence of characters represented by this object.
         */
     	public native int length();

	 /**
	  * Tests if two string regions are equal.
	  * <p>
	  * A substring of this <tt>String</tt> object is compared to a substring 
	  * of the argument <tt>other</tt>. The result
	  * is true if these substrings represent identical character sequences. 
	  * The substring of this <tt>String</tt> object to be compared begins at 
	  * index <tt>toffset</tt> and has length <tt>len</tt>.  The substring of 
	  * <tt>other</tt> to be compared begins at index <tt>ooffset</tt> and 
	  * has length <tt>len</tt>. The result is <tt>false</tt> if and only if at 
	  * least one of the following is true:
	  * <ul><li><tt>toffset</tt> is negative.
	  * <li><tt>ooffset</tt> is negative.
	  * <li><tt>toffset+len</tt> is greater than the length of this 
	  * <tt>String</tt>object.
	  * <li><tt>ooffset+len</tt> is greater than the length of the other 
	  * argument.
	  * <li>There some nonnegative integer <i>k</i> less than <tt>len</tt> 
	  * such that:<blockquote><pre>
	  * this.charAt(toffset + </pre> <i>k</i> <pre>) != other.charAt(ooffset + </pre> <i>k</i> <pre>)
	  * </pre></blockquote>
	  *
	  * toffset where to start looking in the string.
	  * other string argument to compare.
	  * ooffset where to start looking in the other string.
	  * len number of characters to compare.
	  * Returns  true if the specified subregion of this string exactly matches 
	  * the specified subregion of the string argument; false otherwise. 
	  */
	public boolean regionMatches(int toffset, String other, int ooffset, int len)
   	{
		// Ranges are checked against each string's own count, since substrings share a longer
		// array.
		if(toffset < 0 || ooffset < 0 || toffset > count - len || ooffset > other.count - len) return false;

		try { return ArrayUtils.arrayComp(value, offset + toffset, other.value, other.offset + ooffset, len); }
		catch(ArrayIndexOutOfBoundsException e) { return false; }
   	}

	 /**
	  * Tests if two string regions are equal.
	  * <p>
	  * A substring of this <tt>String</tt> object is compared to a 
	  * substring of the argument other. The result is <tt>true</tt> if-- 
	  * these substrings represent character sequences that are the same, 
	  * ignoring case if and only if ignoreCase is true. The substring of 
	  * this <tt>String</tt> object to be compared begins at index 
	  * <tt>toffset</tt> and has length <tt>len</tt>. The substring of 
	  * <tt>other</tt> to be compared begins at index <tt>ooffset</tt> and
	  * has length <tt>len</tt>.--The result is <tt>false</tt> if and only 
	  * if at least one of the following is true:--<ul><li><tt>toffset</tt> 
	  * is negative.--<li><tt>ooffset</tt> is negative.--<li><tt>toffset+len</tt> 
	  * is greater than the length of this <tt>String</tt> object.
	  * <li><tt>ooffset+len</tt>is greater than the length of the other 
	  * argument.--<li>ignoreCase is <tt>false</tt> and there is some nonnegative
	  * integer <i>k</i> less than <tt>len</tt> such that:
	  * <blockquote><pre>this.charAt(toffset+</pre><i>k</i><pre>)!=other.charAt(ooffset+</pre><i>k</i><pre>)
	  * </pre></blockquote><li>ignoreCase is <tt>true</tt> and there is some nonnegative 
	  * integer <i>k</i> less than <tt>len</tt> such that: <blockquote><pre>
	  * Character.toUpperCase(this.charAt(toffset+</pre><i>k</i><pre>)) !=
	  * Character.toUpperCase(other.charAt(ooffset+</pre><i>k</i><pre>))
	  * </pre></blockquote>
	  *
	  * ignoreCase if <tt>true</tt>, ignore case when comparing characters.
	  * toffset the starting offset of the subregion in this string.
	  * other the string argument.
	  * ooffset the starting offset of the subregion in the string argument.
	  * len the number of characters to compare.
	  * Returns  <tt>true</tt> if the specified subregion of this string 
	  * matches the specified subregion of the string argument;--<tt>false</tt>
	  * otherwise. Whether the matching is exact or case insensitive depends 
	  * on the ignoreCase argument. 
	  */
	public boolean regionMatches(boolean ignoreCase, int toffset, String other,
					 int ooffset, int len)
   	{
		if (toffset < 0 || ooffset < 0 || toffset > count - len || ooffset > other.count - len) return false;

		try
		{
	    		// The exact comparison runs first. The per-character pass runs only when that
	    		// fails and ignoreCase is true.
	    		if(ArrayUtils.arrayComp(value, offset + toffset, other.value, other.offset + ooffset, len))
				return true;

			if(!ignoreCase) return false;

			char[] caThis = value;
			char[] caOther = other.value;

			for (int k1 = offset + toffset, k2 = other.offset + ooffset; len-- > 0;)
			{
		    		char c1 = caThis[k1++], c2 = caOther[k2++];
		    		if (c1 != c2)
				{
					// Only characters that differ are folded, and both sides use toUpperCase.
					if (Character.toUpperCase(c1) !=
			  			    Character.toUpperCase(c2))
			    		 return false;
		    		}
			}
		} 
		catch (ArrayIndexOutOfBoundsException e)
		{
			return false;
		}

		return true;
    	}

	 /**
	  * Returns a new string resulting from replacing all occurrences 
	  * of <code>oldChar</code> in this string with <code>newChar</code>.
	  * <p>
	  * Examples:<blockquote><pre>
	  * "mesquite in your cellar".replace('e', 'o') returns"
	  * "mosquito in your collar"
	  * "the war of baronets".replace('r', 'y') returns "the way of bayonets"
	  * "sparring with a purple porpoise".replace('p', 't') returns "starring with a turtle tortoise"
	  * </pre></blockquote>
	  *
	  * oldChar the old character.
	  * newChar the new character.
	  */
	public String replace(char oldChar, char newChar)
   	{
		if (oldChar == newChar || indexOf(oldChar) == -1)
			return this;

		char[] newChars = new char[count];

		replace0(newChars, oldChar, newChar);

		return new String(0, newChars.length, newChars);
   	}

	/*******
	 * Internal native call too replace chars quickly in a string
	 */	
	private native void replace0(char[] newChars, char oldChar, char newChar);

	 /**
	  * Tests if this string starts with the specified prefix.
	  *
	  * @param   prefix   the prefix.
	  * @return  <code>true</code> if the character sequence represented by the
	  *          argument is a prefix of the character sequence represented by 
	  *          this string; <code>false</code> otherwise.
	  *          Note also that <code>true</code> will be returned if the 
	  *          argument is an empty string or is equal to this <code>String</code> 
	  *          object as determined by the {@link #equals(Object)} method.
	  */
	public boolean startsWith(String prefix)
	{
		if (prefix.count > count) return false;
		try { return ArrayUtils.arrayComp(value, offset, prefix.value, prefix.offset, prefix.count); }
		catch(ArrayIndexOutOfBoundsException e) { return false; }
	}

	 /**
	  * Tests if this string starts with the specified prefix beginning 
	  * a specified index.
	  *
	  * @param   prefix   the prefix.
	  * @param   toffset  where to begin looking in the string.
	  * @return  <code>true</code> if the character sequence represented by the
	  *          argument is a prefix of the substring of this object starting 
	  *          at index <code>toffset</code>; <code>false</code> otherwise.
	  *          The result is <code>false</code> if <code>toffset</code> is 
	  *          negative or greater than the length of this 
	  *          <code>String</code> object; otherwise the result is the same 
	  *          as the result of the expression
	  *          <pre>
	  *          this.subString(toffset).startsWith(prefix)
	  *          </pre>
	  */
	public boolean startsWith(String prefix, int toffset) 
	{
		// The prefix must fit in this string's own count, not just in the shared array.
		if (toffset < 0 || toffset > count - prefix.count)
			return false;

		try { return ArrayUtils.arrayComp(value, offset + toffset, prefix.value, prefix.offset, prefix.count); }
		catch(ArrayIndexOutOfBoundsException e) { return false; }
	}

	 /**
	  * Returns a new string that is a substring of this string. The
	  * substring begins with the character at the specified index and 
	  * extends to the end of this string.<p>
	  * Examples:
	  * <blockquote><pre>
	  * "unhappy".substring(2) returns "happy"
	  * "Harbison".substring(3) returns "bison"
	  * "emptiness".substring(9) returns "" (an empty string)
	  * </pre></blockquote>
	  *
	  * beginIndex the beginning index, inclusive.
	  * Returns  the specified substring.
	  * @exception  IndexOutOfBoundsException  if beginIndex is negative or 
	  *          larger than the length of this <code>String</code> object.
	  */
	public String substring (int beginIndex)
   	{
		if (beginIndex < 0 || beginIndex > count)
	    		throw new StringIndexOutOfBoundsException();
		// beginIndex 0 returns this. Otherwise the new string shares value without copying, so the
		// whole array stays reachable.
		if(beginIndex == 0) return this;
		return new String(offset + beginIndex, count - beginIndex, value);
   	}

	 /**
	  * Returns a new string that is a substring of this string. The
	  * substring begins at the specified beginIndex and 
	  * extends to the character at index endIndex - 1.
	  * Thus the length of the substring is endIndex-beginIndex.
	  * <p>
	  * Examples:
	  * <blockquote><pre>
	  * "hamburger".substring(4, 8) returns "urge"
	  * "smiles".substring(1, 5) returns "mile"
	  * </pre></blockquote>
	  *
	  * beginIndex the beginning index, inclusive.
	  * endIndex the ending index, exclusive.
	  * Returns  the specified substring.
	  *
	  * @exception  IndexOutOfBoundsException  if the
	  * beginIndex is negative, or
	  * endIndex is larger than the length of
	  * this <code>String</code> object, or
	  * beginIndex is larger than
	  * endIndex.
	  */
	public String substring (int beginIndex, int endIndex)
   	{
		if(beginIndex < 0 || endIndex > count || beginIndex > endIndex)
	    		throw new StringIndexOutOfBoundsException();

		// The full range returns this. Any other range shares value, and beginIndex == endIndex
		// gives an empty string.
		if(beginIndex == 0 && endIndex == count)
	    		return this;

		return new String(offset + beginIndex, endIndex - beginIndex, value);
   	}

	 /**
	  * Converts this string to a new character array.
	  * @return  a newly allocated character array whose length is the length of 
	  *               this <code>String</code> and whose contents are initialized 
	  *               to contain the character sequence represented by this 
	  *               <code>String</code> object.
	  */
	public char[] toCharArray()
	{
		int len = count;
		char[] ca = new char[len];

		// Always a fresh copy, so callers may modify it.
		System.arraycopy(value, offset, ca, 0, len);

		return ca;
	}

	 /**
	  * Converts all of the characters in this <code>String</code> to lower 
	  * case.
	  *
	  * @return  the String, converted to lowercase.
	  */
	public String toLowerCase()
	{
   		return changeCase(false);
	}

	 /**
	  * Converts all of the characters in this <code>String</code> to lower 
	  * case. The given <code>Locale</code> is ignored.
	  *
	  * @param locale ignored
	  * @return  the String, converted to lowercase.
	  */
	public String toLowerCase(Locale locale)
	{
	    // The locale is ignored; this behaves the same as toLowerCase().
	    return changeCase(false);
	}

	 /**
	  * Returns this object itself.   This method exists solely for 
	  * naming-compatibility with other classes.
	  *
	  * @return the string itself.
	  */
	public String toString ()
	{
		return this;
	}

	 /**
	  * Converts all of the characters in this <code>String</code> to upper
	  * case.
	  *
	  * @return  the String, converted to uppercase.
	  */
	public String toUpperCase ()
	{
   		return changeCase(true);
	}

	 /**
	  * Converts all of the characters in this <code>String</code> to upper
	  * case. The given <code>Locale</code> is ignored.
	  *
	  * @param locale ignored
	  * @return  the String, converted to uppercase.
	  */
	public String toUpperCase(Locale locale)
	{
	    // The locale is ignored; this behaves the same as toUpperCase().
	    return changeCase(true);
	}

	 /**
	  * Returns a copy of the string, with leading and trailing whitespace omitted.
	  * <p>
	  * If this <code>String</code> object represents an empty character
	  * sequence, or the first and last characters of character sequence 
	  * represented by this <code>String</code> object both have codes 
	  * greater than <code>'&#92;u0020'</code> (the space character), then a 
	  * reference to this <code>String</code> object is returned.
	  * <p>
	  * Otherwise, if there is no character with a code greater than 
	  * <code>'&#92;u0020'</code> in the string, then an empty string is
	  * returned.
	  * <p>
	  * Otherwise, let <i>k</i> be the index of the first character in the 
	  * string whose code is greater than <code>'&#92;u0020'</code>, and let
	  * <i>m</i> be the index of the last character in the string whose code
	  * is greater than <code>'&#92;u0020'</code>. A <code>String</code>
	  * representing the substring of this string that 
	  * begins with the character at index <i>k</i> and ends with the 
	  * character at index <i>m</i>-that is, the result of 
	  * <code>this.substring(</code><i>k</i><code>, </code><i>m</i><code> + 1)</code>
	  * is returned.
	  *
	  * @return  A copy of this string with leading and trailing white 
	  *            space removed, or this string if it has no leading or 
	  *            trailing white space.
	  */
	public String trim ()
   	{
		int start = 0, end = count;
		if (end == 0) return this;
		int index = offset;
		char[] ca = value;

		// Counts leading characters <= ' '. The break stops the count at end when every character
		// is whitespace.
		while(ca[index++] <= ' ')
			if (++start >= end) break;

		index = offset + end;

		// Moves end back over trailing characters <= ' ' without passing start. Example: " a "
		// gives start 1 and end 2, so substring(1, 2) is "a".
		do { index--; }
		while(ca[index] <= ' ' && --end > start);

		if(start == 0 && end == count)
	    		return this;

		else if (start > end)
			return this.substring(0, 0);

		return this.substring(start, end);
   	}

	 /**
	  * Returns the string representation of the <code>char</code> 
	  * argument.
	  *
	  * data   a <code>char</code>.
	  * @return  a newly allocated <code>String</code> of length <code>1</code> 
	  *          containing as its single character the argument
	  *          <code>data</code>.
	  */
	public static String valueOf(char data)
   	{
		char[] ca = {data};
		// The one-element array is new, so the unchecked constructor may keep it.
		return new String(0, 1, ca);
   	}

	 /**
	  * Returns the string representation of the <code>double</code> 
	  * argument.
	  *
	  * f   a <code>double</code>.
	  * @return  the result of <code>Double.toString(f)</code>.
	  */
	public static String valueOf(double f) 
   	{
		return Double.toString(f);
   	}

	 /**
	  * Returns the string representation of the <code>float</code> 
	  * argument.
	  *
	  * f   a <code>float</code>.
	  * @return  the result of <code>Float.toString(f)</code>.
	  */
	public static String valueOf(float f)
	{
		return Float.toString(f);
	}

	 /**
	  * Returns the string representation of the <code>int</code> 
	  * argument.
	  *
	  * i   an <code>int</code>.
	  * @return  the decimal representation of <code>i</code>.
	  */
	public static String valueOf(int i)
	{
		return Integer.toString(i, 10);
	}

	 /**
	  * Returns the string representation of the <code>long</code> 
	  * argument.
	  *
	  * l   a <code>long</code>.
	  * @return  the result of <code>Long.toString(l)</code>.
	  */
	public static String valueOf(long l) 
	{
		return Long.toString(l);
	}

	 /**
	  * Returns the string representation of the <code>Object</code> 
	  * argument.
	  *
	  * obj   a <code>Object</code>.
	  * @return  if the argument is <code>null</code>, then a string equal to 
	  *          <code>"null"</code>; otherwise, the result of the expression
	  * <code>obj.toString()</code>
	  * @see     java.lang.Object#toString()
	  */
	public static String valueOf(Object obj)
   	{
		// A null argument gives the literal "null".
		return (obj == null) ? "null" : obj.toString();
   	}

	 /**
	  * Returns the string representation of the <code>boolean</code> 
	  * argument.
	  *
	  * b   a <code>boolean</code>.
	  * @return  <code>"true"</code> or <code>"false"</code>.
	  */
	public static String valueOf(boolean b)
	{
		return b ? "true" : "false";
	}

	 /**
	  * Returns the string representation of the <code>char</code> 
	  * array argument.
	  *
	  * data   a <code>char</code> array.
	  * @return  a newly allocated <code>String</code> containing a copy of
	  *          the characters of <code>data</code>.
	  */
	public static String valueOf(char[] data) 
	{
		return new String(data);
	}

	 /**
	  * Returns the string representation of a subarray 
	  * of the <code>char</code> argument.
	  *
	  * data     a <code>char</code> array.
	  * offset   the initial offset into the character array.
	  * count   the length of the subarray.
	  * @return  a newly allocated <code>String</code> of length <code>count</code> 
	  *          containing the subarray of <code>data</code> starting at
	  *          <code>offset</code>.
	  */
	public static String valueOf(char[] data, int offset, int count)
   	{
		return new String(data, offset, count);
   	}
}
