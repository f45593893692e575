/*
 * Names one top-level Python function and caches its parameter count. The count is tied to the
 * user code it was computed for: a copy of that code is kept, and the count is recomputed whenever
 * a different code object is passed or the method name changes. Serialization writes a version
 * byte, the superclass state and the method name, in that order.
 */
package com.ellelia.scripting.jython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;

public class JythonMethodIdentifier extends UserMethodIdentifier
{
   private static final int version = 1;
   private static final String PARENS = "()";

   private String methodName;
   
   /**
    * The value -1 means the count has not been computed yet.
    */
   protected int numArgumentsCache = -1;
   private UserCode userCode;

   public JythonMethodIdentifier() { this(null); }

   public JythonMethodIdentifier(String name)
   {
      this.methodName = name;
   }

   public String getMethodName()
   {
      return methodName;
   }

   /**
    * Versions newer than 1 are rejected before any other state is read.
    */
   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      int version = in.readByteVersion();
      if (version > JythonMethodIdentifier.version)
         throw new UnsupportedVersion(version);
      super.readExternal(in);
      switch (version) {
         case 1:
            methodName = FileUtil.readUTF(in, "methodName");
            break;
         default:
            throw new UnsupportedVersion(version);
      }
   }

   protected void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeByteVersion(JythonMethodIdentifier.version);
      super.writeExternal(out);
      FileUtil.writeUTF(out, methodName, "methodName");
   }

   public void setMethodName(String name)
   {
      // The cached count belonged to the old name, so it is invalidated.
      numArgumentsCache = -1;
      this.methodName = name;
   }

   public String toString()
   {
      return methodName == null ? "" : methodName + PARENS;
   }

   /**
    * Recomputes when nothing is cached or when the given code is not equal to the stored copy, by
    * resolving the function through JythonCode and counting its parameters. Code that is not a
    * JythonCode is rejected. A copy failure is only logged, and the freshly computed count is
    * still returned.
    */
   public int getArgumentCount(UserCode code) throws UserMethodException
   {
      if (numArgumentsCache == -1 || !code.equals(userCode)) {
         if (!(code instanceof JythonCode))
            throw new UserMethodException(ScriptingConstants.get("unexpected.code") + code);
         JythonCode jythonCode = ((JythonCode) code);
         numArgumentsCache = JythonUtil.getArgumentCount(jythonCode.getFunction(this,
                  VariableResolverUtil.getVariableResolver(code)));
         try {
            userCode = (UserCode) CopyUtil.copy(jythonCode, userCode);
         } catch (CopyFailedException e) {
            AppLogger.logException(e);
         }
      }
      return numArgumentsCache;
   }
}
