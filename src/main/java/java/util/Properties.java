package java.util;

import com.fenlavan.io.CharToByteConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The properties class provides a way to manage string properties
 * sets. The Properties class does the following:<br>
 * <ul>
 * <li>load from a stream</li>
 * <li>save to a stream, using CR/LF line delimiters</li>
 * <li>store properties </li>
 * <li>allow you to list all properties</li>
 * <li>allow you to give defaults for all properties. The properties
 * managed by this instance are considered in addition to its default
 * properties.
 * </ul>
 * <br>
 * Futhermore, in the implementation, it handles UTF8 encoded
 * characters inside of the property files.<br>
 * An example property file is included below.
 *<blockquote>
 *<pre>
 *! comment line
 *# a string element
 *string_value=String1
 *# string w/ special characters
 *special = \tdiv\nbox\rdoitcorrect
 *# Java class
 *class =  java.util.Hashtable 
 *# string w/ embedded enter
 *comment = this is \na test
 *# empty value
 *no_value = 
 *</pre>
 *</blockquote>
 */
public class Properties extends Hashtable
{
    /** The properties that this properties instances inherits
     * from */
    protected Properties defaults;

    /**
     * This constructor creates an empty set of properties.<br>
     *<pre>
     * //example: creates empty properties
     * Properties emptyProps = new Properties();
     *</pre>
     */
    public Properties(){}

    /**
     * This constructor creates an empty set of properties with the
     * default properties inherited from default parameter.<br>
     *<pre>
     * //example: creates a properties set with defaults inherited from
     * //the defaults param.
     * Properties defaults;  //create default properties ....
     * Properties newProps = new Properties(defaults);
     *</pre>
     *@param defaults default property list
     */
    public Properties(Properties defaults)
    {
	this.defaults = defaults;
    }

    /**
     * This method places all of the default properties and all of
     * the properties of this set into the Hashtable param.
     *@param hash the table to add the properties to
     */
    private synchronized void fill(Hashtable hash){
	// Defaults go in first so that an own entry with the same key overwrites the inherited one in
	// hash.
	if (defaults != null){
	    defaults.fill(hash);
	}
	for (Enumeration keys = keys(); keys.hasMoreElements();){
	    String key = (String) keys.nextElement();
	    hash.put(key, get(key));
	}
    }

    /**
     * This method gets the value for the associated key
     * @param key the key for which the value is being searched
     * @return the value for the desired key or null if not found
     */
    public String getProperty(String key) {
	// super.get sees only this table; a miss walks the defaults chain, each level asking its own
	// defaults in turn.
	String val = (String) super.get(key);
	return ((val == null) && (defaults != null)) 
	    ? defaults.getProperty(key) : val;
    }

    /**
     * This is the same as getProperty(String key), but if a value is
     * not found for a given key it will use a default value
     * @param key the key to retreive the value for
     * @param defaultValue the default value if the key isn't valid
     */    
    public String getProperty(String key, String defaultValue){
	String val = getProperty(key);
	return (val != null) ? val : defaultValue;
    }


    /**
     * This method prints out the current properties as a list of key
     * values to the given output stream. If a given value is more
     * than 40 characters, the value is truncated at 37 characters
     * and "..." is appended.
     *@param out the print stream to print out the current properties
     * to
     */
    public void list(PrintStream out){
	lister(null, out);
    }

    /**
     * This method prints out the current properties as a list of key
     * values to the given output stream. If a given value is more
     * than 40 characters, the value is truncated at 37 characters
     * and "..." is appended.
     *@param out the print writer to print out the current properties
     * to
     */
    public void list(PrintWriter out){
	lister(out, null);
    }


