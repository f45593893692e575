/*
 * Adapts a single Python function to the framework's Invocable interface. It converts framework
 * arguments to a Java array for the call and converts the Python result back to a Java object.
 * Equality and hashing delegate to the wrapped function, so two wrappers of the same function
 * behave as one key in maps and sets.
 */
package com.ellelia.scripting.jython;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.LanguageProvider;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.AppFeatureProvider;

import org.python.core.PyException;
import org.python.core.PyFunction;
import org.python.core.PyObject;

public class JythonInvocable implements Invocable, LanguageProvider
{

   PyFunction function;
   
   public JythonInvocable(PyFunction aFunction)
   {
      function = aFunction;
   }
   
   /**
    * ScriptingUtil.constructArguments reshapes the caller's arguments using the function's name
    * and its declared parameter count; a null result or null array means the function is called
    * with no arguments. Only Python exceptions are wrapped as UserMethodException, and other
    * runtime exceptions pass through unchanged.
    */
   public Object invoke(UserCodeArguments args, ScriptingContext ctx) throws UserMethodException
   {
      try {
         UserCodeArguments newArgs = ScriptingUtil.constructArguments(function.__name__,
                  JythonUtil.getArgumentCount(function), args, ExpectedArgs.UNSPECIFIED, ctx);
         Object[] argArray = newArgs != null ? (Object[]) newArgs.getArgs() : null;
         if (argArray == null) {
            argArray = new Object[0];
         }
         PyObject ret = function._jcall(argArray);
         return ret.__tojava__(Object.class);
      } catch (PyException e) {
         throw new UserMethodException(e);
      }
   }
   
   public String toString()
   {
      return function.toString();
   }
   
   public boolean equals(Object obj)
   {
      if (!(obj instanceof JythonInvocable))
         return false;
      return function.equals(((JythonInvocable) obj).function);
   }
   
   public int hashCode() { return function.hashCode(); }

   public Class getLanguageClass()
   {
      return JythonLanguage.class;
   }

   /**
    * Looks the language up through the application-wide ScriptingLanguageManager and returns null
    * when no manager is registered.
    */
   public UserLanguage getLanguage()
   {
      ScriptingLanguageManager slm = (ScriptingLanguageManager) AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
      if (slm != null)
         return slm.getLanguage(getLanguageClass());
      return null;
   }

}
