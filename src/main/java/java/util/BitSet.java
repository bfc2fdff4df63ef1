package java.util;

import java.io.Serializable;

/** This class implements a dynamically-sized set of bits.  By default, it
 * starts with 64 bits in length, but this number can be set to any length.
 * The number can also be changed dynamically if an index greater than the
 * current length is accessed.  All bits in an instance of this are originally 0.
 *
 * @see java.lang.Boolean
 * @see java.lang.Integer
 */
public class BitSet implements Serializable, Cloneable
{
   /**
    * Bit n lives in word n >> 5 at position n & 31. The constructor and checkSize both keep the
    * word count even, and hashCode reads the words in pairs.
    */
   private int[] bits;

   /** Constructs a 64 bit BitSet
    */
   public BitSet ()
   {
      this (64);
   }

   /** Constructs a BitSet large enough to hold <I>nbits</I> bits, all of which
    * are initially 0.
    */
   public BitSet (int nbits)
   {
      // Negative sizes are rejected. Otherwise the count is rounded up to whole 32-bit words, then
      // to an even word count: 0 bits gives 0 words, 1 or 64 bits give 2, and 65 bits give 4.
      if (nbits < 0)
         throw new java.lang.NegativeArraySizeException ();

      // we need 1 entry for every 32 bit.
      // >> is used instead of / for speed.  (32 = 2 ^ 5)
      nbits = (nbits + 31) >> 5;  // + 31 so 0 size leads to 0 array

      // make the length an even number of entries
      if ((nbits & 0x1) == 1)
         nbits ++;

      // now create the array of bits
      bits = new int [nbits];
   }

   /** Performs a logical AND between this BitSet and the parameter, and places
    * the result into this one. For instance, if the value of this Bitset is
    * 11100_2 and the parameter is 01101_2, then this Bitset will contain
    * 01100_2.
    */
   public void and (BitSet set)
   {
      binaryOperation (set, 0);
   }

   /** Implements the internals of the binary math functions with the desired
    * functionality specified by <I>operation</I>
    */
   private void binaryOperation (BitSet set, int operation)
   {
      // check our operands
      if (this == set)
      {
         // With itself as operand, AND and OR leave the bits unchanged and XOR clears every word.
         // The early return skips the lock ordering below.
         if (operation == 2)   // XOR Operation
         {
            synchronized (this)
            {
               for (int i=0; i < bits.length; i++)
                  bits [i] = 0;
            }
         }

         return;
      }

      // make sure our locks are recieved in order
      BitSet a = this;
      BitSet b = set;

      // Both monitors are always taken in identity-hash order, so a.and(b) and b.and(a) on two
      // threads lock in the same order.
      if (System.identityHashCode (a) > System.identityHashCode (b))
      {
         a = set;
         b = this;
      }

      synchronized (a)
      {
         synchronized (b)
         {
            // we need to do this on the shortest |bits| if we are doing AND
            int len = (bits.length < set.bits.length) ? bits.length : set.bits.length;

            // len is the shorter word count. Only words present in both arrays can be combined
            // directly.
            switch (operation)
            {
               case 0:  // AND
               {
                  for (int i=0; i < len; i++)
                     bits [i] &= set.bits [i];

                  // zero the rest of us
                  for (int i=bits.length; i-- > len; )
                     bits [i] = 0;

                  break;
               }

               // OR first grows this set to the operand's length, then merges every operand word;
               // this set's extra words stay as they are. An operand of 4 words gives
               // maxBitIndex(3) = 127, so checkSize asks for 4 words. An empty operand gives -1,
               // which checkSize ignores.
               case 1:  // OR
               {
                  // we need to check to make sure we have room
                  checkSize (maxBitIndex (set.bits.length - 1));

                  // we need to do this on the longest |bits| if we are doing OR
                  for (int i=set.bits.length; i-- > 0; )
                     bits [i] |= set.bits [i];
 
                  break;
               }

               // XOR touches the shared words first. Words that only the operand has are handled
               // below.
               case 2:  // XOR
               {
                  for (int i=0; i < len; i++)
                     bits [i] ^= set.bits [i];

                  // check for rest of set destination
                  if (bits.length < set.bits.length)
                  {
                     // we need to check to make sure we have room
                     checkSize (maxBitIndex (set.bits.length - 1));

                     // After growing, this set's new words are zero, so XOR with the operand
                     // reduces to copying its words.
                     for (int i=bits.length; i-- > len; )
                        bits [i] = set.bits [i];
                  }
               }
            }
         }
      }
   }

