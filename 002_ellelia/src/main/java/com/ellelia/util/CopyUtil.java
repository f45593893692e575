/*
 * Makes deep copies of objects by reflectively calling a writeOn method, which writes the object
 * to an in-memory stream, and a static readFrom method, which builds a new object from those
 * bytes. getSerializationMethods walks the class hierarchy to pick one of three signature pairs,
 * or falls back to an adapter for externalizable objects. It records the choice in a
 * SerializationMethods holder, which getBytesCopy and copy read to build their argument arrays.
 * Arrays are copied slot by slot instead, and the list overloads copy element by element. The
 * base-location overload registers a location around the copy and unregisters it afterwards.
 */
package com.ellelia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Copies objects by writing them with their <code>writeOn()</code> method and reading them back with their
 * <code>readFrom()</code> method.
 */

public final class CopyUtil {
    /**
     * Prefix of the message used both when no serialization methods are found and when copy gives
     * up after a reflective failure.
     */
    private static final String NL_MSG = "Non-serializable class ";
    private static final String NL_WRITE_ON = "writeOn";
    private static final String NL_READ_FROM = "readFrom";

    /**
     * Private constructor to avoid instantiation.
     */
    private CopyUtil() {
    }

    /**
     * Finds and returns references to <code>writeOn(SerialOutput)</code> and <code>readFrom(SerialInput)</code>
     * methods of the supplied object. These methods may be present in object's class or, if not there, in the super
     * classes. If neither class hierarchy of the supplied object nor <code>ParasoftExternalizable</code> contain those
     * methods, exception is thrown.
     */
    private static SerializationMethods getSerializationMethods(Object obj) throws IOException {
        // writeOnInvoker is set to the object itself once, before the loop; only the
        // externalizable fallback replaces it.
        SerializationMethods methods = new SerializationMethods();
        methods.setWriteOnInvoker(obj);

        Class<?>[] paramTypesWriteOn = { SerializationOutput.class };
        Class<?>[] paramTypesWriteOnString = {SerializationOutput.class, String.class};
        Class<?>[] paramTypesReadFrom = { SerializationInput.class };
        Class<?>[] paramTypesReadFromBranch = {SerializationInput.class, Branch.class};
        //external name
        Class<?>[] paramTypesReadFromBranchString =
                {SerializationInput.class, Branch.class, String.class};

        // getDeclaredMethod sees only methods declared in that exact class, not inherited ones, so
        // the search climbs from the runtime class through each superclass until one declares a
        // matching pair.
        Class<?> theClass = obj.getClass();
        while (theClass != null) {
            // Clears the previous iteration's methods and branch flag so a partial match in a
            // subclass does not carry into a superclass result.
            methods.reset();
            Method writeOn = null;
            Method readFrom = null;
            try {
                boolean useBranch = true;
                boolean foundClass = false;
                boolean useString = false;
                // Preferred pair: readFrom(SerializationInput, Branch) with
                // writeOn(SerializationOutput); if either is absent, the exception is swallowed
                // and the next pair is tried.
                try {
                    readFrom = theClass.getDeclaredMethod(NL_READ_FROM, paramTypesReadFromBranch);
                    writeOn = theClass.getDeclaredMethod(NL_WRITE_ON, paramTypesWriteOn);
                    foundClass = true;
                } catch (NoSuchMethodException e) {
                    // do nothing here
                }
                if (!foundClass) {
                    // Second choice, readFrom(SerializationInput), clears the branch flag; for
                    // example, a class declaring only readFrom(SerializationInput) and
                    // writeOn(SerializationOutput) yields branchDependent false and
                    // useExternalName false.
                    try {
                        readFrom = theClass.getDeclaredMethod(NL_READ_FROM, paramTypesReadFrom);
                        writeOn = theClass.getDeclaredMethod(NL_WRITE_ON, paramTypesWriteOn);
                        useBranch = false;
                    } catch (NoSuchMethodException e) {
                        // The last pair keeps useBranch true and adds a String parameter to both
                        // methods; if this lookup also fails, the NoSuchMethodException reaches
                        // the outer catch and the search moves to the superclass.
                        readFrom = theClass.getDeclaredMethod(NL_READ_FROM, paramTypesReadFromBranchString);
                        //both methods must take the external name
                        writeOn = theClass.getDeclaredMethod(NL_WRITE_ON, paramTypesWriteOnString);
                        useString = true;
                    }
                }

                methods.setWriteOn(writeOn);
                methods.setBranchDependent(useBranch);
                methods.setUseExternalName(useString);
                methods.setReadFrom(readFrom);
                return methods;
            } catch (NoSuchMethodException e) {
                // do nothing here
            }
            catch (SecurityException e) {
                AppLogger.logException(e);
            }
            theClass = theClass.getSuperclass();
        }
        // Used only when no class in the hierarchy declares a usable pair; the adapter supplies an
        // instance writeOn, and readFrom comes from the utility class, both with the single-stream
        // signatures.
        if (obj instanceof ParasoftExternalizable) {
            try {
                methods.setWriteOn(ExternalizableWriteOnAdapter.class.getDeclaredMethod(NL_WRITE_ON,
                        paramTypesWriteOn));
                ExternalizableWriteOnAdapter adapter = new ExternalizableWriteOnAdapter((ParasoftExternalizable) obj);
                methods.setWriteOnInvoker(adapter);
                methods.setReadFrom(ParasoftExternalizableUtil.class.getDeclaredMethod(NL_READ_FROM,
                        paramTypesReadFrom));
                methods.setBranchDependent(false);
                methods.setUseExternalName(false);
                return methods;
            } catch (NoSuchMethodException e) {
                // do nothing here
            }
        }
        // Reached when neither the hierarchy nor the fallback gives methods; getBytesCopy
        // propagates this, while copy wraps it in CopyFailedException.
        throw new IOException(NL_MSG + obj.getClass().getName());
    }

