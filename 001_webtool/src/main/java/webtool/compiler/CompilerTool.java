package webtool.compiler;

import com.ellelia.api.Context;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;
import webtool.tool.WebTool;

/**
 * Compiles Java source files.
 */
public class CompilerTool extends WebTool
{
  public CompilerTool ()
  {
    super (NL_COMPILE, DEFAULT_ICON);
  }


  public boolean accepts (ToolUsable t)
  {
    if (canAccept(t) && super.accepts(t))
      return true;
    return false;
  }


  /**
   * Accepts only a target whose specific object is a File with the Java source MIME type. Null is
   * rejected.
   */
  public static boolean canAccept (ToolUsable t)
  {
    if (t == null)
      return false;
    else if (t.getSpecific () instanceof File
        && getType(t).equals(MIMEType.TEXT_JAVA)) // compilers only ever work on a file
      return true;
    return false;
  }


  protected BatchContext createBatchContext (BatchUsable b,
     boolean isRecursive,
     int setupFlags,
     Context ctx,
     Test test,
     BatchContext bctx)
  {
    return new CompilerBatchContext (isRecursive, ctx, test, bctx, this);
  }


  /**
   * Only records the path here. Compilation runs once for the whole batch, in endBatch.
   */
  public boolean doApply (ToolUsable t, BatchContext b, Context ctx)
      throws InterruptedException
  {
    File f = (File) t.getSpecific ();
    ((CompilerBatchContext)b).addArg (f.getAbsolutePath ());
    return true;
  }


  /**
   * Build an argument vector for a compile of the Java code using the
   * javac compiler specified on the scripting properties tab in Preferences.
   */
  protected Process userSettingCompile (String[] files)
      throws IOException
  {
    // Builds the command: <javaHome>/bin/java -Xmx<size>m -classpath <javacPath>
    // com.sun.tools.javac.Main -classpath <this JVM's class path> [-encoding enc] files...
    Argv argv = new Argv ();
    ScriptingPreferenceProvider prefs = AppPreferenceProvider.getScriptingPreferenceProvider();

    String javaPath = prefs.getJavaHome();
    String javaExe = javaPath + File.separator
        + NL_BIN + File.separator + NL_JAVA;

    // Java executable
    argv.add (javaExe);

    // the three pieces of the java arg
    int size = 128; // default size for generic compiler use

    String sizeProp = System.getProperty (NL_WEBTOOL_COMPILER);

    if (sizeProp != null)
    {
      try
      {
        // The webtool.compiler system property overrides the 128 MB heap; for example, 512 gives
        // -Xmx512m. A non-numeric value is logged and 128 is kept.
        size = Integer.parseInt (sizeProp);
      }

      catch (NumberFormatException ex)
      {
        AppLogger.logException(ex);
      }
    }

    argv.add (NL_XMX + size + NL_M); // -Xmx

    // JavaPath should come from preferences
    argv.add (NL_CLASSPATH);
    argv.add (prefs.getJavacPath());

    // name of the real compiler class
    argv.add (NL_COM_SUN_TOOLS);

    // Turn off the default classpath, and use this property instead
    // (so we won't be prompted twice for the classpath)
    argv.add (NL_CLASSPATH);
    // The sources are compiled against this application's own class path.
    argv.add (System.getProperty (NL_JAVA_CLASS_PATH));

    // Add the encoding argument if it was specified
    if (sourceFileEncoding != null)
    {
      argv.add(NL_ENCODING);
      argv.add(sourceFileEncoding);
    }

    for (int i = 0; i < files.length; i++)
    {
      argv.add (files [i]);
    }
    Process p = argv.exec ();
    return p;
  }