   /** Checks <I>bit</I> index to ensure that the number of bits is enough to
    * include that index.
    */
   private synchronized void checkSize (int bit)
   {
      // A negative index asks for no room, as with an empty operand of OR.
      if (bit < 0)
         return;

      // make sure we have enough bytes
      bit = (bit >> 5) | 1;  // ensure at least one becuase it is the whole
                             // range and not just check 1 means add one
      bit++;

      // The count just computed is even and covers the bit's word: bit 40 needs 2 words, and bits
      // 64 or 100 need 4. The check and the copy share one lock, so a smaller array never replaces
      // a larger one grown meanwhile by another thread.
      if (bit > bits.length)
      {
         // Existing words are copied over and any added words start as zero, so no set bit is lost
         // by growing.
         int[] temp = new int [Math.max (bits.length >> 1, bit)];

         synchronized (this)
         {
            System.arraycopy (bits, 0, temp, 0, bits.length);

            bits = temp;
         }
      }
   }


   /** Sets the value of the specified <I>bit</I> index to false. Resizing is
    * accomplished automatically if the index is greater than the size of this
    * instance.
    */
   public void clear (int bit)
   {
      if (bit < 0)
         throw new java.lang.IndexOutOfBoundsException ();

      // we need to check to make sure we are in bounds here
      checkSize (bit);

      // clear the bit
      synchronized (this)
      {
         // Growing first lets clearing an index past the end succeed, at the cost of a larger
         // array.
         bits [bit >> 5] &= ~mask (bit);
      }
   }

   /** Returns a cloned object of this instance of BitSet. The cloned object is a
    * new instance of BitSet and is the same length as this instance.
    */
   public synchronized Object clone ()
   {
      BitSet retVal;

      try
      {
         // super.clone shares the same array, so it is replaced with a copy below and the two sets
         // change independently.
         retVal = (BitSet) super.clone ();
      }
      catch (java.lang.CloneNotSupportedException e)
      {
         // should never be thown
         return null;
      }

      // we need to copy the arrays
      retVal.bits = new int [bits.length];

      System.arraycopy (bits, 0, retVal.bits, 0, bits.length);

      return retVal;
   }

   /** Returns true if the object is a BitSet and represents the same data (also
    * agnostic to the current length) of this bit set.
    *
    * @see java.util.BitSet#hashCode
    */
   public boolean equals (Object obj)
   {
      if (obj == null)
         return false;

      if (!(obj instanceof BitSet))
         return false;

      BitSet set = (BitSet) obj;

      // make sure our locks are recieved in order
      BitSet a = this;
      BitSet b = set;

      if (System.identityHashCode (a) > System.identityHashCode (b))
      {
         a = set;
         b = this;
      }

      synchronized (a)
      {
         synchronized (b)
         {
            // we need to do this on the shortest |bits| if we are doing equals
            boolean mine;
            // mine is true when this set is the shorter one. Then the other set's extra words must
            // all be zero, so sets of different length holding the same bits are equal.
            int len = (mine = (bits.length < set.bits.length)) ? bits.length : set.bits.length;

            for (int i=0; i < len; i++)
               if (bits [i] != set.bits [i])
                  return false;

            // check the longer set's remaining words to ensure 0
            int[] temp = mine ? set.bits : bits;

            for (int i=len; i < temp.length; i++)
               if (temp [i] != 0)
                  return false;

            return true;
         }
      }
   }

