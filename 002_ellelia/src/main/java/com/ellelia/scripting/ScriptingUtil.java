package com.ellelia.scripting;

import com.ellelia.api.Application;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.scripting.javascript.JavaScriptLanguage;
import com.ellelia.scripting.jython.JythonLanguage;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.util.Collection;
import java.util.Set;

public class ScriptingUtil {
  private static final String NL_USING_DATA_COLUMNS = "isUsingDataSource";
  private static final String NL_ADD_DATA_SOURCES = "addDataSources";

  private ScriptingUtil() {}

  /**
   * Compares actualArgCount with the supplied args. Equal counts pass unchanged, and one extra
   * means a scripting-context slot, which needs a non-null context. Any other count throws. With 2
   * args: 3 attaches the context, 4 fails, and 6 fails with the allowed counts 2, 3 and 4 plus the
   * actual 6.
   */
  public static UserCodeArguments constructArguments(String name, int actualArgCount, UserCodeArguments arguments,
      ExpectedArgs expectedArgs, ScriptingContext scriptingContext) throws UserMethodException {
    // Null arguments are replaced by an empty set with a warning, and a null args array counts as
    // zero arguments.
    if (arguments == null) {
      arguments = new EmptyUserCodeArguments();
      Logger.getLogger().warn("calling invoke with null UserCodeArguments!");//$NON-NLS-1$
    }
    Object[] args = arguments.getArgs();
    if (args == null) {
      args = new Object[0];
    }

    if (actualArgCount == args.length) {
      // no scripting context for this invocation
      // nothing to do here
    } else if (actualArgCount == (args.length + 1)) {
      if (scriptingContext == null) {
        throwUserMethodException(name, expectedArgs, Integer.toString(args.length), actualArgCount);
      } else {
        arguments.setScriptingContext(scriptingContext);
      }
    } else if (actualArgCount == (args.length + 2)) {
      // throw error
      throwUserMethodException(name, expectedArgs, Integer.toString(args.length), actualArgCount);
    } else {
      // default case
      if (expectedArgs == null || expectedArgs == ExpectedArgs.UNSPECIFIED) {
        throw new UserMethodException(ScriptingConstants.get("argument.error", new Object[] { name, Integer.toString(args.length), //$NON-NLS-1$
            Integer.toString(args.length + 1), Integer.toString(args.length + 2), Integer.toString(actualArgCount) }));
      } else {
        // When the expected arguments are known, the message lists them instead of counts.
        throwUserMethodException(name, expectedArgs, "", actualArgCount);
      }
    }
    return arguments;
  }

  private static void throwUserMethodException(String name, ExpectedArgs expectedArgs, String defaultExpectedArgs, int actualArgCount) throws UserMethodException {
    String expectedArgsString = defaultExpectedArgs;
    if (expectedArgs != null && expectedArgs != ExpectedArgs.UNSPECIFIED) {
      expectedArgsString = expectedArgs.toString();
    }
    throw new UserMethodException(ScriptingConstants.get("argument.error.no.context", new Object[] { name, expectedArgsString, Integer.toString(actualArgCount), null })); //$NON-NLS-1$
  }

  /**
   * Determines if a user method is using data. This can be done
   * by invoking the isUsingDataSource() compound method on the
   * method. If this compound method isn't found, <code>false</code>
   * will always be returned.
   * @param method the user method
   * @return <code>true</code> if the method is using data
   */
  public static boolean isUsingDataSource(Set<String> columns, UserMethod method) {
    try {
      UserCode code = method.getUserCode();
      UserMethodIdentifier mid = code.getMethodIdentifier(NL_USING_DATA_COLUMNS, VariableResolverUtil.getVariableResolver(method));
      if (mid == null) {
        return false;
      }
      // The compound method is run with a placeholder context built from nulls and no arguments.
      // Results that are not Boolean go through isTrue, and any failure yields false with a
      // console message.
      BatchContext dummyContext = new BatchContext(false, null, null, null, null);
      Object ret = code.invoke(mid, new EmptyUserCodeArguments(), ExpectedArgs.UNSPECIFIED, dummyContext);
      if (ret instanceof Boolean) {
        return ((Boolean) ret).booleanValue();
      }
      try {
        return method.isTrue(ret);
      } catch (UserMethodException ex) {
        // log it for debug purposes
        Logger.getLogger().warn(ex);
        // always show the message on the console
        AppLogger.showMessage(ScriptingConstants.get("return.object.of.boolean.compound", new Object[] { NL_USING_DATA_COLUMNS })); //$NON-NLS-1$
        return false;
      }
    } catch (UserMethodException ex) {
      AppLogger.showMessage(ScriptingConstants.get("could.not.execute.compound", new Object[] { NL_USING_DATA_COLUMNS }) + "\n" + ex.getMessage()); //$NON-NLS-1$
      return false;
    }
  }

