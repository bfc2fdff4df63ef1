package java.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ResourceBundle represents a set of resources that can be easily
 * located when given a String that represents a text key for that
 * resource. The use of resource bundles is to provide a means for
 * String substitution in the task of providing lingusitically correct
 * "messages" for a given multi-lingual application.
 */
public abstract class ResourceBundle 
{
    
    /** The parent Resource Bundle if any */
    protected ResourceBundle parent;
    
    
    /**
     * Retrieves the ResourceBundle that is associated with the given base name
     * using the default Locale. This ResourceBundle is then used to retrieve
     * objects for a particular key.
     * @param baseName is the basename of the ResourceBundle that will be used
     * to actually retrieve the Resource. The baseName can be a class name, with
     * periods for using packages as in "com.fenlavan.system.VersionBundle".
     * If no such class exists, a properties file named after the baseName
     * is looked up in the current directory.
     */
    public static final ResourceBundle getBundle(String baseName) 
	throws MissingResourceException
    {
	return getBundle(baseName, Locale.getDefault());
    }

    /**
     * Retrieves the ResourceBundle that is associated with the given base
     * name and the given locale. This ResourceBundle is then used to retrieve
     * objects for a particular key. The baseName with "_" and Locale.toString
     * appended to the end is tried first. (for example if baseName is
     * "VersionBundle" and the locale's toString is "fr_FR_WIN" then it will
     * try "VersionBundle_fr_FR_WIN", "VersionBundle_fr_FR", "VersionBundle_fr"
     * and "VersionBundle", chaining the found bundles as parents.) If nothing
     * is found, the default Locale is used instead.
     * @param baseName is the basename of the ResourceBundle that will be used
     * to actually retrieve the Resource. The baseName can be a class name, 
     * with periods for using packages as in "com.fenlavan.system.VersionBundle".
     * If no such class exists, a properties file named after the baseName
     * is looked up in the current directory.
     * @param locale tells what local specific Resource to find (if one
     * specific is available.
     */
    public static final ResourceBundle getBundle(String baseName, Locale locale)
    {
	try{
	    // An empty locale string makes the search try only the base name.
	    return getResourceBundleTop(baseName, locale.toString());
	}
	catch (MissingResourceException e){
	    // If the default locale also finds nothing, its MissingResourceException reaches the
	    // caller.
	    return getResourceBundleTop(baseName, 
					Locale.getDefault().toString());
	}
    }

    /**
     * This method creates and retrieves a list of the keys that this resourcebundle
     * contains.
     */
    public abstract Enumeration getKeys();

    /** 
     * Gets an Object for a given key from this ResourceBundle. For example:
     *<pre>
     * ResourceBundle resources;
     * String key = "exit";
     * Object obj = resources.getObject(key);
     *</pre>
     * @param key is a String representing the key that will be used to
     * retrieve the Resource object. 
     */
    public final Object getObject(String key) throws MissingResourceException {
	// A null result means absent, so the parent chain is searched recursively; the exception names
	// this bundle's class even when parents were searched.
	Object value = handleGetObject(key);
	if (value == null){
	    if (parent != null){
		value = parent.getObject(key);
	    }
	    if (value == null){
		throw new MissingResourceException("Unable to find resource",
						   getClass().getName(),
						   key);
	    }
	}
	return value;
    }