   /** Returns the value of the specified <I>bit</I> index. An index greater
    * than the size of this instance reads as false.
    */
   public boolean get (int bit)
   {
      if (bit < 0)
         throw new java.lang.IndexOutOfBoundsException ();

      int temp = bit >> 5;

      synchronized (this)
      {
         // Reading past the array returns false and never grows it, unlike set and clear.
         if (temp >= bits.length)
            return false;  // already cleared

         return ((bits [temp] & mask (bit)) != 0);
      }
   }

   /** Returns the hash code of this instance of BitSet.
    *
    * @see java.util.BitSet#equals
    */
   public synchronized int hashCode ()
   {
      long hash = 1234;

      synchronized (this)
      {
         // Each step packs word i as the high half and word i-1 as the low half of a long,
         // weighted by the pair number plus one. With 4 words, words 3 and 2 are weighted 2 and
         // words 1 and 0 are weighted 1. Zero words change nothing, which keeps the result
         // consistent with equals across lengths.
         for (int i=bits.length; --i >= 0; )
         {
            long temp = bits [i--];
            temp = temp << 32 | ((long) bits [i]) & 0xFFFFFFFFL;
            hash ^= temp * ((i >> 1) + 1);
         }
      }

      // Folds the 64-bit value into an int by XOR of its halves.
      return (int) (hash >> 32 ^ hash);
   }

   /** Returns a mask of where bit b fits into a 32 bit integer
    */
   private static int mask (int b)
   {
      // b & 0x1F is the bit's position inside its word: bit 37 gives 1 << 5.
      return 1 << (b & 0x1F);
   }

   /** Returns maximum bit index for the given int
    */
   private static int maxBitIndex (int index)
   {
      // << is used instead of * for speed.  (32 = 2 ^ 5)
      return (index << 5) + 31;
   }

   /** Performs a logical OR between this BitSet and the parameter, and places
    * the result into this one. For instance, if the value of this Bitset is
    * 11100_2 and the parameter is 01101_2, then this Bitset will contain
    * 01101_2.
    */
   public void or (BitSet set)
   {
      binaryOperation (set, 1);
   }

   /** Sets the value of the specified <I>bit</I> index to true. Resizing is
    * accomplished automatically if the index is greater than the size of this
    * instance.
    */
   public void set (int bit)
   {
      if (bit < 0)
         throw new java.lang.IndexOutOfBoundsException ();

      // we need to check to make sure we are in bounds here
      checkSize (bit);

      // set the bit
      synchronized (this)
      {
         bits [bit >> 5] |= mask (bit);
      }
   }

   /** Returns the length of this instance.
    */
   public int size ()
   {
      // This is the capacity in bits, not the highest set bit: the default set reports 64.
      return (bits.length << 5);
   }

   /** Returns a string formas a comma-separated list of the integers, surrounded
    * by braces.
    */
   public synchronized String toString ()
   {
      StringBuffer retVal = new StringBuffer ("{");
      boolean sep = false;

      // Walks every bit up to the capacity and tests each with get. The lock is reentrant, so
      // nesting it inside this synchronized method is allowed.
      for (int i=0, size = size (); i < size; i++)
      {
         if (get (i))
         {
            if (sep)
            {
               retVal.append (", ");
            }
            else
            {
               sep = true;
            }

            retVal.append (i);
         }
      }

      return retVal.append ("}").toString ();
   }

   /** Performs a logical XOR between this BitSet and the parameter, and places
    * the result into this one. For instance, if the value of this Bitset is
    * 11100_2 and the parameter is 01101_2, then this Bitset will contain
    * 10001_2.
    */
   public void xor (BitSet set)
   {
      binaryOperation (set, 2);
   }
}
