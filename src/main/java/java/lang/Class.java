package java.lang;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * The <code>Class</code> class represents classes and interfaces, 
 * arrays and primitive types. 
 * The primitive Java types <code>boolean</code>, <code>byte</code>, 
 * <code>char</code>, <code>short</code>, <code>int</code>, 
 * <code>long</code>, <code>float</code>, and <code>double</code>, 
 * and the key word <code>void</code> are also represented 
 * as <code>Class</code> objects.
 * <code>Class</code> has no public constructor.
 * <p>
 * The following example uses a <code>Class</code> object to print 
 * the class name of an object:
 *  
 * <blockquote><pre>
 *      void printClassName(Object obj) {
 *          System.out.println("The class of " + obj + 
 *                             " is " + obj.getClass().getName());
 *      }
 * </pre></blockquote>
*/
public final class Class implements Serializable {
    
    /*
     * Encoding of magicNumber:
     * 
     * top byte    - kind of type
     *               0x34 - class or interface
     *               0x8b - primitive
     *               0xc9 - one dimensional primitive array
     *               0xd5 - any other array
     * low byte    - flags and dimensions
     *               0x80 - class
     *               0x40 - interface
     *               0x20 - primitive component
     *               0x0f - number of array dimensions
     */
    private static final int MAGIC_OBJECT_TYPE = 0x34000000;
    private static final int MAGIC_PRIMITIVE_TYPE = 0x8b000000;
    private static final int MAGIC_PRIMITIVE_ARRAY_TYPE = 0xc9000000;
    private static final int MAGIC_ARRAY_TYPE = 0xd5000000;
    
    /**
     * These flags sit in the high nibble of the low byte. The low nibble holds the dimension
     * count, which must stay within 0 to 15 to fit.
     */
    private static final int MAGIC_ACCESS = 0x00000080;
    private static final int MAGIC_INTERFACE_ACCESS = 0x00000040;
    private static final int MAGIC_PRIMITIVE_COMPONENT = 0x00000020;


    /**
     * Kind of type, flags and array dimensions as described above.
     */
    private transient  int magicNumber;
    /**
     * For classes the class number in the upper 16 bits.
     * For primitives and one dimensional primitive arrays the 
     * primitive code in the top byte.
     * For other arrays the kind of the component in the top byte.
     */
    private transient  int type;
    /**
     * Only used for arrays other than one dimensional primitive 
     * arrays: the element class number in the upper 16 bits or 
     * the primitive code in the top byte.
     */
    private transient  int componentType;
    /**
     * Each table maps a name to one shared Class instance: classes holds classes, interfaces and
     * arrays, primitives holds primitive types keyed by full name such as "int". Access is
     * synchronized on the table itself.
     */
    private transient static Hashtable classes;
    private transient static Hashtable primitives;

    static {
        // Every accessor below also creates a missing table, so none of them relies on this block
        // having run first.
        if (classes == null) {
            classes = new Hashtable();
        }
        if (primitives == null) {
            primitives = new Hashtable();
        }
    }
    
    private Class() {};
    
    /**
     * Adds a non-primitive class to the class cache.
     * @param className the name of the class
     * @param clazz the class
     */
    static  void addClassToCache(final String className, final Class clazz) {
        // Primitives are kept in the primitives table instead, so they are never stored here.
        if (clazz.isPrimitive()) {
            return;
        }
        if (classes == null) {
            classes = new Hashtable();
        }
        synchronized (classes) {
            classes.put(className, clazz);
        }
    }

