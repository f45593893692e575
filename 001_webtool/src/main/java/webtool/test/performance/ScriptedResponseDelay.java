/*
 * Computes a response delay by running a user-supplied script method, which receives the current
 * hpsRate when it takes arguments. The batch context is not serialized; the owner provides it
 * (PerformanceSignature.setBranch), and it supplies the top-level context the script runs in. The
 * stream holds this class's version, then the base class body, then the user method.
 */
package webtool.test.performance;

import com.ellelia.api.UserMethodException;
import com.ellelia.db.Logger;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.DefaultScriptingContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ScriptedResponseDelay extends ResponseDelay
{
   
   private static final int VERSION = 1;
   
   /**
    * May be null; the script then runs with a null top batch context.
    */
   private BatchContext batchContext;
   private UserMethod userMethod;
   
   public ScriptedResponseDelay()
   {
      this(null);
   }
   
   public ScriptedResponseDelay(BatchContext batchContext)
   {
      this(new UserMethod(), batchContext);
   }
   
   public ScriptedResponseDelay(UserMethod userMethod, BatchContext batchContext)
   {
      this.userMethod = userMethod;
      this.batchContext = batchContext;
   }

   public void setUserMethod(UserMethod userMethod)
   {
      this.userMethod = userMethod;
   }

   public UserMethod getUserMethod()
   {
      return this.userMethod;
   }

   public void setBatchContext(BatchContext batchContext)
   {
      this.batchContext = batchContext;
   }

   public BatchContext getBatchContext()
   {
      return this.batchContext;
   }

   /**
    * The script's result is converted with Number.longValue, so 250.7 becomes 250. A non-numeric
    * or null result gives 0, and a UserMethodException is logged and also gives 0.
    */
   public long getNextDelayMs(final float hpsRate)
   {
      try {
         final Object[] arguments = getArguments(hpsRate);
         Object obj = userMethod.invoke(new UserCodeArguments() {
            protected Object[] getInputArgs() {
               return arguments;
            }
         },
         ExpectedArgs.ZERO_OR_ONE_OR_TWO,
         new DefaultScriptingContext(null, 
            batchContext == null ? null : batchContext.getFirstTopBatchContext()));
         
         if (obj instanceof Number) {
            Number number = (Number)obj;
            return number.longValue();
         }

         return 0;
      } catch (UserMethodException e) {
         Logger.getLogger().error(e);
      }
      
      return 0;
   }
   
   private Object[] getArguments(final float hpsRate) throws UserMethodException
   {
      // The script's declared parameter count decides the shape of the argument array.
      int argumentCount = userMethod
         .getUserMethodIdentifier()
         .getArgumentCount(userMethod.getUserCode());
      
      
      switch (argumentCount) {
         case 0: 
            return new Object[] {};
         // One and two parameters both receive the single hpsRate value; any other count yields
         // null.
         case 1:                      
         case 2:             
            return new Object[] { hpsRate };
      }
      
      return null;
   }
   
   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      // This class's version is read first, then the base class fields, mirroring writeExternal.
      if (version >= 1 && version <= 1) {
         super.readExternal(in);
         switch (version) {
            case 1:               
               // Replaces the user method created by the constructor.
               userMethod = UserMethod.readFrom(in, null);
            break;
         }
      }
      else {
         throw new UnsupportedVersion(version);
      }
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      userMethod.writeOn(out);
   }

}
