/*
 * Keeps a growable, synchronized character sequence in buffer[0..contains). Each mutating method
 * first makes room, then shifts or copies characters, then updates contains. Growth always
 * allocates a fresh array sized by one rule: the old length plus one, shifted left by two, raised
 * to the needed size if that is larger. The inCommune flag marks the array as shared, so mutators
 * that write in place without growing call defect() first.
 */
package java.lang;

import java.io.Serializable;

public final class StringBuffer implements Serializable
{
	/**
	 * Its length is the capacity; only the first contains slots are meaningful, and slots past
	 * them may hold stale characters.
	 */
	char[] buffer;
	int contains;
	/**
	 * While true, the array must not be written in place; defect() gives this buffer a private
	 * copy first.
	 */
	boolean inCommune=false;

	public StringBuffer()
	{
		buffer=new char[16];
	}
	
	public StringBuffer(int length)
	{
		buffer=new char[length];
	}
	
	/**
	 * A null argument becomes the four characters of "null". The capacity is the content plus 16
	 * spare slots, read straight from String's package-visible value, offset and count.
	 */
	public StringBuffer(String str)
	{
		if(str==null)str="null";
		contains=str.count;
		buffer=new char[contains+16];
		System.arraycopy(str.value,str.offset,buffer,0,contains);
	}