    /**
     * Serializes an object into a byte array.
     *
     * @throws IOException
     */
    public static byte[] getBytesCopy(Object obj) throws IOException {
        // Set once the writeOn call succeeds. Its failures are logged and rethrown as IOException.
        byte[] bytes = new byte[0];
        // out stays null if the method lookup throws, so the finally block only closes a stream
        // that was opened.
        SerializationOutput out = null;
        try {
            SerializationMethods methods = getSerializationMethods(obj);
            Method writeOn = methods.getWriteOn();

            Object[] params;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            out = new ObjectSerializationOutputStream(baos);
            // The String form of writeOn is given an empty string as its second argument.
            if (methods.useExternalName()) {
                params = new Object[] { out, "" };
            } else {
                params = new Object[] { out };
            }
            writeOn.invoke(methods.getWriteOnInvoker(), params);
            out.flush();
            bytes = baos.toByteArray();
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
            throw new IOException(e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(e);
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return bytes;
    }

    /**
     * Copies an object. Arrays are copied element by element, other objects are written and read back.
     *
     * @throws CopyFailedException
     */
    public static <T> T copy(T obj) throws CopyFailedException {
        // A null obj fails here with NullPointerException.
        Class<?> theClass = obj.getClass();
        // Arrays are copied shallowly: a new array of the same component type and length receives
        // the same element references, with primitives boxed and unboxed by Array.get and
        // Array.set, and no serialization is involved.
        if (theClass.isArray()) {
            int length = Array.getLength(obj);
            T theCopy = (T) Array.newInstance(theClass.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(theCopy, i, Array.get(obj, i));
            }
            return theCopy;
        } else {

            // Both streams are declared outside the try so the finally block can close whichever
            // was opened.
            SerializationInput in = null;
            SerializationOutput out = null;
            try {
                SerializationMethods methods = getSerializationMethods(obj);
                Method writeOn = methods.getWriteOn();
                Method readFrom = methods.getReadFrom();
                boolean useBranch = methods.isBranchDependent();

                Object[] params;
                boolean useString = methods.useExternalName();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                out = new ObjectSerializationOutputStream(baos);
                params = new Object[] { out };
                if (useString) {
                    params = new Object[] { out, "" };
                } else {
                    params = new Object[] { out };
                }
                writeOn.invoke(methods.getWriteOnInvoker(), params);
                out.flush();

                in = new ObjectSerializationInputStream(new ByteArrayInputStream(baos.toByteArray()));
                // A branch-dependent readFrom receives the original's parent branch; if obj is not
                // a Branch, this is logged and null is passed instead.
                if (useBranch) {

                    Branch parentBranch = null;
                    if (obj instanceof Branch) {
                        parentBranch = ((Branch) obj).getParentBranch();
                    } else {
                        AppLogger.firewall("Expected Branch, got: " + obj.getClass());
                    }
                    if (useString) {
                        params = new Object[] { in, parentBranch, "" };
                    } else {
                        params = new Object[] { in, parentBranch };
                    }
                } else {
                    // Reuses the one-element array built for writeOn, swapping the output stream
                    // for the input stream; the lookup only pairs the String parameter with the
                    // branch form, so here no extra argument is needed.
                    params[0] = in;
                }

                // The null target means readFrom must be static; invoking an instance method this
                // way throws NullPointerException.
                T result = (T) readFrom.invoke(null, params);
                if (result == null) {
                    throw new CopyFailedException("Null returned from " + theClass.getName() + "."
                            + NL_READ_FROM + "()");
                }

                // a copy read without a branch gets the original's parent branch
                if (!useBranch && result instanceof RelocatableBranch) {
                    ((RelocatableBranch) result).setParentBranch(((Branch) obj).getParentBranch());
                }
                return result;
            } catch (IllegalAccessException e) {
                AppLogger.logException(e);
            } catch (InvocationTargetException e) {
                AppLogger.logException(e);
            } catch (IOException e) {
                throw new CopyFailedException(e);
            } finally {
                // Close failures are logged rather than thrown, so they do not replace the
                // returned copy or the exception already leaving the try.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                    }
                }
            }
            throw new CopyFailedException(NL_MSG + obj.getClass().getName());
        }
    }

    /**
     * Convenience method which works on <code>Vector</code> rather than on <code>List</code>.
     */
    public static <T> Vector<T> copy(Vector<T> vec) throws CopyFailedException {
        // Fills a fresh Vector in the same order as vec through the list overload; an empty vec
        // gives an empty copy.
        Vector<T> copy = new Vector<T>();
        copy(vec, copy);
        return copy;
    }

    /**
     * Copies every element in the source list to the dest list.
     *
     * @throws CopyFailedException
     */
    public static <T> void copy(List<T> src, List<? super T> dest) throws CopyFailedException {
        // Each element is copied and appended to dest in iteration order; existing dest contents
        // are kept, and if one element fails, the copies made before it stay in dest.
        Iterator<T> iter = src.iterator();
        while (iter.hasNext()) {
            dest.add(copy(iter.next()));
        }
    }

    /**
     * Copies every element in the source list relative to the specified branch.
     *
     * @throws CopyFailedException
     */
    public static <T> void copy(List<T> src, List<? super T> dest, Branch branch) throws CopyFailedException {
        // Same as the two-list overload, but each element goes through the branch-based copy.
        Iterator<T> iter = src.iterator();
        while (iter.hasNext()) {
            dest.add(copy(iter.next(), branch));
        }
    }

    /**
     * Copies a copyable object, based on the <code>base location</code> derived from the specified branch.
     *
     * @throws CopyFailedException
     */
    public static <T> T copy(T obj, Branch b) throws CopyFailedException {
        // When b yields no base location, this is a plain copy.
        BaseLocation loc = BranchUtil.getBaseLocation(b);
        if (loc != null) {
            return copy(obj, loc);
        } else {
            return copy(obj);
        }
    }

    /**
     * Copies a copyable object, based on the specified <code>base location</code>.
     *
     * @throws CopyFailedException
     */
    public static <T> T copy(T obj, BaseLocation location) throws CopyFailedException {
        T ret = null;
        // The location stays registered only for this copy; the finally removes it even if copy
        // throws.
        BaseLocationUtil.addRegisteredBaseLocation(location);
        try {
            ret = copy(obj);
        } finally {
            BaseLocationUtil.removeRegisteredBaseLocation();
        }
        return ret;
    }

    /**
     * Result of the method lookup: which writeOn to call and on which object, which static
     * readFrom builds the copy, and the two flags that shape both argument arrays.
     */
    private final static class SerializationMethods {
        private Method writeOn;
        private Object writeOnInvoker;
        private Method readFrom;
        private boolean branchDependent = false;
        private boolean useExternalName = false;

        /**
         * writeOnInvoker and useExternalName are not cleared here; every path that returns a
         * holder sets useExternalName explicitly.
         */
        public void reset() {
            this.writeOn = null;
            this.readFrom = null;
            this.branchDependent = false;
        }

        public Method getReadFrom() {
            return readFrom;
        }

        public void setReadFrom(Method readFrom) {
            this.readFrom = readFrom;
        }

        public Method getWriteOn() {
            return writeOn;
        }

        public void setWriteOn(Method writeOn) {
            this.writeOn = writeOn;
        }

        public Object getWriteOnInvoker() {
            return writeOnInvoker;
        }

        public void setWriteOnInvoker(Object writeOnInvoker) {
            this.writeOnInvoker = writeOnInvoker;
        }

        public boolean isBranchDependent() {
            return branchDependent;
        }

        public void setBranchDependent(boolean branchDependent) {
            this.branchDependent = branchDependent;
        }

        public boolean useExternalName() {
            return useExternalName;
        }

        public void setUseExternalName(boolean useExternalName) {
            this.useExternalName = useExternalName;
        }
    }

    /**
     * Gives an externalizable object an instance writeOn(SerializationOutput) so the same
     * reflective invoke path works; the call is forwarded to the utility's static writeOn with the
     * wrapped object.
     */
    private final static class ExternalizableWriteOnAdapter {
        private final ParasoftExternalizable objToWrite;

        ExternalizableWriteOnAdapter(ParasoftExternalizable objToWrite) {
            this.objToWrite = objToWrite;
        }

        public void writeOn(SerializationOutput out) throws IOException {
            ParasoftExternalizableUtil.writeOn(out, objToWrite);
        }
    };
}
