package java.io;

import com.fenlavan.system.ArrayUtils;

/**
 * This class parses textual input from an InputStream. The input data stream
 * is broken into a series of tokens.  Call nextToken to retrieve the next
 * token in the stream. If you call nextToken on an empty stream, a StreamTokenizer
 * will just return TT_EOF.
 * <p>
 * You can mark this token as a numeric value by checking type for TT_NUMBER
 * and storing the numeric value into nval.  Tokens can also be a sequence of
 * characters by checking type for TT_WORD.  The characters in the token will
 * be contained in sval.
 * <p>
 * The type method can also be the ordinary character itself, in which case that
 *  is the type of the token.
 * <p>
 * A StreamTokenizer can recognize word, number, quoted string  and  commments.
 * <ul>
 * <li>Words consist of alphabetic and numeric characters.
 * <li>Numbers  consist  of  numeric characters, period (.), and negative sign (-)
 * </ul>
 */
public class StreamTokenizer
{

/**
 * This is a reserved token to mean that there is no  current token. It does
 * not mean that the end of stream has been reached.
 */
public int ttype = -4;

/**
 * This value indicates that the end of stream has been reached
 */
public static final int TT_EOF = -1;

/**
 * This value indicates that the end of a line has been reached
 */
public static final int TT_EOL = '\n';

/**
 * This value indicates that an alphabetic token has been found. The string is
 * in sval.
 */
public static final int TT_WORD = -3;

/**
 * This value indicates that a numeric token has been found. The value of the
 * token is in nval.
 */
public static final int TT_NUMBER = -2;

/**
 * If the current token is a word token, this field contains a String giving the
 * characters of the token.
 */
public String sval;

/**
 * If the current token is a number token, this field contains that number.
 */
public double nval;

/**
 * The character type of each of the 256 byte values
 */
private byte[] tokenTable;
/**
 * Table entries are bit sets, and every test masks with &, so one character may carry several
 * flags at once.
 */
private static final byte ALPHABETIC = 0x01;
private static final byte WHITESPACE = 0x02;
private static final byte COMMENT    = 0x04;
private static final byte QUOTE      = 0x08;
private static final byte NUMBER     = 0x10;

/**
 * Set by eolIsSignificant. When false, '\n' falls to the table, where it is whitespace by default.
 */
private boolean newLineMode;
private boolean slashSlashMode;
private boolean slashStarMode;
private boolean lowerCaseMode;

private LineNumberReader in;

/**
 * Set by pushBack. The next nextToken clears it and returns ttype again without reading.
 */
private boolean pushed;

// The buffer needed to format string tokens
private StringBuffer buffer;

// A character read ahead that still has to be processed, or TT_EOF if none
private int oopsChar = TT_EOF;

private static final String TOKEN_STR = "Token[";
private static final String EOF_STR   = "EOF";
private static final String EOL_STR   = "EOL";
private static final String N_STR     = "n=";
private static final String LINE_STR  = "], line ";

/**
 * Initialize a new StreamTokenizer with specified InputStream,
 * enabling number parsing, '/' as a comment character, and eol treated
 * as whitespace.
 *
 * @param          is input stream
 */
public StreamTokenizer(InputStream is)
{
  in = new LineNumberReader(new InputStreamReader(is));

  // Must run in every constructor, because tokenTable stays null until initTable builds it.
  initTable();
}

/**
 * Initialize a new StreamTokenizer with specified reader,
 * enabling number parsing, '/' as a comment character, and eol treated
 * as whitespace.
 *
 * @param          r reader object
 */
public StreamTokenizer(Reader r)
{
  // An existing LineNumberReader is reused, so its line count carries on.
  if (r instanceof LineNumberReader)
  {
    in = (LineNumberReader) r;
  }
  else
  {
    in = new LineNumberReader(r);
  }

  initTable();
}

/**
  * This method sets the comment character for this tokenizer.  This means
  * that all characters from this comment character to the  end  of  the line
  * will  be  skipped  and will not be part of any parsed token.  By
  * default, '/' is the comment character.
  *
  * @param ch The ASCII value of the comment character
  */
public void commentChar(int ch)
{
  synchronized (this)
  {
    // Values outside 0..255 are ignored.
    if (ch > -1 && ch < 256)
    {
      // Plain assignment replaces all flags. For a digit, this also drops NUMBER.
      tokenTable[ch] = COMMENT;
    }
  }
}

/**
 * This method specifies whether the end of line character are treated as
 * whitespace or not.
 *
 * @param flag `true` if EOL is a token, `false` otherwise.
 */
public void eolIsSignificant(boolean flag)
{
  newLineMode = flag;
}

/**
 * Initialize the table used to build tokens.
 * <p>
 * Special meaning:
 * <ul>
 * <li>Letters -- 'A' .. 'Z' and 'a' .. 'z' are word characters
 * <li>Blanks -- 0x00 .. ' ' are white space
 * </ul>
 */
private void initTable()
{
  // Create the buffer needed to format string tokens
  buffer = new StringBuffer();

  // Now create the default table
  byte[] tokenTable = new byte[256];

  // Mark A-Z and a-z as alphabetic tokens
  ArrayUtils.arrayFill(tokenTable, 'A', (0x5A + 1), ALPHABETIC);
  // The end index is exclusive, hence 0x7A + 1 so that 'z' is included.
  ArrayUtils.arrayFill(tokenTable, 'a', (0x7A + 1), ALPHABETIC);

  // Mark all control and space characters as whitespace
  ArrayUtils.arrayFill(tokenTable, 0, (0x20 + 1), WHITESPACE);

  // Mark "/" as a comment character
  tokenTable['/']  = COMMENT;

  // Mark "'" and "\"" as quote characters
  tokenTable['\''] = QUOTE;
  tokenTable['\"'] = QUOTE;

  // Mark digits as numeric characters
  this.tokenTable = tokenTable;
  // The table must be stored in the field first, because parseNumbers works on this.tokenTable.
  parseNumbers();
}

/**
 * This methods returns the current line number being read.
 *
 * @return The current line number
 */
public int lineno()
{
  return(in.getLineNumber());
}

/**
 * This methods specifies whether or not word token that are issued have any
 * upper case characters converted to lower case.
 *
 * @param fl `true` to force lower case, `false` otherwise
 */
public void lowerCaseMode(boolean fl)
{
  lowerCaseMode = fl;
}

/**
 * This method reads the next token from the stream.
 *
 * @throws IOException If an I/O error occurs
 */
public int nextToken() throws IOException
{
  synchronized (this)
  {
    if (!pushed)
    {
      // Cache instance vars in local variables
      LineNumberReader in = this.in;
      byte[]  tt          = tokenTable;
      int     ch;
      byte    type;

      do
      {
        // oopsChar holds one character of lookahead. TT_EOF means none is pending, so a read-ahead
        // end of file is simply read again from the reader.
        if (oopsChar != TT_EOF)
        {
          ch = oopsChar;
          oopsChar = TT_EOF;
        }
        else
        {
          ch = in.read();
        }

        if (ch == TT_EOF)
        {
          ttype = TT_EOF;
          return(ttype);
        }
        else if ((ch == '\n') && newLineMode)
        {
          ttype = '\n';
          return(ttype);
        }

        // Characters above 255 index the table by their low byte, so 0x141 is classified as 0x41,
        // 'A', but keep their own value in the token.
        type = tt[ch & 0xFF];

        // Check to see if this is the start of a comment
        if (ch == '/')
        {
          // The character after '/' is read ahead. If it starts no comment of a mode that is on, it
          // stays pending and the '/' is classified by the table.
          if (slashSlashMode)
          {
            // Check for another slash
            oopsChar = in.read();
            if (oopsChar == '/')
            {
              // This is a comment, so eat characters until the end of the line
              oopsChar = '\n';
              type     = WHITESPACE;

              in.readLine(); // This discards the rest of the line
            }
          }
          if (slashStarMode)
          {
            // Check for a star, unless the check for a second slash has already read it ahead
            if (!slashSlashMode)
            {
              oopsChar = in.read();
            }
            // If the next character is not '*', it stays pending as lookahead.
            if (oopsChar == '*')
            {
              // Inside the comment, oopsChar serves as the loop's own one-character pushback.
              oopsChar = TT_EOF;

              // This is a comment, so eat characters until the terminator
              while (true)
              {
                // Get the next character
                if (oopsChar == TT_EOF)
                {
                  ch = in.read();
                }
                else
                {
                  ch = oopsChar;
                  oopsChar = TT_EOF;
                }

                // If the char is EOF, then return an EOF token
                if (ch == TT_EOF)
                {
                  // A comment that never closes ends the input as TT_EOF.
                  ttype = TT_EOF;
                  return(ttype);
                }

                // If this is the comment terminator, then exit the loop
                if (ch == '*')
                {
                  ch = in.read();
                  if (ch == '/')
                  {
                    type = WHITESPACE;
                    break;
                  }
                  else
                  {
                    oopsChar = ch;
                  }
                }
              }
            }
          }
        }

        // Characters flagged COMMENT, including a '/' that started no slash comment, skip the rest
        // of the line and re-inject the newline. A newline already read ahead after a '/' ends the
        // line itself.
        if ((type & COMMENT) != 0)
        {
          if (oopsChar != '\n')
          {
            in.readLine();
          }

          oopsChar = '\n';
          type     = WHITESPACE;
        }
      }
      while ((type & WHITESPACE) != 0);

      StringBuffer sb = buffer;
      sb.setLength(0);

      if ((type & NUMBER) != 0)
      {
        // The first character is already known to be numeric, so it seeds the loop before the next
        // read.
        oopsChar = ch;
        do
        {
          sb.append((char) oopsChar);
          oopsChar = in.read();
        }
        while ((oopsChar != TT_EOF) && ((tt[oopsChar & 0xFF] & NUMBER) != 0));

        String str = sb.toString();

        try
        {
          // Text that is not a valid double, such as "-" or "1.2.3", gives nval 0.
          nval = new Double(str).doubleValue();
        }
        catch (NumberFormatException e)
        {
          nval = 0D;
        }

        ttype = TT_NUMBER;
      }
      else if ((type & ALPHABETIC) != 0)
      {
        // After the first character, digits also continue a word, so "a1" is one word. "1a"
        // instead becomes a number followed by a word.
        oopsChar = ch;
        do
        {
          sb.append((char) oopsChar);
          oopsChar = in.read();
        }
        while ((oopsChar != TT_EOF) &&
               ((tt[oopsChar & 0xFF] & (NUMBER | ALPHABETIC)) != 0));

        sval  = sb.toString();
        if (lowerCaseMode)
        {
          sval = sval.toLowerCase();
        }
        ttype = TT_WORD;
      }
      else if ((type & QUOTE) != 0)
      {
        // The opening quote character becomes ttype, and the string ends at the same character.
        int delim = ch;

        ch = in.read();
        while (ch != delim)
        {
          if (ch == '\n')
          {
            // An unclosed string stops at end of line. The newline is put back so it can still
            // produce an EOL token.
            oopsChar = '\n';
            break;
          }
          else if (ch == TT_EOF)
          {
            break;
          }
          else if (ch == '\\')
          {
            // Known escapes map to control codes. Any other escaped character stands for itself,
            // so \q gives q and \\ gives a backslash.
            ch = in.read();
            if (ch == TT_EOF)
            {
              break;
            }
            else if (ch == 'a')
            {
              ch = 0x7;
            }
            else if (ch == 'b')
            {
              ch = '\b';
            }
            else if (ch == 'f')
            {
              ch = 0xC;
            }
            else if (ch == 'n')
            {
              ch = '\n';
            }
            else if (ch == 'r')
            {
              ch = '\r';
            }
            else if (ch == 't')
            {
              ch = '\t';
            }
            else if (ch == 'v')
            {
              ch = 0xB;
            }
          }

          sb.append((char) ch);
          ch = in.read();
        }

        sval = sb.toString();

        ttype = delim;
      }
      else
      {
        // An ordinary character is its own token type.
        ttype = ch;
      }
    }
    else
    {
      // A pushed-back token keeps its earlier ttype, sval and nval.
      pushed = false;
    }

    return(ttype);
  }
}

/**
 * This method specifies that the the specified character is a ordinary one.
 * This means
 * that it should not be used to delimit a token and should not be
 * part  of  a token itself. An ordinary character is parsed as its own
 * separate token.
 *
 * @param ch The ASCII value of the ordinary character
 */
public void ordinaryChar(int ch)
{
  synchronized (this)
  {
    if (ch > -1 && ch < 256)
    {
      tokenTable[ch] = 0;
    }
  }
}

/**
 * This method specifies that the specified range of characters are ordinary
 * ones. This means they should not be used to delimit a  token  and  should
 * not  be  part of a token itself. An ordinary character is parsed as its
 * own separate token.
 *
 * @param low The ASCII value of the low end of the range of ordinary characters
 * @param hi The ASCII value of the high end of the range of ordinary characters
 */
public void ordinaryChars(int low, int hi)
{
  // 0 clears every flag, making the range ordinary.
  tableFill(low, hi, (byte) '\000');
}

/**
 * This method specifies  that  numeric  characters  should  be  parsed  as
 * numbers.  This is the default.
 */
public void parseNumbers()
{
  synchronized (this)
  {
    byte[] tt = tokenTable;
    for (int i = '0'; i < '9' + 1; i++)
    {
      // Flags are OR'ed in, so digits keep any flags they already had.
      tt[i] |= NUMBER;
    }
    tt['-'] |= NUMBER;
    tt['.'] |= NUMBER;
    tokenTable = tt;
  }
}

/**
 * This methods causes nextToken to return the current token again on the next
 * call.
 */
public void pushBack()
{
  pushed = true;
}

/**
 * This method specifies that matching pairs of this character delimit string
 * constants. When such a token is parsed, the value will  be  stored  as  a
 * String in the sval field, the ttype will be equal to the quote character
 * and the the contents of the String will not be parsed for numbers.
 *
 * @param ch The ASCII value of the possible quote character
 */
public void quoteChar(int ch)
{
  synchronized (this)
  {
    if (ch > -1 && ch < 256)
    {
      tokenTable[ch] = QUOTE;
    }
  }
}

/**
 * This method clears all parsing rules establised for this StreamTokenizer.
 */
public void resetSyntax()
{
  synchronized (this)
  {
    // With every entry 0, every character is ordinary.
    ArrayUtils.arrayFill(tokenTable, 0, 256, (byte) 0);
  }
}

/**
 * This method enables C++ style slash slash comments.
 *
 * @param flag If `true` the C++ style slash slash comments are enabled, `false`
 *             otherwise
 */
public void slashSlashComments(boolean flag)
{
  slashSlashMode = flag;
}

/**
 * This method enables C-style slash star comments.
 *
 * @param flag If `true` the C-style slash star comments are enabled, `false`
 *             otherwise
 */
public void slashStarComments(boolean flag)
{
  slashStarMode = flag;
}

/**
 * This method fills an range of values in the token table.
 */
private void tableFill(int low, int hi, byte fill)
{
  synchronized (this)
  {
    // The range is clamped to the table, so whitespaceChars(-5, 300) fills 0..255.
    if (low < 0)
    {
      low = 0;
    }
    if (hi > 255)
    {
      hi = 255;
    }

    ArrayUtils.arrayFill(tokenTable, low, (hi + 1), fill);
  }
}


/**
 * This method returns a String representation value of this object
 *
 * @return A String representation of this object
 */
public String toString()
{
  synchronized (this)
  {
    // Reuses the buffer that nextToken uses. Both lock on this, so they never build in it at the
    // same time.
    StringBuffer sb = buffer;

    sb.setLength(0);
    sb.append(TOKEN_STR);
    int type = ttype;
    if (type == TT_EOF)
    {
      sb.append(EOF_STR);
    }
    else if (type == TT_EOL)
    {
      // TT_EOL equals '\n', so a newline token prints as EOL.
      sb.append(EOL_STR);
    }
    else if (type == TT_WORD)
    {
      sb.append(sval);
    }
    else if (type == TT_NUMBER)
    {
      sb.append(N_STR);
      sb.append(nval);
    }
    else
    {
      // Quote tokens print as the quote character only, not their sval.
      sb.append('\'');
      sb.append((char) type);
      sb.append('\'');
    }
    sb.append(LINE_STR);
    sb.append(in.getLineNumber());

    return(sb.toString());
  }
}

/**
 * This method specifies that all the characters in the specified range
 * are whitespace characters. Whitespace characters serve only to separate
 * other tokens and are  not a part of tokens themselves. By default,
 * the control and space characters from 0x00 to 0x20 are whitespace.
 *
 * @param low The ASCII value of low end of the range of whitespace characters
 * @param hi The ASCII value of high end of the range of whitespace characters
 */
public void whitespaceChars(int low, int hi)
{
  tableFill(low, hi, WHITESPACE);
}

/**
 * This method specifies that all the characters in the  specified  range
 * are alphabetic characters. Alphabetic  characters are made up of words
 * that are tokens that are returned in the sval field.  By default,  the
 * letters  a  through  z  and A through Z are alphabetic.
 *
 * @param low The ASCII value of low end of the range of alphabetic characters
 * @param hi The ASCII value of hight end of the range of alphabetic characters
 */
public void wordChars(int low, int hi)
{
  tableFill(low, hi, ALPHABETIC);
}

// *****
// *****        END PUBLIC INSTANCE LEVEL METHODS
// *****

}  // StreamTokenizer