  /**
   * Block until the subprocess completes it's work, collecting error output
   * along the way.
   */
  private String doWaitFor (Process p)
      throws InterruptedException
  {
    StringBuffer buf = new StringBuffer ();

    try
    {
      InputStream err = p.getErrorStream ();

      while (true)
      {
        try
        {
          // Drains stderr while waiting, so the collected text covers everything javac wrote there
          // up to its exit.
          while (err.available () > 0)
          {
            buf.append ((char) err.read ());
          }
          // exitValue throws IllegalThreadStateException while javac is still running. In that
          // case the loop sleeps 500 ms and polls again.
          p.exitValue (); // throws exception if process not done
          int c;
          while ((c = err.read ()) != -1)
          {
            buf.append ((char) c);
          }
          break;
        } catch (IllegalThreadStateException e)
        {
          try
          {
            Thread.sleep (500);
          } catch (InterruptedException ie)
          {
            p.destroy ();
            throw ie;
          }
        }
      }
    } catch (IOException e)
    {
      AppLogger.showMessage(Util.getMessage(e), 0);
      AppLogger.logException(e);
    }

    return buf.toString ();
  }


  public boolean compileDirectly (String[] files)
      throws InterruptedException
  {
    return compile (files);
  }


  protected boolean compile (String[] files)
      throws InterruptedException
  {
    Process p = null;
    boolean ret = true;
    long t1 = new Date ().getTime ();
    String retVal = "";

    try
    {
      ScriptingPreferenceProvider prefs = AppPreferenceProvider.getScriptingPreferenceProvider();
      String preferencesJavac = prefs.getJavacPath();

      // An empty javac path (not a null one) skips running javac. retVal is set to "javac", which
      // is then reported as a javac configuration error. A null path still goes to
      // userSettingCompile.
      if ((preferencesJavac != null) && (preferencesJavac.length() == 0))
      {
        // NO JAVAC SPECIFIED. TRY STANDARD COMPILE
        retVal = NL_JAVAC;
      } else // USE USERS JAVAC
      {
        p = userSettingCompile(files);
        retVal = doWaitFor(p);
      }
    } catch (IOException e)
    {
      // An IOException here means the java executable under the preferred Java home could not be
      // started.
      AppLogger.showMessage(STR_CANNOT_FIND_JAVA + "\n" + STR_PLEASE_GO_PREFERENCES
          + "\n" + STR_AND_CORRECT_JAVA,
          0);
      return false;
    }

    // Any stderr text at all, including warnings, counts as failure. Text that contains "javac"
    // gets the message asking to correct the javac path.
    if (retVal.length() > 0)
    {
      if (retVal.indexOf(NL_JAVAC) > -1)
      {
        AppLogger.showMessage(STR_JAVAC_COMPILER_CANNOT + "\n"
            + STR_PLEASE_GO_PREFERENCES + "\n"
            + STR_AND_CORRECT_JAVAC + "\n"
            + STR_IT_SHOULD_LOOK
            + "\\" + NL_LIB + "\\" + NL_TOOLS_JAR + "\n"
            + retVal, 0);
      }
      else
      {
        AppLogger.showMessage(retVal, 0);
      }
      ret = false;
    }
    else // successful compilation, inform the user
    {
      // Elapsed time in seconds, for example 1500 ms gives 1.5. The message key depends on whether
      // there was more than one file and more than one second.
      float elapsed = (new Date ().getTime () - t1) / 1000f;
      int numFiles = files.length;
      String msg = null;
      Object[] msgArgs = { Integer.toString(numFiles), new Float(elapsed) };

      if (numFiles > 1 && elapsed > 1.0)
        msg = WebtoolConstants.get("files.compiled.in.compound1", msgArgs);
      else if (elapsed > 1.0)
        msg = WebtoolConstants.get("files.compiled.in.compound2", msgArgs);
      else if (numFiles > 1)
        msg = WebtoolConstants.get("files.compiled.in.compound3", msgArgs);
      else
        msg = WebtoolConstants.get("files.compiled.in.compound4", msgArgs);

      AppLogger.showMessage(msg);
      ret = true;
    }

    return ret;
  }