    /**
     * Packs the kind into bits 24-31, the flags byte into bits 16-23 and the class number or
     * primitive code into the low 16 bits. A plain class numbered 7 (magicNumber 0x34000080, type
     * 0x00070000) gives 0x34800007, and int[][] from forName (0xd5000022, type 0xc9000000,
     * componentType 0x0a000000) gives 0xd522000a.
     */
    int buildObjectInfo() {
        final int magic = (this.magicNumber & 0xff000000) >>> 24;
        final int flags = this.magicNumber & 0x000000ff;
        int classNumOrPrimType = 0;
        if (magic == 0x8b) {
            // primitive type
            classNumOrPrimType = (this.type & 0xff000000) >>> 24;
        } else if (magic == 0xc9) {
            // one dimensional primitive array
            classNumOrPrimType = (this.type & 0xff000000) >>> 24;
        } else if (magic == 0xd5) {
            // --- array ----
            if (this.type == MAGIC_PRIMITIVE_ARRAY_TYPE) {
                // primitive code from the top byte of componentType
                classNumOrPrimType = (this.componentType & 0xff000000) >>> 24;
            } else {
                // class number from componentType
                classNumOrPrimType = (this.componentType & 0xffff0000) >>> 16;
            }
        } else {
            // Covers the class kind 0x34 and any other kind alike.
            classNumOrPrimType = (this.type & 0xffff0000) >>> 16;
        }
        return magic << 24 | flags << 16 | classNumOrPrimType;
    }
    
    /**
     * Checks whether the type encoded in target may be assigned 
     * to the type encoded in source, both built as by 
     * buildObjectInfo.
     */
    boolean checkCast(int source, int target) {

        // Identical encodings match at once. This is the only way a primitive type or an array of
        // primitives can be assignable, since the checks below reject both.
        if (source == target) {
            return true;
        }
        
        // The class numbers are saved first because the shift below drops them; after it each
        // value holds the kind in bits 8-15 and the flags byte in bits 0-7.
        final int sourceClassNumber = source & 0xffff;
        final int targetClassNumber = target & 0xffff;
        
        source = source >>> 16;
        target = target >>> 16;
        
        int sourceBits = source & 0xff00;
        int targetBits = target & 0xff00;
        if (sourceBits == 0x8b00 || targetBits == 0x8b00) {
            return false;
        }

        // A high flag nibble of exactly 0x20 marks an array whose elements are primitives.
        sourceBits = source & 0xf0;
        if (sourceBits == MAGIC_PRIMITIVE_COMPONENT) {
            // primitive has to match or else fail
            return false;
        }
        targetBits = target & 0xf0;
        // Only the dimension counts remain for the comparison below.
        source = source & 0x0f;
        target = target & 0x0f;

        // Same dimension count, so the element types decide; a plain class and a same-depth array
        // of classes take this path alike.
        if (source == target) {
            if (targetBits == MAGIC_PRIMITIVE_COMPONENT) {
                // target has a primitive component
                return false;
            }
            if ((sourceBits & MAGIC_INTERFACE_ACCESS) != 0) {
                // source is interface
                if (sourceClassNumber == targetClassNumber) {
                    return true;
                } 
                // The interfaces of the target and of each of its superclasses are searched, with
                // the interfaces that those extend.
                int tmp = targetClassNumber;
                while (tmp != -1) {
                    if (hasInterface(tmp, sourceClassNumber)) {
                        return true;
                    }
                    tmp = getSuperclassNumberNative(tmp);
                }
            } else {
                // source is class
                // everything can be assigned to java.lang.Object
                if (getSuperclassNumberNative(sourceClassNumber) == -1) {
                    return true;
                }
                // Walks the target's superclass chain until the -1 that ends it at
                // java.lang.Object.
                int tmp = targetClassNumber;
                while (tmp != -1) {
                    if (tmp == sourceClassNumber) {
                        return true;
                    }
                    tmp = getSuperclassNumberNative(tmp);
                }
            }
        } else {
            // A target with more dimensions fits only a source of Object, e.g. Object from
            // String[] or Object[] from String[][]; a target with fewer dimensions never fits.
            if (source < target) {
                // only if source is java.lang.Object
                if (getSuperclassNumberNative(sourceClassNumber) == -1) {
                    return true;
                }
            } 
        }
        return false;
    }

