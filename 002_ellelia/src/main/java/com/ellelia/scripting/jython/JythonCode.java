/*
 * Runs Jython script text or files in a PythonInterpreter that is cached per thread and per
 * ScriptingInput. It then uses the interpreter's namespace to list functions, call a function by
 * name, or create an instance of the class named in the script text. Listing, lookup, calling and
 * instantiation all go through getInitializedInterpreter, which either reuses a cached interpreter
 * or builds and runs a fresh one. Errors from running the script or calling into it are unwrapped
 * to their cause and rethrown as UserMethodException. Serialization writes a version byte before
 * the superclass state and reads versions 1 and 2.
 */
package com.ellelia.scripting.jython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.NullOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VectorUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.python.core.PyClass;
import org.python.core.PyFunction;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.core.PyType;
import org.python.util.PythonInterpreter;

public class JythonCode extends ScriptedUserCode
{
   /**
    * parseClassName searches the script text for this; the trailing space means a class name is
    * only found when a space follows the keyword.
    */
   private static final String CLASS_KEYWORD = "class ";
   
   /**
    * Written first by writeExternal; readExternal accepts this value and the older 1.
    */
   private static final int VERSION = 2;
   
   /**
    * Each thread has its own map, so threads never share an interpreter. The WeakHashMap lets an
    * entry go once its ScriptingInput key is no longer strongly reachable.
    */
   private static ThreadLocal<Map<ScriptingInput, LastCreatedEngine<PythonInterpreter>>> interpreterTL = new ThreadLocal<Map<ScriptingInput, LastCreatedEngine<PythonInterpreter>>>() {
      
      @Override
      protected Map<ScriptingInput, LastCreatedEngine<PythonInterpreter>> initialValue() {
         return new WeakHashMap<ScriptingInput, LastCreatedEngine<PythonInterpreter>>();
      }
   };
   
   public JythonCode()
   {
      super();
   }

   public JythonCode(ScriptingInput input)
   {
      super(input);
   }

   public JythonCode(String text)
   {
      this(ScriptingTextInput.createScriptingInput(text));
   }

   /**
    * Returns a plain JythonMethodIdentifier while Jython is not initialized, instead of the
    * superclass logic.
    */
   public UserMethodIdentifier createUserMethodIdentifier(VariableResolver resolver)
   {
      if (!JythonUtil.isJythonInitialzed()) {
         return createDefaultIdentifier();
      }
      return super.createUserMethodIdentifier(resolver);
   }
   
   protected UserMethodIdentifier createDefaultIdentifier()
   {
      return new JythonMethodIdentifier();
   }
   
   /**
    * A cached interpreter is reused only if it was created strictly after the input's
    * last-modified time. For example, creation at 1000 and modification at 1000 build a new one. A
    * reused interpreter is returned without running the script again. Jython is initialized here
    * on first use if needed.
    */
   private PythonInterpreter getInitializedInterpreter(ScriptingInput scriptingInput, VariableResolver resolver) throws UserMethodException
   {
      if (!JythonUtil.isJythonInitialzed()) {
         Logger.getLogger().warn("Jython not initialized!");         
         JythonUtil.initializeJython();
      }
      PythonInterpreter result = null;
      Map<ScriptingInput, LastCreatedEngine<PythonInterpreter>> interpreterMap = interpreterTL.get();
      long lastModified = scriptingInput.getLastModified(resolver);
      LastCreatedEngine<PythonInterpreter> engine = interpreterMap.get(scriptingInput);
      if (engine != null && engine.getCreationTime() > lastModified) {
         //If the engine was created after the file/text was last modified, reuse it
         return engine.getEngine();
      } else {
         // The lock only serializes interpreter construction across threads; the map written here
         // belongs to the current thread.
         synchronized(JythonCode.class) {
            result = new PythonInterpreter();
            // The entry is stored before the script runs. It is removed again below if the run
            // fails, so only a successfully run interpreter is reused.
            interpreterMap.put(scriptingInput, new LastCreatedEngine<PythonInterpreter>(result));
         }
      }
      result.setErr(new NullOutputStream()); //Discard anything the script prints to stderr
      try {
         // If the input uses neither text nor an existing file, nothing runs and the empty
         // interpreter is still returned and cached.
         if (scriptingInput.getUseText()) {
            result.exec(scriptingInput.getText());
         } else {
            BaseLocation scriptingInputFile = scriptingInput.getFile(resolver);
            if (scriptingInputFile != null) {
               // A BaseFile is executed from its absolute path; any other location is read fully
               // through a reader and run as text.
               if (scriptingInputFile instanceof BaseFile) {
                  result.execfile(((BaseFile) scriptingInputFile).getFile().getAbsolutePath());
               } else {
                  result.exec(FileUtil.getContents(scriptingInputFile.openReader(null)));
               }
            }
         }
         return result;
      } catch (Throwable e) {
         interpreterMap.remove(scriptingInput);
         // The unwrapped cause is reported when Util.getCause finds one, otherwise the original
         // throwable.
         Throwable cause = Util.getCause(e);
         throw new UserMethodException(cause == null ? e : cause);
      }
   }
   
