package java.util;

import java.io.IOException;
import java.io.InputStream;

/** 
 * The PropertyResourceBundle implements a ResourceBundle whose keys and
 * resources are read from a properties stream. It implements all of the
 * underlying data structures necessary for storing keys, and their associated
 * resources.
 */
public class PropertyResourceBundle extends ResourceBundle 
{
    /**
     * No defaults are set; lookups fall back through the ResourceBundle parent chain instead.
     */
    private Properties props = new Properties();
    
    /**
     * Creates a new PropertyResourceBundle from an InputStream. The
     * stream contains a list of properties per the definition for
     * Properties.load. If duplicate keys are found, they will
     * be overwritten without notice.
     * @param inStr InputStream to retrieve properties from
     */
    public PropertyResourceBundle(InputStream inStr) throws IOException{
	props.load(inStr);
    }
    
    /**
     * This method retrieves a list of the keys that this resource bundle
     * and its parents contain.
     */
    public Enumeration getKeys(){
	// Own keys come first, then parent keys not already listed, so each key appears once; the
	// parent's getKeys already includes its own parents.
	Vector buffer = new Vector();
	Enumeration e = props.keys();
	while (e.hasMoreElements()){
	    buffer.addElement(e.nextElement());
	}
	if (parent != null){
	    Enumeration e1 = parent.getKeys();
	    Object o;
	    while (e1.hasMoreElements()){
		o = e1.nextElement();
		if (buffer.indexOf(o) == -1){
		    buffer.addElement(o);
		}
	    }
	}
	return buffer.elements();
    }

    /**
     * This method retrieves an Object value from this ResourceBundle
     * that is identified by a key. For example:
     *<pre>
     * PropertyResourceBundle bundle;
     * Object valueforkey;
     * valueforkey = bundle.handleGetObject("foo");
     *</pre>
     * @param key a String representing the key that unlocks the object.
     * @return the value for the key, or null if not found
     */
    public Object handleGetObject(String key){
	// Returns null for a missing key, which makes getObject try the parent.
	return props.get(key);
    }
}
