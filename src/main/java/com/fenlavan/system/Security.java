package com.fenlavan.system;

/** 
 * Security is a class that offers the 
 * calculation capability to create File Digital Signatures.   
 */
public class Security
{

   private Security()
   {
   }

   /////////////////////////////////////////////////////
   // Private internal functions for SHA-1 algorithm
   /////////////////////////////////////////////////////

   // Operate on a 64 byte block of message bytes
   private static void HashBlock(byte[] MB, int index, int[] H)
   {
      // Initialize words for this block
      int[] W = new int[80];
      int t;
      
      // The first 16 schedule words are read from the block's 64 bytes, 4 bytes per word, starting
      // at index.
      for (t = 0; t < 16; t++)
         W[t] = ArrayUtils.getInt(MB, (t<<2) + index);
         
      // Each remaining word is the XOR of four earlier words, rotated left by 1.
      for (t = 16; t < 80; t++)
         W[t] = S(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16], 1);

      // Initialize hash value for this chunk
      int A = H[0], B = H[1], C = H[2], D = H[3], E = H[4];

      // There are 80 rounds in four groups of 20, each group with its own constant and mixing
      // function. Int additions wrap modulo 2^32, as SHA-1 expects.
      for (t = 0; t < 80; t++)
      {
         int Kt;
         int Temp;
         if (t < 20)
         {
            Kt = 0x5A827999;
            Temp = (B & C) | (~B & D);
         }
         else if (t < 40)
         {
            Kt = 0x6ED9EBA1;
            Temp = (B ^ C ^ D);
         }
         else if (t < 60)
         {
            Kt = 0x8F1BBCDC;
            Temp = (B & C) | (B & D) | (C & D);
         }
         else
         {
            Kt = 0xCA62C1D6;
            Temp = (B ^ C ^ D);
         }
            
         Temp += S(A, 5) + E + W[t] + Kt;
         E = D;
         D = C;
         C = S(B, 30);
         B = A;
         A = Temp;
      }
     
      // Add this block's hash to result so far
      H[0] += A;
      H[1] += B;
      H[2] += C;
      H[3] += D;
      H[4] += E;
   } // HashBlock

   // Pad the message according to SHA-1 requirements
   // Message length is returned in blocks, 64 bytes per block
   
   private static int PadMessage(byte[] Msg, int MsgLen)
   {
      // BlockNum counts the 64-byte blocks the data spans, plus one. LeftOver is the number of
      // bytes still free in the last partial block, from 1 to 64.
      int BlockNum = (MsgLen >>> 6) + 1; // 64 bytes per block
      byte LeftOver = (byte)(64 - (MsgLen & 63)); // Number of empty bytes in last block

      // Append a '1' then enough 0s to make the message multiple of 512
      Msg[MsgLen] = (byte)0x80;

      // If we can't add the length, add an extra block
      if (LeftOver > 8)
         BlockNum--;

      // Place message length at end of block
      int index = BlockNum << 6;
      // The length field starts here. The bytes up to index+59 are already zero in the fresh array
      // built by hashMessage. Only the low 32 bits of the bit count are written, at index+60.
      Msg[index + 56] = 0;
      BlockNum++;

      // Message length is in bits
      ArrayUtils.setInt(Msg, index + 60, (MsgLen << 3));
      return BlockNum;
   } // PadMessage

   // Circular shift left operation
   private static int S(int x, int n)
   {
      // Rotate left. This is used here only with n of 1, 5 and 30.
      return (x << n) | (x >>> (32-n));
   }

   ////////////////////////////////////////////////////////////////
   // Public Security access methods
   ////////////////////////////////////////////////////////////////

   /**
    * getRandom returns an integer that is random 
    * in nature.  This method can be used as a means to generate 
    * nonce values in communication of sensitive data. 
    */
   public static int getRandom()
   {
      return getSystemRandomNative();
   } // getRandom


   private static native int getSystemRandomNative();

   /** 
    * Use SHA-1 to hash a string into a 20 byte message digest.  This can
    * be used as a means to create a digital signature of a file or
    * a block of data.
    * 
    * @param MsgStr the data 
    */
      public static byte[] hashMessage(byte[] MsgStr)
      {
      int[] H = new int[5];
      H[0] = 0x67452301;
      H[1] = 0xEFCDAB89;
      H[2] = 0x98BADCFE;
      H[3] = 0x10325476;
      H[4] = 0xC3D2E1F0;

      // Allocate enough for the message plus padding
      byte[] PdMsg = new byte[MsgStr.length+128];
      // Copy message to padded message string
      System.arraycopy(MsgStr, 0, PdMsg, 0, MsgStr.length);
      int BlockNum = PadMessage(PdMsg, MsgStr.length);

      for (int i = 0; i < BlockNum; i++)
         HashBlock(PdMsg, (i << 6), H);

      // The 20-byte digest is the five chaining words, written 4 bytes each.
      byte[] hash = new byte[20];
      for (int i = 0; i < 5; i++)
         ArrayUtils.setInt(hash, (i << 2), H[i]);
      return hash;
   } // hashMessage

}