   /**
    * Uses this object's own input field rather than one supplied by the caller.
    */
   private PythonInterpreter getInitializedInterpreter(VariableResolver resolver) throws UserMethodException
   {
      return getInitializedInterpreter(input, resolver);
   }

   /**
    * Runs the script only for its side effects; the interpreter is discarded but stays cached for
    * this thread.
    */
   public void eval(ScriptingInput input, VariableResolver resolver) throws UserMethodException
   {
      getInitializedInterpreter(input, resolver);
   }

   /**
    * Collects the names of top-level bindings whose value is a PyFunction and returns them sorted.
    * Classes and other values are skipped. If the locals are not a PyStringMap, or the script
    * fails, the result is an empty iterator.
    */
   public Iterator<JythonMethodIdentifier> getMethods(ScriptingInput scriptingInput, VariableResolver resolver)
   {      
      try {
         PythonInterpreter interpreter = getInitializedInterpreter(scriptingInput, resolver);
         PyObject locals = interpreter.getLocals();
         if (locals instanceof PyStringMap) {
            PyStringMap stringMap = (PyStringMap) locals;
            PyList keys = stringMap.keys();
            Vector<JythonMethodIdentifier> methods = new Vector<JythonMethodIdentifier>();
            for (int index = 0; index < keys.__len__(); index++) {
               PyObject key = keys.__getitem__(index);
               PyObject item = stringMap.__finditem__(key);
               if (item instanceof PyFunction) {
                  methods.add(new JythonMethodIdentifier(key.toString()));
               }
            }
            VectorUtil.sort(methods);
            return methods.iterator();
         }
      } catch (UserMethodException e) {
         //This means there is a syntax error, so we want to pretend that there are no methods
      }
      return new EmptyIterator<JythonMethodIdentifier>();
   }


   /**
    * Looks the name up in the interpreter built from this object's input. A null name, an unbound
    * name and a non-function value each give a different UserMethodException. A
    * NullPointerException during lookup is wrapped as well.
    */
   public PyFunction getFunction(JythonMethodIdentifier id, VariableResolver resolver)
      throws UserMethodException
   {
      try {
         PythonInterpreter pyInterpreter = getInitializedInterpreter(resolver);
         String name = id.getMethodName();
         if (name == null) {
            throw new UserMethodException(ScriptingConstants.get("no.method.found"));
         }
         PyObject function = pyInterpreter.get(name);
         if (function == null) {
            throw new UserMethodException(ScriptingConstants.get("no.method.found.2") + name);
         }
         if (!(function instanceof PyFunction)) {
            throw new UserMethodException(function + ScriptingConstants.get("is.not.a.function"));
         }
         return (PyFunction) function;
      } catch (NullPointerException e) {
         throw new UserMethodException(e);
      }
   }

   /**
    * Rejects identifiers of other languages, resolves the function, then calls it with the Java
    * arguments. Jython's result is converted back with __tojava__(Object.class).
    */
   public Object invoke(UserMethodIdentifier id, UserCodeArguments arguments, VariableResolver resolver)
      throws UserMethodException
   {
      if (!(id instanceof JythonMethodIdentifier)) {
         throw new UserMethodException(ScriptingConstants.get("unexpected.method") + id);
      }
      PyFunction function = getFunction((JythonMethodIdentifier) id, resolver);
      try {
         // Null arguments or null args become an empty array, so the function is called with no
         // parameters. A getArgs value that is not an Object[] fails the cast inside the try and
         // is reported as UserMethodException.
         Object[] args = arguments != null ? (Object[]) arguments.getArgs() : null;
         if (args == null) {
            args = new Object[0];
         }
         PyObject ret = function._jcall(args);
         return ret.__tojava__(Object.class);
      } catch (Throwable e) {
         Throwable cause = Util.getCause(e);
         throw new UserMethodException(cause == null ? e : cause);
      }
   }