    /**
     * This method does the back-end work for classes <i>list</i>
     * methods.
     *@param writer the print writer to print out the current
     * properties to
     *@param out the print stream to print out the current
     * properties to
     */
    private void lister(PrintWriter writer, PrintStream out){
	String data = "-- listing properties --";
	if (writer == null){
	    out.println(data);
	}
	else{
	    writer.println(data);
	}
	// A merged copy lists each key once, with the own value winning over any inherited one.
	Hashtable hash = new Hashtable();
	fill(hash);
	for (Enumeration e = hash.keys(); e.hasMoreElements();){
	    String key = (String) e.nextElement();
	    String val = (String) hash.get(key);
	    // Example: a 45-character value prints as its first 37 characters plus "...", 40
	    // characters in all.
	    if (val.length() > 40){
		val = val.substring(0, 37) + "...";
	    }
	    data = key + '=' + val;
	    if (writer == null){
		out.println(data);
	    }
	    else{
		writer.println(data);
	    }
	}
    }

    /**
     * This method load a set of properties form the given input
     * stream. Each property is assumed to be on a separate line. Each
     * property is specified by the equal sign "=" followed by the
     * value of that property which occurs to the end of a given line.
     * Blank lines are ignored. A line without an equal sign is stored
     * as a key with the value of the last parsed property.<br> Also
     * for convenience, this file allows for both '#' and '!' as
     * comment markers.
     *@param in the input stream to load the property list from
     *@exception IOException error while reading property file
     */
    public synchronized void load(InputStream in) throws IOException{
	DataInputStream reader = new DataInputStream(in);
	// value carries over between lines: a line without '=' is stored under its whole text with the
	// last parsed value, or with "" before any '=' line.
	String key, value = "";
	int pos;
	char c_temp[] = new char[1];
	byte utfbytes[] = new byte[3];
	boolean useUTF8 = false;

	//read in all lines
	while ((key = reader.readLine()) != null){
	    // Trimming first lets indented '#' and '!' lines count as comments and whitespace-only
	    // lines as blank.
	    key = key.trim();
	    useUTF8 = false;
	    if ((key.length() > 0)
		&& (key.charAt(0) != '#')
		&& (key.charAt(0) != '!')){

		if ((pos = key.indexOf('=')) != -1){
		    byte valueBytes[];
		    if (key.length() == pos + 1){
			valueBytes = new byte[0];
		    }
		    else{
			valueBytes = key.substring(pos + 1).trim().getBytes();
		    }
		    // len is the live length; each escape shortens it while the array keeps its size, so
		    // bytes at or past len are leftovers.
		    int len = valueBytes.length;
		    // The key ends at the first '='; later ones belong to the value, so "a = b=c" gives
		    // key "a" and value "b=c". A line starting with '=' gives the key "".
		    key = key.substring(0, pos).trim();
		
		    //get the value
		    pos = -1;
		    int start = 0;
		    // Each pass rewrites one escape in place and the next search starts just past it, so a
		    // decoded backslash is not read again. A trailing lone backslash ends the loop and
		    // stays literal; an unknown escape is kept and the search moves on.
		    do{
			pos = -1;
			for (int i = start; i < len; i++){
			    if ((char)valueBytes[i] == '\\'){
				pos = i;
				break;
			    }
			}
			if (pos != -1){
			    try{
				if (pos == len - 1){
				    pos = -1;
				}
				else{
				    // Two-byte escapes shrink to one byte: the backslash slot takes the result and
				    // the tail shifts left by one. Example: bytes a \ t b (len 4) become a TAB b
				    // (len 3).
				    switch ((char)valueBytes[pos + 1]){
				    case '\\':
					if (len > pos + 2){
					    System.arraycopy(valueBytes, pos + 2, 
							     valueBytes, pos + 1, 
							     valueBytes.length - pos - 2);
					}
					len--;
					break;
				    case 'n':
					valueBytes[pos] = 0x0a;
					if (len > pos + 2){
					    System.arraycopy(valueBytes, pos + 2, 
							     valueBytes, pos + 1, 
							     valueBytes.length - pos - 2);
					}
					len--;
					break;
				    case 'r':
					valueBytes[pos] = 0x0d;
					if (len > pos + 2){
					    System.arraycopy(valueBytes, pos + 2, 
							     valueBytes, pos + 1, 
							     valueBytes.length - pos - 2);
					}
					len--;
					break;
				    case 't':
					valueBytes[pos] = 0x09;
					if (len > pos + 2){
					    System.arraycopy(valueBytes, pos + 2, 
							     valueBytes, pos + 1, 
							     valueBytes.length - pos - 2);
					}
					len--;
					break;
				    case 'u':
					useUTF8 = true;
					c_temp[0] = 
					    (char) Integer.parseInt(new String(valueBytes, pos + 2, 4), 16);
					CharToByteConverter convertor = CharToByteConverter.getConverter("UTF8");
					int utflen = convertor.convert(c_temp, 0, 
								       c_temp.length, 
								       utfbytes, 0,
								       utfbytes.length);
					System.arraycopy(utfbytes, 0, valueBytes, 
							 pos, 
							 utflen);
					System.arraycopy(valueBytes, pos + 6,
							 valueBytes,
							 pos + utflen,
							 valueBytes.length-pos-6);
					len -= (6 - utflen);
					break;
				    }
			    
				    start = pos + 1;
				}
			    }
			    catch (Exception e){
				start = pos + 1;
			    }
			}
		    }
		    while (pos != -1);
		
		    if (useUTF8){
			value = new String(valueBytes, 0, len, "UTF8");
		    }
		    else{
			value = new String(valueBytes, 0, len);
		    }
		}

		// A later line with the same key replaces the earlier value.
		put(key, value);
	    }
	}
    }

