/*
 * Stand-in for the board: part of the board stand-in VM, not of the library.
 * The board's VM supplies every native method of the library from its firmware. On this host
 * the agent does it: as each class of com.fenlavan.*, javax.comm.* or a boot-loaded java.* class
 * loads, every native method m for which the class natives.<the class's full name> has a public
 * static method m (receiver first for instance methods, then the same parameters and return type)
 * becomes a call of that method. Other natives stay native and throw UnsatisfiedLinkError.
 */
package agent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class NativeAgent implements ClassFileTransformer
{
    private static final String PREFIX = "natives/";

    /** Set while a transformation runs on a thread, so that the lookup it does is not transformed. */
    private static final ThreadLocal<Boolean> busy = new ThreadLocal<>();

    public static void premain(String args, Instrumentation inst)
    {
        inst.addTransformer(new NativeAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes)
    {
        if (name == null || busy.get() != null || !(name.startsWith("com/fenlavan/") || name.startsWith("javax/comm/")
                || (loader == null && name.startsWith("java/"))))
            return null;
        busy.set(Boolean.TRUE);
        try
        {
            Set<String> standIns = staticMethods(PREFIX + name);
            if (standIns.isEmpty())
                return null;
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer)
            {
                @Override
                public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions)
                {
                    boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
                    String target = isStatic ? desc : "(L" + name + ";" + desc.substring(1);
                    if ((access & Opcodes.ACC_NATIVE) == 0 || !standIns.contains(method + target))
                        return super.visitMethod(access, method, desc, signature, exceptions);
                    MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, method, desc, signature, exceptions);
                    mv.visitCode();
                    int slot = 0;
                    if (!isStatic)
                        mv.visitVarInsn(Opcodes.ALOAD, slot++);
                    for (Type t : Type.getArgumentTypes(desc))
                    {
                        mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
                        slot += t.getSize();
                    }
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, PREFIX + name, method, target, false);
                    mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
                    mv.visitMaxs(0, 0);
                    mv.visitEnd();
                    return null;
                }
            }, 0);
            return writer.toByteArray();
        }
        catch (Throwable t)
        {
            // the instrumentation drops a transformer's exception without a word
            t.printStackTrace();
            return null;
        }
        finally
        {
            busy.remove();
        }
    }

    /** The static methods ("name" + descriptor) of a stand-in class, read without loading it. */
    private static Set<String> staticMethods(String internalName) throws IOException
    {
        Set<String> methods = new HashSet<>();
        InputStream in = ClassLoader.getSystemResourceAsStream(internalName + ".class");
        if (in == null)
            return methods;
        try
        {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9)
            {
                @Override
                public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions)
                {
                    if ((access & Opcodes.ACC_STATIC) != 0)
                        methods.add(method + desc);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        finally
        {
            in.close();
        }
        return methods;
    }
}