   /**
    * Version 1 streams carry their own UserCode version byte, which must be 1, followed by the
    * input. Version 2 streams leave both to the superclass. Either way, a text input that is not a
    * ScriptingTextInput is then replaced by one holding the same text.
    */
   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      int version = in.readByteVersion();
      if (version < 1 || version > 2) {
         throw new UnsupportedVersion(version);
      }
      if (version < 2) {
         // read UserCode version
         int uCodeVersion = in.readByteVersion();
         if (uCodeVersion != 1) {
            throw new UnsupportedVersion(uCodeVersion);
         }
      } else {
         super.readExternal(in);
      }
      // Only version 1 reads the input here; for version 2 super.readExternal has already restored
      // it.
      switch (version) {
         case 1: {
            input = ScriptingInput.readFrom(in, this);
         }
         //$FALL-THROUGH$
         case 2:
            break;
         default:
            throw new UnsupportedVersion(version);
      }
      // if this is an older version, we have to migrate to ScriptingTextInput
      if (!(input.getTextInput() instanceof ScriptingTextInput)) {
         ScriptingTextInput sti = new ScriptingTextInput(input, input.getTextInput().getText());
         input.setTextInput(sti);
      }
   }

   /**
    * Always writes version 2, so the stream matches the super.readExternal branch on reading.
    */
   protected void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
   }

   public boolean isTrue(Object obj) throws UserMethodException
   {
      return JythonLanguage._isTrue(obj);
   }
   
   public Class<JythonLanguage> getLanguageClass() { return JythonLanguage.class; }
   
   /**
    * Runs the script, takes the class name from the text and tries an old-style PyClass first,
    * then a PyType. Whichever is found is called with no arguments and the new object is converted
    * to Java. If neither is found, the call fails.
    */
   public Object newInstance(VariableResolver resolver) throws UserMethodException
   {
      PythonInterpreter pyInterpreter = getInitializedInterpreter(resolver);
      String className = parseClassName(resolver);
      PyClass pyClass = getPyClass(pyInterpreter, className);
      if (pyClass != null) {
         return pyClass.__call__(new PyObject[0], new String[0]).__tojava__(Object.class);
      }
      PyType pyType = getPyType(pyInterpreter, className);
      if (pyType != null) {
         return pyType.__call__(new PyObject[0], new String[0]).__tojava__(Object.class);
      }
      throw new UserMethodException(ScriptingConstants.get("no.class.found"));
   }
   
   /**
    * Returns null both for a null name and for a binding that is not a PyClass; getPyType follows
    * the same rule for PyType.
    */
   private static PyClass getPyClass(PythonInterpreter pyInterpreter, String className)
   {
      if (className != null) {
         PyObject found = pyInterpreter.get(className);
         if (found instanceof PyClass) {
            return (PyClass) found;
         }
      }
      return null;
   }
   
   private static PyType getPyType(PythonInterpreter pyInterpreter, String className)
   {
      if (className != null) {
         PyObject found = pyInterpreter.get(className);
         if (found instanceof PyType) {
            return (PyType) found;
         }
      }
      return null;
   }
   
   /**
    * Takes the first occurrence of the keyword anywhere in the text and ends the name at ':' or at
    * an earlier '('. For "class Foo(Bar):" the name starts at 6, ':' is at 14 and '(' at 9, so the
    * name is substring(6, 9) = "Foo". Returns null when the keyword is absent.
    */
   private String parseClassName(VariableResolver resolver)
   {
      if (!input.getUseText()) {
         //TODO: Retrieve content of file if input file exists.
         throw new NotYetImplementedException();
      }
      String text = input.getText();
      int index = text.indexOf(CLASS_KEYWORD);
      if (index >= 0) {
         index += CLASS_KEYWORD.length();
         int end   = text.indexOf(':', index);
         int paren = text.indexOf('(', index);
         // We want the min >= index of ':', '('.
         if ((paren >= index) && (paren < end)) {
            end = paren;
         }
         return text.substring(index, end);
      }
      return null;
   }
}
