/*
 * Describes Jython to the scripting framework: its display name, the py file extension, a starter
 * template that imports the application API and java.lang, and factories for interpreters, user
 * code and invocables. It also defines the truth rule applied to script results and generates stub
 * functions for new methods.
 */
package com.ellelia.scripting.jython;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;

import org.python.core.PyFunction;
import org.python.core.PyNone;

public class JythonLanguage extends ScriptedUserLanguage
{
   private static final String ZERO_STRING = "0";
   private static final String FALSE_STRING = "false";
   private static final String PY_EXTENSION = "py";
   private static final String DEFAULT_TEMPLATE = "from com.ellelia.api import *\n"
      + "from java.lang import *\n\n";
   private static final String DEF_PREFIX = "def ";
   private static final String RETURN_HELLO_PREFIX = "    return 'Hello from ";

   public JythonLanguage()
   {
      super(DEFAULT_TEMPLATE);
   }

   public JythonLanguage(String aTemplate)
   {
      super(aTemplate);
   }

   public String getName()
   {
      return ScriptingConstants.get("jython");
   }

   public String[] getExtensions()
   {
      return new String[] {PY_EXTENSION};
   }
   
   public boolean supportsMultipleInterpreters() { return true; }
   
   public UserInterpreter createInterpreter()
   {
      return new JythonInterpreter();
   }

   /**
    * The new code is set as the input's parent before being returned, linking the two in both
    * directions.
    */
   public UserCode createUserCode(ScriptingInput aInput)
   {
      UserCode ret = new JythonCode(aInput);
      aInput.setParentBranch(ret);
      return ret;
   }

   /**
    * Anything other than a PyFunction, including null, yields null rather than an invocable.
    */
   static Invocable _createInvocable(Object aObject)
   {
      if (aObject instanceof PyFunction)
         return new JythonInvocable((PyFunction) aObject);
      return null;
   }
   
   public Invocable createInvocable(Object aObject)
   {
      return _createInvocable(aObject);
   }

   /**
    * Converts a script result to a boolean by its string form. Python None is false, and Java null
    * is an error. Any text equal to 'false' or '0', ignoring case, is false, and everything else
    * is true. For example Integer 0 prints '0' and is false, and 'False' is false, but '0.0' and
    * an empty string are true.
    */
   public static boolean _isTrue(Object obj) throws UserMethodException
   {
      if (obj instanceof PyNone)
         return false;
      if (obj == null)
         throw new UserMethodException(ScriptingConstants.get("bad.boolean"));
      String rep = obj.toString();
      if (rep.equalsIgnoreCase(FALSE_STRING) || 
          rep.equalsIgnoreCase(ZERO_STRING))
         return false;
      return true;      
   }
      
   public boolean isTrue(Object obj) throws UserMethodException
   {
      return _isTrue(obj);
   }

   public boolean supportsNewInstance()
   {
      return true;
   }
   
   /**
    * Appends a function that returns a greeting after the template. For methodName 'greet' with
    * arguments a and b, the output ends with 'def greet(a, b):' and an indented line returning
    * 'Hello from greet()!'. An empty argument array gives 'def greet():'.
    */
   public String createStub(String methodName, String[] argVars)
   {
      StringBuilder result = new StringBuilder();
      result.append(DEFAULT_TEMPLATE);
      result.append(DEF_PREFIX);
      result.append(methodName);
      result.append("(");
      if (argVars.length > 0) {
         result.append(argVars[0]);
      }
      for (int i = 1; i < argVars.length; i++) {
         result.append(", ");
         result.append(argVars[i]);
      }
      result.append("):\n");
      result.append(RETURN_HELLO_PREFIX);
      result.append(methodName);
      result.append("()!'\n");
      return result.toString();
   }
   
   protected UserLanguageType getType()
   {
      return UserLanguageType.JYTHON;
   }
}