    /**
     * This method fetches the property resource class if at all possible. This
     * method will search the current directory by using the location
     * /<user.dir>/NAME.properties (where NAME mean name after packages are
     * replaced by slashes.
     *@param name the canonical name of the class
     *@return the newly created bundle, or null if none could be loaded
     */
    private static ResourceBundle getPropertyResource(String name){
	String dir = System.getProperty("user.dir");
	int length = dir.length();
	// Adds a separator only when user.dir lacks one. Example: name "a.b_fr" gives
	// "<user.dir>/a/b_fr.properties".
	if (dir.charAt(length - 1) != '/'){
	    dir += "/";
	}
 
	dir += (name.replace('.', '/') + ".properties");
	try{
	    File fin = new File(dir);
	    if (fin.exists()){
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fin));
		// The bundle holds all it read, so the file is closed whether or not loading worked.
		try{
		    return new PropertyResourceBundle(in);
		}
		finally{
		    in.close();
		}
	    }
	}
	catch (FileNotFoundException e){}
	catch (IOException e){}
	
	return null;
    }

    /**
     * This method returns the resource bundle for the given resource bundle name.
     *@return the resource bundle, or null if none could be created
     */
    private static synchronized ResourceBundle getResourceBundle(String name){
	Class clas = null;
	try{
	    // A class with the exact name wins; the properties file is tried only when no such class
	    // exists.
	    clas = Class.forName(name);
	}
	catch (ClassNotFoundException e){
	    clas = null;
	}

	if (clas == null){
	    return getPropertyResource(name);
	}
	else{
	    try{
		// The class needs an accessible no-argument constructor; a class that is not a
		// ResourceBundle throws ClassCastException here, which is not caught.
		return (ResourceBundle) clas.newInstance();
	    }
	    catch (InstantiationException e){
		return null;
	    }
	    catch (IllegalAccessException e){
		return null;
	    }
	}
    }

    /**
     * This method does all the numerous calls needed to make this
     * work, as well as trapping on errors for exceptions that might
     * occur due to classloading.
     *@return the top resource bundle from which everything derrives
     */
    private static synchronized ResourceBundle getResourceBundleTop(String baseName, 
							    String localeString)
    {
	int index;
	// The original length marks where stripping stops, so underscores inside the base name itself
	// are never cut.
	int baseNameLength = baseName.length();

	if ((localeString != null) && (localeString.length() > 0)){
	    baseName = baseName + "_" + localeString;
	}

	String oldBaseName = baseName;
	
	ResourceBundle top = null;
	ResourceBundle found = null;
	ResourceBundle curr = null;
	// Example: "Msgs" with "fr_FR" tries Msgs_fr_FR, Msgs_fr, then Msgs. The first bundle found is
	// returned and each later one found becomes the parent of the one before, so the most specific
	// comes first; missing levels are skipped.
	do{
	    found = getResourceBundle(baseName);
	    if (baseName.length() <= baseNameLength){
		baseName = null;
	    }
	    else{
		index = baseName.lastIndexOf('_');
		if (index == -1){
		    index = 0;
		}
		baseName = baseName.substring(0, index);
	    }
	    if (found != null){
		if (curr == null){
		    top = found;
		}
		else{
		    // Overwrites any parent the found bundle already had.
		    curr.parent = found;
		}
		curr = found;
	    }
	}
	while (baseName != null);

	//Inspect to make sure we grabbed something
	if (top == null){
	    // No single key applies here, so the key is "".
	    throw new MissingResourceException("can't find resource for " 
					       + oldBaseName, oldBaseName, "");
	}

	return top;
    }

    /**
     * This method gets a String from this ResourceBundle for a given key. For example:
     *<pre>
     * ResourceBundle resources;
     * String key = "exit";
     * String str = resources.getString(key);
     *</pre>
     * @param key is a String representing the key that will be used to
     * retrieve the Resource object. 
     */
    public final String getString(String key) throws MissingResourceException {
	// A non-String value throws ClassCastException, not MissingResourceException.
	return (String) getObject(key);
    }

    /**
     * Gets a String array for a given key from this ResourceBundle. 
     */
    public final String[] getStringArray(String key) throws MissingResourceException {
	return (String[]) getObject(key);
    }

    /**
     * This method must be implemented by the subclass to actually fetch the
     * object.
     *@param key the key to fetch from the resource bundle
     */
    protected abstract Object handleGetObject(String key) 
	throws MissingResourceException;

    /**
     * Allows the setting of the parent for this ResourceBundle.
     */
    protected void setParent(ResourceBundle parent){
	this.parent = parent;
    }
}