    /**
     * Whether the class or interface numbered classNumber names interfaceNumber among its
     * interfaces or among the interfaces those extend; a null from the native means none.
     */
    private static boolean hasInterface(final int classNumber, final int interfaceNumber) {
        final int interfaces[] = getInterfacesNative(classNumber);
        if (interfaces == null) {
            return false;
        }
        for (int i=0;i<interfaces.length;i++) {
            if (interfaceNumber == interfaces[i] || hasInterface(interfaces[i], interfaceNumber)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the <code>Class</code> object associated with 
     * the class, interface or array with the given string name. 
     *  
     * @param className the object you are searching for
     * @return Class object representing the class 
     * @throws ClassNotFoundException if the class or interface 
     * is not available
     */
    public static Class forName(final String className) 
        throws ClassNotFoundException {
        Class retVal = null;
        if (classes == null) {
            classes = new Hashtable();
        }
        synchronized (classes) {
            // The cache is keyed by the exact string passed in. Only successful lookups are
            // stored; failures throw before the put, leaving the lock with the exception.
            if ((retVal = (Class)classes.get(className)) == null) {
                // not already in cache - create
                int dimensions = 0;
                // Every '[' in the name counts, wherever it appears.
                final int length = className.length();
                for (int i=0;i<length;i++) {
                    if (className.charAt(i) == '[') {
                        dimensions++;
                    }
                }
                
                String name = null;
                // "[Ljava.lang.String;" gives dimensions 1 and name "java.lang.String"; "[[I" has
                // no ';', so the name runs to the end and is "I".
                if (dimensions != 0) {
                    int endPos;
                    if ((endPos = className.indexOf(';')) == -1) {
                     endPos = className.length();   
                    }
                    if (className.charAt(dimensions) == 'L') {
                        name = className.substring(
                                dimensions+1,endPos);
                    } else {
                        // primitives do not use 'L'
                        name = className.substring(dimensions,endPos);
                    }
                } else {
                    name = className;
                }

                try {
                    // Any Throwable from this block, such as a failed class lookup, is handled by
                    // the catch below.
                    int classNumber = getClassNumberNative(name);
                    retVal = new Class();
                    // Modifier.INTERFACE (0x0200) is the class-file ACC_INTERFACE flag.
                    if ((getAccessFlagsNative(classNumber)&Modifier.INTERFACE) != 0) {
                        retVal.magicNumber = MAGIC_INTERFACE_ACCESS;
                    } else {
                        retVal.magicNumber = MAGIC_ACCESS;                        
                    }

                    if (dimensions == 0) {
                        // class
                        retVal.magicNumber |= MAGIC_OBJECT_TYPE;
                        retVal.type = classNumber << 16;
                    } else {
                        // array
                        if ((getAccessFlagsNative(classNumber)&Modifier.INTERFACE) != 0) {
                            retVal.magicNumber |= 
                                MAGIC_ARRAY_TYPE | MAGIC_INTERFACE_ACCESS | dimensions;
                        } else {
                            retVal.magicNumber |= MAGIC_ARRAY_TYPE | MAGIC_ACCESS | dimensions;
                        }
                        // type starts at 0, so it becomes exactly 0xd5000000, which
                        // buildObjectInfo tells apart from the 0xc9000000 marker of a
                        // primitive-element array.
                        retVal.type |= MAGIC_ARRAY_TYPE;
                        retVal.componentType = classNumber << 16;
                    }
                } catch (final Throwable e) {
                    // probably a class not found 
                    // or primitive array
                    if (dimensions == 0) {
                        // not a primitive array
                        throw new ClassNotFoundException();
                    } 
                    // A plain name that fails is a ClassNotFoundException. An array name is
                    // retried as a descriptor letter such as "I", and a letter that gives -1 is a
                    // ClassNotFoundException too.
                    int type = getPrimitiveType(name, false);
                    if (type == -1) {
                        throw new ClassNotFoundException();
                    }
                    retVal = new Class();
                    if (dimensions == 1) {
                        // start with 0xc9 then element type
                        retVal.magicNumber = 
                            MAGIC_PRIMITIVE_ARRAY_TYPE | MAGIC_PRIMITIVE_COMPONENT | dimensions;
                        // The primitive code sits in the top byte, e.g. 0x0a000000 for int.
                        retVal.type = type;
                    } else {
                        // start with 0xd5, the type holds 0xc9 
                        // and componentType the element type
                        retVal.magicNumber = 
                            MAGIC_ARRAY_TYPE | MAGIC_PRIMITIVE_COMPONENT | dimensions;
                        // This marker in type is what buildObjectInfo and getComponentType test to
                        // find the primitive code in componentType.
                        retVal.type = MAGIC_PRIMITIVE_ARRAY_TYPE;
                        retVal.componentType = type;
                    }
                }
                classes.put(className, retVal);
            }
        }            
        return retVal;
    }
    
    private static native int getAccessFlagsNative(int classNumber);

    /**
     * @param className the name of the class
     * @return the cached class or null
     */
    static Class getClassFromCache(final String className) {
        Class c;
        if (classes == null) {
            classes = new Hashtable();
        } 
        synchronized (classes) {
            c = (Class)classes.get(className);
        }
        return c;
    }
    /**
     * @param fromThis the object to get the class of
     * @return the name of the class
     */
    static String getClassName(final Object fromThis) {        
        // The native info is split like buildObjectInfo's result: kind, flags byte, class number
        // or primitive code.
        final int classInfo = getObjectInfoNative(fromThis);
        return getNameFromInfo((classInfo & 0xff000000) >>> 24, 
                (classInfo & 0x00ff0000) >>> 16,
                classInfo & 0x0000ffff);
    }

    /**
     * Returns the class name from the class number
     * @param classNumber class number to find the class name
     * @return the class name
     */
    private static native String getClassNameByClassNumberNative(
            int classNumber);
    
    private static native int getClassNumberNative(String name);

    /**
     * Always returns an array of length 0.
     * @return the members that this class defines
     */
    public Class[] getClasses() {
        return new Class[0];
    }




    /**
     * Returns the <code>Class</code> representing the component 
     * type of an array class, or null if this class does not 
     * represent an array.
     * @return the component type
     */   
    public Class getComponentType() {
        if (!isArray()) {
            return null;
        }
        Class ret = new Class();
        final int magic = (this.magicNumber & 0xff000000) >>> 24;
        // The result has one dimension fewer: String[][] (0xd5000082) yields 0xd5000081 with the
        // same componentType, while int[][] yields a one-dimensional primitive array whose type
        // holds the int code.
        if (magic == 0xd5) {
            final int componentKind = (this.type & 0xff000000) >>> 24;
            if (componentKind == 0xd5 || componentKind == 0xc9) {
                final int dimension = (this.magicNumber & 0x0000000f) - 1;
                if (dimension == 0) {
                    if (componentKind == 0xc9) {
                        ret.magicNumber = MAGIC_PRIMITIVE_TYPE;
                    } else {
                        // The class or interface flag is kept, as forName sets it.
                        ret.magicNumber = MAGIC_OBJECT_TYPE
                            | (this.magicNumber & (MAGIC_ACCESS | MAGIC_INTERFACE_ACCESS));
                    }
                    ret.type = this.componentType;
                } else if (dimension == 1 && componentKind == 0xc9) {
                    ret.magicNumber = 
                        MAGIC_PRIMITIVE_ARRAY_TYPE | MAGIC_PRIMITIVE_COMPONENT | dimension;
                    ret.type = this.componentType;
                } else {
                    // Keeps the kind byte and the high flag nibble and replaces only the dimension
                    // count.
                    ret.magicNumber = (this.magicNumber & 0xff0000f0) | dimension;
                    ret.componentType = this.componentType;
                    ret.type = componentKind << 24;
                }
            } else {
                ret = null;
            }
        } else if (magic == 0xc9) {
            ret.magicNumber = MAGIC_PRIMITIVE_TYPE;
            ret.type = this.type;
        } else {
            ret = null;
        }
        if (ret == null) {
            return null;
        }
        String className = ret.getName();
        
        Hashtable cache = null;
        
        if (!ret.isPrimitive()) {
            if (classes == null) {
                classes = new Hashtable();
            }
            cache = classes;
        } else {
            if (primitives == null) {
                primitives = new Hashtable();
            }
            cache = primitives;
        }
        
        // Lookup is by name, so a Class already cached under that name is returned instead of the
        // new one and repeated calls yield one instance. Primitive elements are keyed by full
        // name, the same key getPrimitiveClass uses.
        synchronized (cache) {
            Object o = cache.get(className);
            if (o == null) {
                cache.put(className, ret);
            } else {
                ret = (Class)o;
            }
        }
        return ret;
    }






    /**
     * Always returns an array of length 0.
     * @return the classes
     * @throws SecurityException ignored
     */
    public Class[] getDeclaredClasses() throws SecurityException {
        return new Class[0];
    }


   /** 
    * Always returns null.
    * @return the declaring class
    */
    public Class getDeclaringClass() {
        return null;
    }

    /**
     * Returns an array of <code>Class</code> instances. 
     * The associated <code>Class</code> objects are the 
     * interfaces declared to be extended or implemented 
     * by this class or the interfaces declared to be 
     * extended by this interface. Arrays and primitives 
     * return an array of length 0.
     * @return the interfaces
     */
    public Class[] getInterfaces() {

        final int magic = (this.magicNumber & 0xff000000) >>> 24;        
        if (magic != 0x34) {
            // arrays and primitives have no interfaces
            return new Class[0];
        }
        Class[] interfaces = null;
        // A null from the native call means no interfaces and yields an empty array.
        int[] interfaceNumbers = 
            getInterfacesNative((this.type & 0xffff0000) >>> 16);
        
        if (interfaceNumbers != null) {
            interfaces = new Class[interfaceNumbers.length];
            
            if (classes == null) {
                classes = new Hashtable();
            }
            
            String className;
            for (int i=0;i<interfaceNumbers.length;i++) {
                className = getClassNameByClassNumberNative(interfaceNumbers[i]).replace('/', '.');
                // The get and put happen under one lock per name. Entries created here are marked
                // as interfaces without reading their access flags.
                synchronized (classes) {
                    interfaces[i] = (Class)classes.get(className);
                    if (interfaces[i] == null) {
                        // create
                        interfaces[i] = new Class();
                        interfaces[i].magicNumber = 
                            MAGIC_OBJECT_TYPE | MAGIC_INTERFACE_ACCESS;
                        interfaces[i].type = interfaceNumbers[i] << 16;
                        classes.put(className, interfaces[i]);
                    }
                }
            }
        } else {
            interfaces = new Class[0];
        }
        return interfaces;
    }

    private static native int[] getInterfacesNative(int classNumber);

    
    /**
     * Returns the Java language modifiers for the class or 
     * interface represented by this <code>Class</code> object, 
     * encoded in an integer. The ACC_SUPER flag is cleared.
     * 
     * @return the Java language modifiers for this class or interface
     * @see java.lang.reflect.Modifier
     */
    public int getModifiers() {
        // Arrays and primitives report 1041 = 0x411, that is public (0x1), final (0x10) and
        // abstract (0x400).
        if ((this.magicNumber & 0xff000000) == MAGIC_OBJECT_TYPE) {
            return (getAccessFlagsNative((this.type & 0xffff0000) >>> 16)
                    & 0xffffffDF);
        } 
        // arrays and primitives are public, final and abstract
        return 1041;
    }
    /**
     * Returns the name of the entity (class, interface, array 
     * class, primitive type, or void) represented by this 
     * <code>Class</code> object, as a <code>String</code>.
     * @return the name of the class
     */
    public String getName() {
        final int classInfo = buildObjectInfo();
        return getNameFromInfo((classInfo & 0xff000000) >>> 24, 
                (classInfo & 0x00ff0000) >>> 16,
                classInfo & 0x0000ffff);
    }
    
    /**
     * flags is the flags byte: its low nibble is the dimension count and a high nibble of 0x20
     * marks a primitive element. (0xd5, 0x22, 10) gives "[[I" and (0x8b, 0, 10) gives "int"; class
     * names have '/' replaced by '.'.
     */
    private static String getNameFromInfo(final int magic,
            final int flags, final int classNumOrPrimType) {
        String retVal = "";
        if (magic == 0x8b) {
            retVal = getPrimitiveName(classNumOrPrimType, true);
        } else {
            if (magic == 0xc9 || magic == 0xd5) {
                for (int i=0;i<(flags&0x0f);i++) {
                    retVal = retVal + "[";
                }         
                if (magic == 0xd5) {
                    if ((flags&0xf0) == MAGIC_PRIMITIVE_COMPONENT) {
                        retVal = retVal + getPrimitiveName(classNumOrPrimType,false);
                    } else {
                        retVal = retVal + "L" + 
                            getClassNameByClassNumberNative(
                                    classNumOrPrimType).replace('/','.') + ";";
                    }                    
                } else if (magic == 0xc9){
                    retVal = retVal + getPrimitiveName(classNumOrPrimType, false);
                } else {
                    // impossible to get here
                    retVal = null;
                }
            } else {
                // plain class or interface
                retVal = retVal + getClassNameByClassNumberNative(
                        classNumOrPrimType).replace('/','.');
            }
        }
        return retVal;
    }
    private static native int getObjectInfoNative(final Object instance);
    /**
     * @param name the name of the primitive type
     * @return the class of the primitive type or null if unknown
     */
    static Class getPrimitiveClass(final String name) {
        if (primitives == null) {
            primitives = new Hashtable();
        }
        synchronized (primitives) {
            Class ret = (Class)primitives.get(name);
            // Unknown names return null and are not cached. A known one gets magicNumber exactly
            // MAGIC_PRIMITIVE_TYPE, which isPrimitive requires.
            if (ret == null ) {
                ret = new Class();
                ret.magicNumber = MAGIC_PRIMITIVE_TYPE;
                ret.type = getPrimitiveType(name, true);
                if (ret.type == -1) {
                    ret = null;
                }
                if (ret != null) {
                    primitives.put(name, ret);
                }
                return ret;
            }
            return ret;
        }            
    }

    /**
     * Codes 3 to 11 are those of getPrimitiveType after the top byte is shifted down; any other
     * code gives "??".
     */
    private static String getPrimitiveName(final int primType, 
            final boolean fullName) {
        String retVal;
        switch (primType) {
            case 3:
                retVal = (fullName?"void":"V");
                break;
            case 4:
                retVal = (fullName?"boolean":"Z");
                break;
            case 5:
                retVal = (fullName?"char":"C");
                break;
            case 6:
                retVal = (fullName?"float":"F");
                break;
            case 7:
                retVal = (fullName?"double":"D");
                break;
            case 8:
                retVal = (fullName?"byte":"B");
                break;
            case 9:
                retVal = (fullName?"short":"S");
                break;
            case 10:
                retVal = (fullName?"int":"I");
                break;
            case 11:
                retVal = (fullName?"long":"J");
                break;
            default:
                retVal = "??";
        }
        return retVal;
    }

    /**
     * @param name the full name or the descriptor letter
     * @param fullName whether name is the full name
     * @return the primitive code in the top byte or -1
     */
    private static int getPrimitiveType(final String name, 
            final boolean fullName) {
        // Codes go in the top byte, e.g. int is 10 << 24 = 0x0a000000. The letter form has no
        // entry for void, so "V" gives -1.
        int retVal;
        if (fullName) {
            if (name.equals("void")) {
                retVal = (3 << 24);
            } else if (name.equals("boolean")) {
                retVal = (4 << 24);
            } else if (name.equals("char")) {
                retVal = (5 << 24);
            } else if (name.equals("float")) {
                retVal = (6 << 24);
            } else if (name.equals("double")) {
                retVal = (7 << 24);
            } else if (name.equals("byte")) {
                retVal = (8 << 24);
            } else if (name.equals("short")) {
                retVal = (9 << 24);
            } else if (name.equals("int")) {
                retVal = (10 << 24);
            } else if (name.equals("long")) {
                retVal = (11 << 24);
            } else {
                retVal = -1;
            }
        } else {
            // "Z" | "C" | "F" | "D" | "B" | "S" | "I" | "J"
            if (name.equals("Z")) {
                retVal = (4 << 24);
            } else if (name.equals("C")) {
                retVal = (5 << 24);
            } else if (name.equals("F")) {
                retVal = (6 << 24);
            } else if (name.equals("D")) {
                retVal = (7 << 24);
            } else if (name.equals("B")) {
                retVal = (8 << 24);
            } else if (name.equals("S")) {
                retVal = (9 << 24);
            } else if (name.equals("I")) {
                retVal = (10 << 24);
            } else if (name.equals("J")) {
                retVal = (11 << 24);
            } else {
                retVal = -1;
            }
        }
        return retVal;
    }



    /**
     * Returns the <code>Class</code> representing the 
     * superclass of the entity (class, interface, primitive 
     * type or void) represented by this <code>Class</code>. 
     * If this <code>Class</code> represents either the 
     * <code>Object</code> class, an interface, a primitive 
     * type, or void, then <code>null</code> is returned. 
     * If this object represents an array class then the 
     * <code>Class</code> object representing the 
     * <code>Object</code> class is returned.
     * @return Class  for the <code>Object</code> class 
     * if this is an array 
     */
    public Class getSuperclass() {
        final int magic = (this.magicNumber & 0xff000000) >>> 24;        
        // Arrays report java.lang.Object; if that lookup throws ClassNotFoundException the result
        // is null.
        if (magic == 0x8b) {
            // primitive
            return null;
        } else if (magic != 0x34) {
            // array 
            try {
                return forName("java.lang.Object");
            } catch (final ClassNotFoundException e) {
                return null;
            }
        } 
        // should only pass through here if we have a class object
        if (this.isInterface() == true) {
            return null;
        }
        final int classNum = (this.type & 0xffff0000) >>> 16;
        final int superClassNum = getSuperclassNumberNative(classNum);
        if (superClassNum == -1) {
            // java.lang.Object has no superclass
            return null;
        }
        // The native gives the name with '/', the cache holds it with '.' as forName does.
        final String className = getClassNameByClassNumberNative(
                superClassNum).replace('/', '.');
        if (classes == null) {
            classes = new Hashtable();
        }
        Class superClass;
        // The superclass is looked up by its name and created as a plain class if absent.
        synchronized (classes) {
            superClass = (Class)classes.get(className);
            if (superClass == null) {
                superClass = new Class();
                superClass.magicNumber = 
                    MAGIC_OBJECT_TYPE | MAGIC_ACCESS;
                superClass.type = superClassNum << 16;
                classes.put(className, superClass);
            }
        }
        return superClass;
    }

   /**
    * Get the class number of the superclass.
    * @param classNumber
    * @return superclass number; for java.lang.Object the return 
    * value is -1 
    */
    private static native int getSuperclassNumberNative(int classNumber);


    /**
     * Determines if this <code>Class</code> represents 
     * an array class. If this returns <code>false</code> 
     * then the <code>Class</code> object represents an 
     * ordinary class. If the <code>Class</code> represents 
     * an array of primitives, objects, or arrays then this 
     * method returns <code>true</code>.
     * @return true if this class represents an array
     */   
    public boolean isArray() {
        final int magic = (this.magicNumber & 0xff000000) >>> 24;        
        return (magic == 0xc9 || magic == 0xd5);
    }
        
    /**
     * @param cls the class to check
     * @return true if objects of cls can be assigned to this class
     */
    public boolean isAssignableFrom(final Class cls) {
        // this is the type assigned to and cls the type assigned from; a null cls throws
        // NullPointerException from cls.buildObjectInfo.
        if (this == cls) {
            return true;
        }
        return checkCast(buildObjectInfo(),cls.buildObjectInfo());
    }
    /**
     * Determines if a particular object is an instance of a plain 
     * class or interface
     * @param obj the object in question
     * @return true if it is a class 
     */
    static boolean isClass(final Object obj) {
        // Only the kind byte is compared, so interfaces count as well.
        final int classInfo = getObjectInfoNative(obj);
        return ((classInfo & 0xff000000) == MAGIC_OBJECT_TYPE);
    }
    /**
     * @param obj the object to check
     * @return true if the object is an instance of this class
     */
    public boolean isInstance(final Object obj) {
        if (this.magicNumber == MAGIC_PRIMITIVE_TYPE) {
            // primitive class
            return false;
        }
        if (obj == null) {
            return false;
        }
        // The object's runtime info is packed like buildObjectInfo's result and checked as the
        // target.
        return checkCast(buildObjectInfo(), getObjectInfoNative(obj));
    }
    /**
     * Determines if the specified Class object represents an interface type.
     * @return <code>true</code> if this object represents an interface otherwise <code>false</code>.
     */
    public boolean isInterface() {
        final int magic = (this.magicNumber & 0xff000000) >>> 24;        
        if (magic == 0x34) {
            return ((getAccessFlagsNative((this.type & 0xffff0000) >>> 16)
                    & Modifier.INTERFACE) != 0);
        }
        return false;
    }

    /**
     * Determines if the specified <code>Class</code> object represents a 
     * primitive type or <code>void</code>.
     * @return true if this Class object represents a primitive type otherwise false.
     */
    public boolean isPrimitive() {
        // Exact equality, so any flag or dimension bits make this false.
        return this.magicNumber == MAGIC_PRIMITIVE_TYPE;
    }

    /**
     * Creates a new instance of the class using its constructor 
     * that takes no arguments.
     * @return the new object
     * @throws InstantiationException if this class cannot be instantiated
     * @throws IllegalAccessException if the default constructor is not accessible.
     */
    public Object newInstance() throws InstantiationException, 
        IllegalAccessException {
        
        // only plain classes can be instantiated
        if ((this.magicNumber & 0x34000000)
                != MAGIC_OBJECT_TYPE) {
            // The mask leaves MAGIC_OBJECT_TYPE only for the class kind: 0xd5 & 0x34 is 0x14,
            // while 0xc9 & 0x34 and 0x8b & 0x34 are 0, so arrays and primitives throw with their
            // name.
            throw new InstantiationException(getName());
        }

        return newInstanceNative((this.type & 0xffff0000) >>> 16);
    }
    
    private static native Object newInstanceNative(int classNumber) 
        throws InstantiationException, IllegalAccessException;

    /**
     * Returns a <code>String</code> that looks like: "class" or 
     * "interface" followed by a space and then followed by the name 
     * of the class returned by <code>getName.</code>
     * If this <code>Class</code> object represents a primitive 
     * type, this method returns the name of the primitive 
     * type.
     * @return a string representation of the class object.
     */
    public String toString() {
        // Primitives get no prefix; isInterface is false for arrays, so an int array prints as
        // "class [I".
        return ((isInterface()?"interface ":(isPrimitive()?"":"class "))
                +getName());
    }
    
}