    /**
     * This method returns an enumeration of all of the property
     * names.
     *@return the enumeration of all property names
     */
    public Enumeration propertyNames(){
	// Only a capacity hint, one above the entry count since Hashtable rejects 0; keys from
	// deeper defaults are still added by fill.
	Hashtable hash = new Hashtable(((defaults == null) ? size() : defaults.size() + size()) + 1);
	fill(hash);
	return hash.keys();
    }

    /**
     * This method saves the current properties to the given output
     * stream. If header is non-null, it is written as a comment to
     * the output file. Lines are terminated with CR/LF.<br> Please
     * note that no guarentee is made about use in a java stream.
     * However, there is a guarentee that it can be loaded back into
     * a Properties Class.
     *@param root the output stream to save the properties to
     *@param header a comment header
     */
    public synchronized void save(OutputStream root, String header){
	PrintStream out = new PrintStream(root, false);

	if (header != null){
	    out.write('#');
	    out.println(header);
	}
	// A timestamp comment is always written, so two saves of the same set differ.
	out.write('#');
	out.println(new java.util.Date());
	// Only own keys are written; inherited defaults are not saved.
	for (Enumeration allKeys = keys(); allKeys.hasMoreElements();){
	    String key = (String)allKeys.nextElement();
	    out.print(key);
	    out.write('=');
	    String val = getProperty(key);
	    int length = val.length();
	    for (int i = 0; i < length; i++){
		char curr = val.charAt(i);
		switch (curr){
		// These four escapes mirror the ones load decodes.
		case '\n':
		    out.write('\\');
		    out.write('n');
		    break;
		case '\r':
		    out.write('\\');
		    out.write('r');
		    break;
		case '\t':
		    out.write('\\');
		    out.write('t');
		    break;
		case '\\':
		    out.write('\\');
		    out.write('\\');
		    break;
		default:
		    if ((curr < 0x20) || (curr > 0x7e)){
			out.write('\\');
			out.write('u');
			// Four hex digits, highest first: 0x20AC gives "20AC" and 0x1B gives "001B".
			for (int shift = 12; shift >= 0; shift -= 4){
			    byte nibble = (byte)((curr >>> shift) & 0x0f);
			    // Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F'.
			    nibble = (byte)((nibble > 9) ? nibble + ('A'-10) : nibble + '0');
			    out.write(nibble);
			}
		    }
		    else{
			out.write(curr);
		    }
		    break;
		}
	    }
	    
	    // CR/LF ends each entry; the readLine used by load accepts this terminator.
	    out.write('\r');
	    out.write('\n');
	}
    }
}