	public synchronized StringBuffer append(char c)
	{
		if(contains+1>buffer.length)
		{
			char old[]=buffer;
			// Since + binds before <<, this is (length+1)*4, so 16 grows to 68; it always exceeds
			// contains+1, so no larger size is needed here.
			buffer=new char[buffer.length+1<<2];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		buffer[contains++]=c;
		return this;
	}

	public StringBuffer append(double d)
	{
		return append(Double.toString(d));
	}
	
	public StringBuffer append(float f)
	{
		return append(Float.toString(f));
	}
	
	public StringBuffer append(int i)
	{
		return append(Integer.toString(i,10));
	}

	public StringBuffer append(long l)
	{
		return append(Long.toString(l));
	}

	public StringBuffer append(Object obj)
	{
		return append(String.valueOf(obj));
	}

	public synchronized StringBuffer append(String str)
	{
		if(str==null)str="null";
		int len=str.count;
		int newCount=contains+len;
		if(newCount>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			// The larger of the two sizes wins: with capacity 16 holding 10 characters, appending
			// 100 needs 110, and 110 beats 68.
			buffer=new char[size<newCount?newCount:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		System.arraycopy(str.value,str.offset,buffer,contains,len);
		contains=newCount;
		return this;
	}
	
	public StringBuffer append(boolean b)
	{
		return append(b?"true":"false");
	}
	
	public StringBuffer append(char[] str)
	{
		return append(str,0,str.length);
	}
	
	public synchronized StringBuffer append(char[] str, int offset, int len)
	{
		int newCount=contains+len;
		if(newCount>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<newCount?newCount:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		System.arraycopy(str,offset,buffer,contains,len);
		contains=newCount;
		return this;		
	}
	
	public int capacity()
	{
		return buffer.length;
	}
	
	public synchronized char charAt(int index)
	{
		// The bound is contains, not capacity, so stale slots are never returned.
		if(index>=0 && index<contains)
		return buffer[index];
		else throw new StringIndexOutOfBoundsException(index);
	}

	private final void defect()
	{
		//gives this buffer its own copy of the characters so it no longer shares them
		char old[]=buffer;
		// Keeps the same capacity and copies only the used part.
		buffer=new char[old.length];
		System.arraycopy(old,0,buffer,0,contains);
		inCommune=false;
	}

	public synchronized void ensureCapacity(int minimumCapacity)
	{
		// Never shrinks; asking 20 of capacity 16 gives 68, while asking 100 gives exactly 100.
		if(minimumCapacity>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<minimumCapacity?minimumCapacity:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
	}

	public synchronized void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin)
	{
		if(srcBegin<0 || srcBegin>contains)
			throw new StringIndexOutOfBoundsException(srcBegin);
		if(srcEnd<0 || srcEnd>contains)
			throw new StringIndexOutOfBoundsException(srcEnd);
		System.arraycopy(buffer,srcBegin,dst,dstBegin,srcEnd-srcBegin);
	}

	public synchronized StringBuffer insert(int offset, char c)
	{
		int newCount=contains+1;
		if(newCount>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<newCount?newCount:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		// System.arraycopy handles overlapping ranges within one array, so the tail moves right by
		// one safely.
		System.arraycopy(buffer,offset,buffer,offset+1,contains-offset);
		buffer[offset]=c;
		contains=newCount;
		return this;
	}

	public StringBuffer insert(int offset, double d)
	{
		return insert(offset, Double.toString(d));
	}

	public StringBuffer insert(int offset, float f)
	{
		return insert(offset, Float.toString(f));
	}

	public StringBuffer insert(int offset, int i)
	{
		return insert(offset, Integer.toString(i,10));
	}

	public StringBuffer insert(int offset, long l)
	{
		return insert(offset, Long.toString(l));
	}

	public StringBuffer insert(int offset, Object obj)
	{
		return insert(offset, String.valueOf(obj));
	}

	public synchronized StringBuffer insert(int offset, String str)
	{
		if(offset<0 || offset>contains)
			throw new StringIndexOutOfBoundsException();
		if(str==null)str="null";
		int len=str.count;
		int newCount=contains+len;
		if(newCount>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<newCount?newCount:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		// The gap of len slots is opened before the characters are copied in; the other order
		// would shift the new characters away.
		System.arraycopy(buffer,offset,buffer,offset+len,contains-offset);
		System.arraycopy(str.value,str.offset,buffer,offset,len);
		contains=newCount;
		return this;
	}

	public StringBuffer insert(int offset, boolean b)
	{
		return insert(offset, b ? "true" : "false");
	}

	public synchronized StringBuffer insert(int offset, char[] str)
	{
		if(offset<0 || offset>contains)
			throw new StringIndexOutOfBoundsException();
		int len=str.length;
		int newCount=contains+len;
		if(newCount>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<newCount?newCount:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(inCommune)defect();
		System.arraycopy(buffer,offset,buffer,offset+len,contains-offset);
		System.arraycopy(str,0,buffer,offset,len);
		contains=newCount;
		return this;
	}

	public int length()
	{
		return contains;
	}
	
	public synchronized StringBuffer reverse()
	{
		if(inCommune)defect();
		// Swaps mirror pairs from the middle outward; for contains 5, i runs 1 then 0, and index 2
		// stays put.
		for(int i=contains/2-1; i>=0; i--)
		{
			char c=buffer[i];
			buffer[i]=buffer[contains-i-1];
			buffer[contains-i-1]=c;
		}
		return this;
	}
	
	public synchronized void setCharAt(int index, char ch)
	{
		if(index<0 || index>=contains)
			throw new StringIndexOutOfBoundsException(index);
		if(inCommune)defect();
		buffer[index]=ch;
	}
	
	public synchronized void setLength(int newLength)
	{
		if(newLength<0)
		throw new StringIndexOutOfBoundsException(newLength);
		// A new Java array is already zero-filled, so only the in-place branch below fills
		// explicitly.
		if(newLength>buffer.length)
		{
			char old[]=buffer;
			int size=buffer.length+1<<2;
			buffer=new char[size<newLength?newLength:size];
			System.arraycopy(old,0,buffer,0,contains);
			inCommune=false;
		}
		else if(newLength>contains)
		{
			if(inCommune)defect();
			// Slots between the old and new length may hold characters left by an earlier shrink,
			// so they are zeroed. Shrinking only lowers contains and writes nothing, so it skips
			// defect().
			for(int i=contains; i<newLength; i++)buffer[i]=(char)0;
		}
		contains=newLength;
	}

	public String toString()
	{
		// Hands this buffer itself to the String constructor rather than a copy of its characters.
		return new String(this);
	}
}