  /**
   * Determines if user method is using data sources by using the addDataSources() compound method.
   * If this compound method is not found, <code>false</code> will always be returned.
   * If the addDataSources() compound method returns a String, it will be compared with the name.
   * If the addDataSources() compound method returns a collection, it will be checked for the name.
   * @param method the user method
   * @param name the name of the data source (Use <code>null</code> to check whether there's any data source)
   * @return <code>true</code> if the method is using at least one data source
   */
  public static boolean isUsingDataSourcesDirectly(UserMethod method, String name) {
    boolean ret = false;
    try {
      UserCode code = method.getUserCode();
      UserMethodIdentifier mid = code.getMethodIdentifier(NL_ADD_DATA_SOURCES, VariableResolverUtil.getVariableResolver(method));
      if (mid != null) {
        BatchContext dummyContext = new BatchContext(false, null, null, null, null);
        // The placeholder context is passed both as the input and as the scripting context.
        Object retEval = evalMethod(mid, dummyContext, dummyContext, method);
        // A null name accepts any String or Collection result, even an empty one. Other results,
        // including null, show a message and yield false.
        if (retEval instanceof String) {
          if (name == null) {
            ret = true;
          } else {
            ret = StringUtil.equals((String) retEval, name);
          }
        } else if (retEval instanceof Collection) {
          if (name == null) {
            ret = true;
          } else {
            ret = ((Collection) retEval).contains(name);
          }
        } else {
          AppLogger.showMessage(ScriptingConstants.get("return.object.of.compound", new Object[] { NL_ADD_DATA_SOURCES }));
        }
      }
    } catch (UserMethodException ex) {
      AppLogger.showMessage(ScriptingConstants.get("could.not.execute.compound", new Object[] { NL_ADD_DATA_SOURCES }) + "\n" + ex.getMessage());
    }
    return ret;
  }

  /**
   * A null input invokes with no arguments; otherwise the input is passed as the single argument.
   */
  public static Object evalMethod(UserMethodIdentifier mid, Object input, ScriptingContext context, UserMethod method) throws UserMethodException {
    UserCode code = method.getUserCode();
    if (input == null) {
      return code.invoke(mid, new EmptyUserCodeArguments(), ExpectedArgs.UNSPECIFIED, context);
    }
    return code.invoke(mid, new SingleObjectUserCodeArguments(input), ExpectedArgs.UNSPECIFIED, context);
  }

  /**
   * Null arguments are replaced by an empty set rather than passed on.
   */
  public static Object evalMethod(UserMethodIdentifier mid, UserCodeArguments arguments, ScriptingContext context, UserMethod method) throws UserMethodException {
    UserCode code = method.getUserCode();
    if (arguments == null) {
      return code.invoke(mid, new EmptyUserCodeArguments(), ExpectedArgs.UNSPECIFIED, context);
    } else {
      return code.invoke(mid, arguments, ExpectedArgs.UNSPECIFIED, context);
    }
  }

  /**
   * Applies the Jython and JavaScript code templates from the preferences.
   * @param slm the ScriptingLanguageManager to use
   * @param scripringPrefs the scripting preferences
   */
  public static void applyScriptingTemplates(ScriptingLanguageManager slm, ScriptingPreferenceProvider scripringPrefs) {
    // The casts require that both languages are registered in slm under these classes.
    JythonLanguage jython = (JythonLanguage) slm.getLanguage(JythonLanguage.class);
    jython.setCodeTemplate(scripringPrefs.getJythonTemplate());

    JavaScriptLanguage javaScript = (JavaScriptLanguage) slm.getLanguage(JavaScriptLanguage.class);
    javaScript.setCodeTemplate(scripringPrefs.getJavaScriptTemplate());
  }

  /**
   * A small utility method that invokes the method with an EmptyUserCodeArguments
   * and the expected args of a Branch that could potentially be an
   * ExpectedArgsProvider.
   *
   * @param branch a Branch
   * @param method the method
   * @param context the batch context, may be null
   * @return the result of the invocation as String, or null if it failed
   */
  public static String getFromScript(Branch branch, UserMethod method, OutputProviderBatchContext context) {
    // Expected arguments come from the nearest ExpectedArgsProvider branch, or stay null if there
    // is none. A failed invocation is reported to the context, or to the application when the
    // context is null, and returns null.
    EmptyUserCodeArguments objArgs = new EmptyUserCodeArguments();
    ExpectedArgs args = null;
    Branch possibleArgProvider = BranchUtil.getBranch(branch, ExpectedArgsProvider.class);
    if (possibleArgProvider instanceof ExpectedArgsProvider) {
      args = ((ExpectedArgsProvider) possibleArgProvider).getExpectedArgs();
    }
    Object obj = null;
    try {
      obj = method.invoke(objArgs, args, context);
    } catch (UserMethodException e) {
      if (context != null) {
        context.report(e.getLocalizedMessage());
      } else {
        Application.showMessage(e.getLocalizedMessage());
      }
      Logger.getLogger().warnTrace(e.getStackTrace());
      return null;
    }
    return obj == null ? null : obj.toString();
  }

}
