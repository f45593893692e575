/*
 * Wraps one PythonInterpreter with its standard error discarded, executes scripts from files or
 * text into it, and hands out invocables for the functions those scripts define. State accumulates
 * across eval calls, so a function is visible to getInvocable only after the script defining it
 * has run.
 */
package com.ellelia.scripting.jython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.NullOutputStream;

import java.io.IOException;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class JythonInterpreter extends UserInterpreter
{
   PythonInterpreter interpreter;

   public JythonInterpreter()
   {
      if (!JythonUtil.isJythonInitialzed()) {
         Logger.getLogger().warn("Jython not initialized!");         
         JythonUtil.initializeJython();
      }
      interpreter = new PythonInterpreter();
      interpreter.setErr(new NullOutputStream());
   }

   /**
    * A null location only logs a warning. Local files run by absolute path, while other locations
    * are read into text first. Any failure becomes a UserMethodException.
    */
   public void eval(BaseLocation aFile) throws IOException, UserMethodException
   {
      try {
         if (aFile == null) {
            Logger.getLogger().warn("Null file");
         } else if (aFile instanceof BaseFile) {
            interpreter.execfile(((BaseFile) aFile).getFile().getAbsolutePath());
         } else {
            interpreter.exec(FileUtil.getContents(aFile.openReader(null)));
         }
      } catch (Throwable t) {
         throw new UserMethodException(t);
      }
   }
   
   public void eval(String aText) throws UserMethodException
   {
      try {         
         interpreter.exec(aText);
      } catch (Throwable t) {
         throw new UserMethodException(t);
      }
   }
   
   /**
    * Returns null when the name is bound to something other than a Python function.
    */
   public Invocable getInvocable(String aMethod)
   {
      PyObject function = interpreter.get(aMethod);
      return JythonLanguage._createInvocable(function);
   }
   
}
