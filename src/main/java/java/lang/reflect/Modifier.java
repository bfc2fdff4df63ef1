package java.lang.reflect;

/**
 * Bit masks for member and class modifiers. Each flag is a separate bit, so any set of modifiers
 * can be ORed into one int and tested independently.
 */
public class Modifier
{
  public static final int PUBLIC = 0x1;
  public static final int PRIVATE = 0x2;
  public static final int PROTECTED = 0x4;
  public static final int STATIC = 0x8;
  public static final int FINAL = 0x10;
  public static final int SYNCHRONIZED = 0x20;
  public static final int VOLATILE = 0x40;
  public static final int TRANSIENT = 0x80;
  public static final int NATIVE = 0x100;

  /**
   * Constant for interfaces.
   */
  public static final int INTERFACE = 0x200;

  /**
   * Constant for abstract classes.
   */
  public static final int ABSTRACT = 0x400;

  /**
   * Returns true of the given modifiers are abstracted.
   *
   * @param mods the modifiers.
   */
  public static boolean isAbstract(int mods)
  {
    // Bits other than the one tested are ignored, so a value carrying unknown flags still answers
    // correctly for this one.
    return (mods & ABSTRACT) != 0;
  }

  /**
   * Returns true of the given modifiers are final.
   *
   * @param mods the modifiers.
   */
  public static boolean isFinal(int mods)
  {
    return (mods & FINAL) != 0;
  }

  /**
   * Returns true of the given modifiers are from a interface.
   *
   * @param mods the modifiers.
   */
  public static boolean isInterface(int mods)
  {
    return (mods & INTERFACE) != 0;
  }

  /**
   * Returns true of the given modifiers are native.
   *
   * @param mods the modifiers.
   */
  public static boolean isNative(int mods)
  {
    return (mods & NATIVE) != 0;
  }

  /**
   * Returns true of the given modifiers are private.
   *
   * @param mods the modifiers.
   */
  public static boolean isPrivate(int mods)
  {
    return (mods & PRIVATE) != 0;
  }

  /**
   * Returns true of the given modifiers are protected.
   *
   * @param mods the modifiers.
   */
  public static boolean isProtected(int mods)
  {
    return (mods & PROTECTED) != 0;
  }

  /**
   * Returns true of the given modifiers are public.
   *
   * @param mods the modifiers.
   */
  public static boolean isPublic(int mods)
  {
    return (mods & PUBLIC) != 0;
  }

  /**
   * Returns true of the given modifiers are static.
   *
   * @param mods the modifiers.
   */
  public static boolean isStatic(int mods)
  {
    return (mods & STATIC) != 0;
  }

  /**
   * Returns true of the given modifiers are synchronized.
   *
   * @param mods the modifiers.
   */
  public static boolean isSynchronized(int mods)
  {
    return (mods & SYNCHRONIZED) != 0;
  }

  /**
   * Returns true of the given modifiers are transient.
   *
   * @param mods the modifiers.
   */
  public static boolean isTransient(int mods)
  {
    return (mods & TRANSIENT) != 0;
  }

  /**
   * Returns true of the given modifiers are volatile.
   *
   * @param mods the modifiers.
   */
  public static boolean isVolatile(int mods)
  {
     return (mods & VOLATILE) != 0;
  }

  /**
   * Converts the modifiers to a string in this order:
   * - public, private, protected
   * - abstract
   * - final
   * - native
   * - static
   * - synchronized
   * - transient
   * - volatile
   * - interface
   *
   * @param mods the access modifiers
   * @return A string describing which access flags are set
   */
  public static String toString(int mods)
  {
    // Words come out in the order of the tests below, not in bit order. For example, 0x19
    // (PUBLIC|STATIC|FINAL) gives "public final static".
    StringBuffer buff = new StringBuffer();
    int len;

    if ((mods & PUBLIC) != 0)
    {
      buff.append("public ");
    }
    if ((mods & PRIVATE) != 0)
    {
      buff.append("private ");
    }
    if ((mods & PROTECTED) != 0)
    {
      buff.append("protected ");
    }
    if ((mods & ABSTRACT) != 0)
    {
      buff.append("abstract ");
    }
    if ((mods & FINAL) != 0)
    {
      buff.append("final ");
    }
    if ((mods & NATIVE) != 0)
    {
      buff.append("native ");
    }
    if ((mods & STATIC) != 0)
    {
      buff.append("static ");
    }
    if ((mods & SYNCHRONIZED) != 0)
    {
      buff.append("synchronized ");
    }
    if ((mods & TRANSIENT) != 0)
    {
      buff.append("transient ");
    }
    if ((mods & VOLATILE) != 0)
    {
      buff.append("volatile ");
    }
    if ((mods & INTERFACE) != 0)
    {
      buff.append("interface ");
    }

    // Every word is appended with a trailing space, so dropping the last character leaves single
    // spaces between words. With no flags set the buffer is empty and the guard keeps setLength
    // from getting -1, so the result is "".
    if ((len = buff.length()) != 0)
    {
      buff.setLength(len - 1);
    }

    return new String(buff);
  }
}
