/*
 * Identifies a CPython function by its name and a stored parameter count. It saves both after a
 * one-byte version and the superclass's own fields. getArgumentCount does not inspect the script;
 * it returns the count given to the constructor or setter, which is 0 when none was given.
 * readExternal reads the fields back in the same order that writeExternal writes them.
 */
package com.ellelia.scripting.cpython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Names a function of a CPython script, with the number of its parameters as the native parser
 * reported it.
 */
public class CPythonMethodIdentifier extends UserMethodIdentifier
{
   private static final int version = 1;
   private static final String PARENS = "()";

   private String methodName;
   private int argumentCount;

   public CPythonMethodIdentifier() { this(null, 0); }

   public CPythonMethodIdentifier(String name)
   {
      this(name, 0);
   }

   public CPythonMethodIdentifier(String name, int argumentCount)
   {
      this.methodName = name;
      this.argumentCount = argumentCount;
   }

   public String getMethodName()
   {
      return methodName;
   }

   public void setMethodName(String name)
   {
      this.methodName = name;
   }

   /**
    * The code argument is ignored; the result is only the stored count.
    */
   public int getArgumentCount(UserCode code) throws UserMethodException
   {
      return argumentCount;
   }

   public void setArgumentCount(int count)
   {
      argumentCount = count;
   }

   public String toString()
   {
      // A null name prints as an empty string; otherwise a name such as foo prints as "foo()".
      return methodName == null ? "" : methodName + PARENS;
   }

   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      // A version newer than this class writes is rejected before the superclass reads anything
      // from the stream.
      int version = in.readByteVersion();
      if (version > CPythonMethodIdentifier.version)
         throw new UnsupportedVersion(version);
      super.readExternal(in);
      // Version 1 is the only format read; a lower value such as 0 passes the check above but
      // reaches the default case and is rejected too.
      switch (version) {
         case 1:
            methodName = FileUtil.readUTF(in, "methodName");
            argumentCount = in.readInt("argumentCount");
            break;
         default:
            throw new UnsupportedVersion(version);
      }
   }

   protected void writeExternal(SerializationOutput out) throws IOException
   {
      // The order here, version, superclass fields, name, then count, must match readExternal
      // field for field.
      out.writeByteVersion(CPythonMethodIdentifier.version);
      super.writeExternal(out);
      FileUtil.writeUTF(out, methodName, "methodName");
      out.writeInt(argumentCount, "argumentCount");
   }
}