  /**
   * Compiles every file collected in the batch. A failed compile fails the batch; an interrupt
   * fails the batch and keeps the thread's interrupt status set.
   */
  public boolean endBatch (BatchContext b, Context ctx, boolean result)
  {
    try
    {
      CompilerBatchContext cbc = (CompilerBatchContext)b;
      result = compile (cbc.getArgs()) && result;
    } catch (InterruptedException e)
    {
      Thread.currentThread ().interrupt ();
      result = false;
    }
    return result;
  }


  protected void readExternal (SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // Only version 1 is accepted. Any other version fails before the superclass state is read.
    int version = in.readByteVersion ();

    if (version > VERSION || version < VERSION)
      throw new UnsupportedVersion (version);

    super.readExternal (in);

    switch (version)
    {
    case 1:
      break;

    default:
      throw new UnsupportedVersion (version);
    }
  }


  protected void writeExternal (SerializationOutput out)
      throws IOException
  {
    out.writeByteVersion (VERSION);
    super.writeExternal (out);
  }



  public boolean isSuccessIndicator ()
  {
    return true;
  }


  /**
   * The hash depends only on the class, which stays consistent with equals for any two tools of
   * the same class.
   */
  public int hashCode ()
  {
    return this.getClass ().hashCode ();
  }


  public boolean equals (Object obj)
  {
    if (obj instanceof CompilerTool && toolEquals (obj))
      return true;
    return false;
  }


  /**
   * Retrieves the single CompilerTool instance that is looked up as a tool.
   * If no CompilerTool is have been registered, a new uninstalled tool is
   * returned.
   *
   * @return a compiler tool instance
   */
  public static CompilerTool getCompilerTool ()
  {
    // Falls back to a new instance that is not registered with the application.
    CompilerTool compilerTool = (CompilerTool)
      WebtoolApp.getWebtoolApp().lookupTool(CompilerTool.class);
    if (compilerTool != null)
      return compilerTool;
    else
      return new CompilerTool ();
  }


  public int hasErrorOutput ()
  {
    return 0;
  }


  public boolean hasNonErrorOutput ()
  {
    return false;
  }


  /**
   * Sets the encoding for all of the Java source being compiled.
   *
   * @param enc - the charset name as a String. The default encoding is used if
   * enc is null.
   */
  public void setSourceEncoding(String enc)
  {
    sourceFileEncoding = enc;
  }


  public String getSourceEncoding()
  {
    return sourceFileEncoding;
  }



  public static final String DEFAULT_ICON = "DefaultTool";

  private static final String STR_CANNOT_FIND_JAVA           = WebtoolConstants.get("cannot.find.java.runtime");
  private static final String STR_PLEASE_GO_PREFERENCES      = WebtoolConstants.get("please.go.to.preferences");
  private static final String STR_AND_CORRECT_JAVA           = WebtoolConstants.get("and.correct.java.home");
  private static final String STR_JAVAC_COMPILER_CANNOT      = WebtoolConstants.get("the.javac.compiler.cannot");
  private static final String STR_AND_CORRECT_JAVAC          = WebtoolConstants.get("and.correct.javac.path");
  private static final String STR_IT_SHOULD_LOOK             = WebtoolConstants.get("it.should.look.something");


  private static final String NL_COMPILE                     = "Compile";
  private static final String NL_BIN                         = "bin";
  private static final String NL_JAVA                        = "java";
  private static final String NL_WEBTOOL_COMPILER            = "webtool.compiler";
  private static final String NL_XMX                         = "-Xmx";
  private static final String NL_M                           = "m";
  private static final String NL_CLASSPATH                   = "-classpath";
  private static final String NL_ENCODING                    = "-encoding";
  private static final String NL_COM_SUN_TOOLS               = "com.sun.tools.javac.Main";
  private static final String NL_JAVA_CLASS_PATH             = "java.class.path";
  private static final String NL_JAVAC                       = "javac";
  private static final String NL_LIB                         = "lib";
  private static final String NL_TOOLS_JAR                   = "tools.jar";

  private static final int VERSION                           = 1;

  /**
   * Not part of the saved state. Null means javac's default encoding.
   */
  private transient String sourceFileEncoding;

}
