package java.util;

/**
 * A string tokenizer breaks a String into tokens that are separated by
 * delimiter characters. Tokens are enumerated by calling hasMoreTokens
 * and nextToken:<br>
 *<blockquote><pre>
 * StringTokenizer tokens = new StringTokenizer(myString);
 * while (tokens.hasMoreTokens()){
 *   String foo = tokens.nextToken();
 * }
 *</pre></blockquote>
 * The hasMoreElements and nextElement functions of the Enumeration
 * interface are also defined.
 * <br>
 * The number of remaining tokens can be retrieved with countTokens:<br>
 * int num_tok = (new StringTokenizer(myOldString)).countTokens();
 * <br>
 * By default the StringTokenizer uses space, tab, newline and return as
 * delimiters. Other delimiters can be given in the constructor, and they
 * can be changed later by calling nextToken(String), which keeps the new
 * delimiters for all following calls:<br>
 *<blockquote><pre>
 * myString = "foo,bar,foobar";
 * // all tokens are seperated by comma
 * StringTokenizer tok = new StringTokenizer(myString, ",");
 *</pre></blockquote>
 */
public class StringTokenizer implements Enumeration {

    // -- data members --
    /** the original String from which the StringTokenizer is to be derived */
    private String str;

    /** the String that specifies the delemeters that will be used */
    private String delim;

    /**
     * When true each delimiter character comes back as its own one-character token.
     */
    private boolean returnTokens;

    // -- internal data use --
    /** the current position that this StringTokenizer is at */
    private int currPos;
    private int strLen;
    /**
     * Character copy used for scanning; str is used only for substring.
     */
    private char strChars[];

    /**
     * This constructor constructor returns a new StringTokenizer that returns
     * elements of the str parametered String that are separated by the 
     * default delimeters " \t\n\r".
     * The delemeters are not returned as tokens.
     * @pre str != null
     * @post $returns != null
     */
    public StringTokenizer(String str){
	this(str, " \t\n\r", false);
    }

    /**
     * This constructor constructor returns a new StringTokenizer that returns
     * elements of the str parametered String that are separated by the 
     * delimeters provided by the delim param.
     * The delemeters are not returned as tokens. Any of the characters that are listed
     * in the delim param can be used as delimeters.
     * @param str The string to be tokenized
     * @param delim The list of delemeters to be used
     * @pre str != null
     * @pre delim != null
     * @post $returns != null
     */
    public StringTokenizer(String str, String delim){
	this(str, delim, false);
    }

    /**
     * This constructor constructor returns a new StringTokenizer that returns
     * elements of the str parametered String that are separated by the 
     * delimeters provided by the delim param.
     * @param str The string to be tokenized
     * @param delim The list of delemeters to be used
     * @param returnTokens if true delemeter charaters are returned as tokens
     * @pre str != null
     * @pre delim != null
     * @post $returns != null
     */
    public StringTokenizer(String str, String delim, boolean returnTokens){
	this.str = str;
	this.delim = delim;
	this.returnTokens = returnTokens;
	strLen = str.length();
	strChars = new char[strLen];
	str.getChars(0, strLen,
		 strChars, 0);
    }

    /**
     * This method retrieves the number of tokens that this StringTokenizer
     * still contains.
     * @post $returns >= 0
     */
    public int countTokens(){
	int pos = currPos;
	int count = 0;

	// Walks token ends from currPos without moving it; unless returnTokens is set, tokenEnd skips
	// the delimiters before each token itself. Each call rescans the rest of the string.
	while ((pos = tokenEnd(pos)) != -1){
	    count++;
	}

	return count;
    }

    /**
     * This method retrievs whether or not the Enumeration method has more elements to go yet.
     */
    public boolean hasMoreElements(){
	// Neither this nor hasMoreTokens moves the position.
	return tokenEnd(currPos) != -1;
    }

    /**
     * This method retrievs whether or not there are more tokens to go yet.
     */
    public boolean hasMoreTokens(){
	return (tokenEnd(currPos) != -1);
    }
    
    /**
     * This method retrieves the next element for the Enumerat Interface method.
     */
    public Object nextElement(){
	return nextToken();
    }

    /**
     * This method gets the next token.
     * @exception NoSuchElementException if there are no more tokens
     */
    public String nextToken(){
	int start = currPos;

	//skip leading delimeters
	if (!returnTokens){
	    // With returnTokens a delimiter at start is itself the token, so nothing is skipped.
	    while ((start < strLen) && delim.indexOf(strChars[start]) >= 0){
		start++;
	    }
	}
	
	//get the token end...
	int end = tokenEnd(start);
	
	// Only delimiters remaining also counts as no more tokens.
	if (end == -1){
	    throw new NoSuchElementException();
	}

	String token = str.substring(start, end);
	// currPos stops on the delimiter after the token; the next call skips or returns it.
	currPos = end;
	return token;
    }

    /**
     * This method replaces the delemeters with the given ones, which
     * stay in use for further calls, and then gets the next token.
     * @return the next token beginning after the 'last' locatiion in the string
     *   and separated by one of the delimeters specified.
     */
    public String nextToken(String delim){
	// The new set applies from currPos on, so characters ahead that were delimiters under the old
	// set may now be token characters.
	this.delim = delim;
	return nextToken();
    }



    // -- internal method stuff --
    /**
     * This method retrieves the index of one char past the end token.
     * @param start is the beginning position from where to look
     * @return the 'real' end of token beginninig at the given start index,
     *   or -1 if there is no further token
     */
    private int tokenEnd(int start){
	int max = strLen;

	if (start >= max){
	    return -1;
	}

	int end = start +1;

	// Starting on a delimiter: with returnTokens it is a one-character token; otherwise the run of
	// delimiters is skipped and an all-delimiter tail gives -1.
	if (delim.indexOf(strChars[start]) >= 0){
	    if (returnTokens){
		return end;
	    }

	    //skip the remaining delimeters
	    for (; (end < max) && delim.indexOf(strChars[end]) >= 0; end++){}

	    if (end == max){
		return -1;
	    }
	}

	// Example: "a,,b" with "," from index 1 skips to 3 and returns 4, the end after "b".
	for (; (end < max) && delim.indexOf(strChars[end]) < 0; end++){}
	
	return end;
    }
}
