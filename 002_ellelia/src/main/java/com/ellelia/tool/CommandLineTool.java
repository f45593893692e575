package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.CLToolControl;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.FillwildException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs an external program built from argvTemplate, filling wildcards in each argument from the
 * usable.
 */
public class CommandLineTool extends Tool
{

  /**
   * Default icon for command line tools.
   */
  public static final String DEFAULT_ICON = "DefaultTool";

  /**
   * Default command line tool name.
   */
  protected static final String DEFAULT_NAME = "External Tool";

  // current serialization version
  private static final int VERSION = 6;

  // whether only a zero exit code means success
  protected boolean exitValueMeansSuccess = false;

  /**
   * True if execution waits for the launched process to finish.
   */
  protected boolean waitForExecutable = true;

  /**
   * Element 0 is the executable path. Each run clones the template, so substitutions never change
   * it.
   */
  protected Argv argvTemplate;

  /**
   * Default constructor for Command Line Tool.
   */
  public CommandLineTool()
  {
    this( DEFAULT_NAME);
  }

  /**
   * Determines whether two objects are equal.
   * 
   * @param obj The object to compare this tool to.
   * 
   * @return <code>true</code> if the specified object represents the same as
   *         this object; <code>false</code> otherwise.
   */
  @Override
  public boolean equals( Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // Classes must match exactly, so a subclass instance never equals a CommandLineTool.
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }

    CommandLineTool other = (CommandLineTool)obj;

    // waitForExecutable takes no part in equality.
    if (exitValueMeansSuccess == other.exitValueMeansSuccess
        && argvTemplate.equals( other.argvTemplate) && toolEquals( obj))
    {
      return true;
    }

    return false;
  }

  /**
   * Returns a hash code for the tool.
   * 
   * @return An integer hash code.
   */
  @Override
  public int hashCode()
  {
    // Depends only on the name.
    return getName().hashCode();
  }

  /**
   * Overridden to indicate that command line tools indicate success.
   * 
   * @return <code>true</code>.
   */
  @Override
  public boolean isSuccessIndicator()
  {
    return true;
  }

  /**
   * Determines whether a result represents success or failure. If
   * <code>exitValueMeansSuccess</code> is set, only an exit code of
   * <code>0</code> is success; otherwise an <code>Integer</code> or
   * <code>ProcessInfo</code> result is success and anything else is left to
   * the superclass.
   * 
   * @param result
   *          The result to determine success for.
   * 
   * @return <code>true</code> if the result indicates success; <code>false</code>
   *         otherwise.
   */
  @Override
  public boolean isSuccess( Object result)
  {
    // In this mode any non-zero exit fails. For example, ProcessInfo with exit 2 fails, and
    // Boolean.FALSE, mapped to 1, also fails.
    if (exitValueMeansSuccess)
    {
      if (getExitCode( result) == 0)
      {
        return true;
      }
      return false;
    }
    else if (result instanceof Integer || result instanceof ProcessInfo)
    {
      return true;
    }
    else
    {
      return super.isSuccess( result);
    }
  }

  /**
   * Gets the exit code from a result.
   * 
   * @param result
   *          The result to get the exit code from.
   * 
   * @return The exit code.
   */
  public int getExitCode( Object result)
  {
    // Defaults to 0, so Boolean.TRUE and unexpected result types read as a zero exit. Unexpected
    // types are also logged.
    int status = 0;
    if (result instanceof Integer)
    {
      status = ((Integer)result).intValue();
    }
    else if (result instanceof ProcessInfo)
    {
      status = ((ProcessInfo)result).getExitStatus();
    }
    else if (result instanceof Boolean)
    {
      Boolean resultBool = (Boolean)result;
      if (resultBool == Boolean.FALSE)
      {
        status = 1;
      }
    }
    else
    {
      AppLogger.firewall( "Unexpected: " + Util.debugString( result));
    }

    return status;
  }

  /**
   * Constructor for a Command Line Tool.
   * 
   * @param Name The name of the tool.
   */
  public CommandLineTool( String Name)
  {
    this( Name, DEFAULT_ICON);
  }

  /**
   * Constructor for a Command Line Tool.
   * 
   * @param arg The argument string associated with the tool.
   */
  public CommandLineTool( Argv arg)
  {
    this( DEFAULT_NAME, DEFAULT_ICON);
    argvTemplate = arg;
  }

  /**
   * Constructor for a Command Line Tool.
   * 
   * @param aName The name of the tool.
   * @param anIcon Property name of the icon to use
   */
  public CommandLineTool( String aName, String anIcon)
  {
    super( aName, anIcon);
    argvTemplate = new Argv();
  }

  /**
   * Gets result window associated with the tool.
   */
  @Override
  public ResultWindow getResultWindow()
  {
    return null;
  }

  @Override
  protected Object applyTool(ToolUsable tu, BatchContext batchState,
      Context apptest) throws InterruptedException
  {
    return applyTool(tu, batchState, apptest, null, null);
  }

  /**
   * Applies the tool to the usable.
   * 
   * @param tu
   *          The Usable object to apply the tool on.
   */ 
  protected Object applyTool(ToolUsable tu, BatchContext batchState,
      Context apptest, ProcessInfo pinfo, Argv argv) throws InterruptedException
  {
    boolean success = true;

    if (argv == null)
    {
      // Cloned so that per-run substitution never writes back into the template.
      argv = (Argv)argvTemplate.clone();
    }

    if (tu != null)
    {
      // Aliasing is on only while wildcards are filled. The old mode is restored on both the
      // failure path and the normal path.
      boolean old = tu.setFileAliasing( true);
      try
      {
        ToolUsableWildAdaptor env = new ToolUsableWildAdaptor( tu);
        for (int i = 0; i < argv.size(); ++i)
        {
          String arg = argv.getArg( i);
          arg = StringUtil.fillwild( arg, env);
          argv.replaceArg( i, arg);
        }
      }
      catch (FillwildException e)
      {
        tu.setFileAliasing( old);
        String msg;
        if (e.getKey() == 'F')
        {
          // issue an alternative error message that is more useful to users
          msg = ToolConstants.get( "unable.open.resource");
        }
        else
        {
          msg = e.getMessage();
        }
        String name = toString();
        if (name.length() == 0)
          name = ToolConstants.get( "tool");
        if (msg == null)
          AppLogger.showMessage( name + " " + ToolConstants.get( "failed"));
        else
          AppLogger.showMessage( name + " "
              + ToolConstants.get( "failed") + " " + msg);
        // A substitution failure never launches the process.
        return App.FALSE;
      }
      tu.setFileAliasing( old);
    }

    try
    {
      // The process runs in the folder holding the tool's base file, or gets null if the tool has
      // none.
      File workingFolder = FileUtil.getBaseFile( this);
      if (workingFolder != null)
      {
        workingFolder = workingFolder.getParentFile();
      }

      // Argument 0 is resolved through batch variables. When that succeeds, the absolute path is
      // tried first.
      String originalExePath = argv.getArg( 0);
      String newExePath = null;
      // Resolve variables in exe path
      RelativeLocation location = new RelativeLocation( originalExePath, this);
      BaseLocation baseLoc = location
          .getFile( new BatchVariableResolver( batchState));
      if (baseLoc != null)
      {
        // If the exe path could be resolved
        newExePath = baseLoc.getAbsolutePath();
        Logger.getLogger().debug( "exe path: " + newExePath);
        argv.replaceArg( 0, newExePath);
      }

      Process p = null;
      try
      {
        p = argv.exec( workingFolder);
      }
      catch (IOException ex)
      {
        // Launching is retried with the original path only when a resolved path was tried.
        // Otherwise the error reaches the outer catch.
        if (newExePath == null)
        {
          // If the exe path was not resolved, then just throw the
          // exception
          throw ex;
        }

        Logger.getLogger().debug( "exe path: " + originalExePath);
        argv.replaceArg( 0, originalExePath);
        p = argv.exec( workingFolder);
      }

      if (pinfo == null)
      {
        pinfo = new ProcessInfo();
      }

      if (p == null)
      {
        return App.FALSE;
      }

      // Without waiting, the method falls through to return App.TRUE, and output and exit status
      // are never read.
      if (waitForExecutable)
      {
        // Output is drained before waitFor so the child cannot stall on a full pipe.
        extractProcessData( p, pinfo);

        // If waitFor is interrupted, the process is destroyed and the interruption is passed on.
        int exitcode = -1;
        try
        {
          exitcode = p.waitFor();
          pinfo.setExitStatus( exitcode);
        }
        catch (InterruptedException ie)
        {
          p.destroy();
          throw ie;
        }
        if (exitcode != 0)
        {
          AppLogger.showMessage( ToolConstants.get( "command.exited.with.status")
                  + ' ' + exitcode);
        }

        // Returned even for a non-zero exit. isSuccess decides the outcome.
        return pinfo;
      }
    }
    catch (IOException exception)
    {
      // Covers launch and read failures. The message is shown and recorded in pinfo, and App.FALSE
      // is returned.
      success = false;
      String error = ToolConstants.get( "ioexception.running.tool");

      AppLogger.showMessage( error + ' ' + exception.toString());

      if (pinfo != null)
      {
        pinfo.setErrMsg( error);
        pinfo.setErrDetails( exception.toString());
      }
    }

    return success ? (Object)App.TRUE : (Object)App.FALSE;
  }

  /**
   * Gets the argument associated with the CommandLineTool.
   */
  public Argv getArgvTemplate()
  {
    return argvTemplate;
  }

  // Reads the process's standard output and error into pinfo, then passes
  // them on to captureOutput.
  private void extractProcessData( Process p, ProcessInfo pinfo)
      throws InterruptedException, IOException
  {
    StringBuffer buffer = pinfo.getStdout();
    StringBuffer errorBuffer = pinfo.getStderr();
    BufferedReader in = new BufferedReader( new InputStreamReader(
        p.getInputStream()));
    BufferedReader err = new BufferedReader( new InputStreamReader(
        p.getErrorStream()));

    try
    {
      Thread readThread = readInNewThread( buffer, errorBuffer, in, err);
      if (readThread.isInterrupted())
      {
        p.destroy();
        throw new IOException();
      }
    }
    catch (InterruptedException ie)
    {
      // Interruption while waiting on the reader destroys the process before propagating.
      p.destroy();
      throw new InterruptedException();
    }
    finally
    {
      // Both readers are closed on every path.
      in.close();
      err.close();
    }

    captureOutput( buffer, errorBuffer);
  }

  /**
   * Reads <code>in</code> and <code>err</code> at the same time on new daemon
   * threads and waits for them to finish.
   * 
   * @return the thread that did the reading
   */
  private Thread readInNewThread( final StringBuffer buffer,
      final StringBuffer errorBuffer, final BufferedReader in,
      final BufferedReader err) throws InterruptedException
  {
    // Standard error is read on its own thread while standard output is read.
    Thread t = new Thread()
    {
      @Override
	public void run()
      {
        final Thread reader = this;
        Thread errThread = new Thread()
        {
          @Override
          public void run()
          {
            try
            {
              int ec;
              while ((ec = err.read()) != -1)
              {
                errorBuffer.append( (char)ec);
              }
            }
            catch (IOException e)
            {
              AppLogger.logException( e);
              reader.interrupt();
            }
          }
        };
        errThread.setDaemon( true);
        errThread.start();
        try
        {
          int c;
          while ((c = in.read()) != -1)
          {
            buffer.append( (char)c);
          }
          errThread.join();
        }
        catch (IOException e)
        {
          AppLogger.logException( e);
          interrupt();
        }
        catch (InterruptedException e)
        {
          interrupt();
        }
      }
    };

    // As a daemon the reader cannot keep the JVM alive. join blocks the caller until both streams
    // end.
    t.setDaemon( true);
    t.start();
    t.join();

    return t;
  }

  /**
   * Gets the command line to be used in the gui.
   */
  public String getCommandLine()
  {
    return argvTemplate.asCommandLine();
  }

  /**
   * Gets a new CLToolControl
   */
  @Override
  public ToolControl getNewControl()
  {
    return new CLToolControl( this);
  }

  /**
   * Sets the Argument Template that is Used.
   */
  public void setArgvTemplate( Argv anArgvTemplate)
  {
    argvTemplate = anArgvTemplate;
  }

  /**
   * Sets the command line that is used.
   */
  public void setCommandLine( String commandLine)
  {
    // Replaces the template contents in place, so holders of the same Argv see the change.
    argvTemplate.removeAllElements();
    argvTemplate.parseArgs( commandLine);
  }

  /**
   * Sets the <code>CMDLINE</code> elements of this
   * <code>CommandLineTool</code>.
   * 
   * @param args
   *          An array of Strings that make up the command line.
   */
  public void setCommandLine( String args[])
  {
    setArgvTemplate( new Argv( args));
  }

  public final boolean waitForExecutable()
  {
    return waitForExecutable;
  }

  /**
   * Reports waitForExecutable, and setKeepOutput is ignored.
   */
  public final boolean getKeepOutput()
  {
    return waitForExecutable;
  }

  public final boolean exitValueMeansSuccess()
  {
    return exitValueMeansSuccess;
  }

  /**
   * Reads this tool from an archive, accepting versions 1 through
   * <code>VERSION</code>.
   */
  @Override
  public void readExternal( SerializationInput in) throws IOException,
      ClassNotFoundException
  {

    // Present only in archives below version 5. It is used to derive waitForExecutable below
    // version 4.
    boolean keepOutput = false;

    int version = in.readIntVersion();
    // Checked before super.readExternal consumes anything.
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion( version);
    super.readExternal( in);
    // Cases fall through on purpose. 6 reads waitForExecutable with default true, and 4 and 5 read
    // it without a default. 3 to 6 then read exitValueMeansSuccess and argv, and 3 and 4 also read
    // keepOutput. 2 adds exitValueMeansSuccess ahead of the version 1 layout.
    switch (version)
    {
      case 2:
        exitValueMeansSuccess = in.readBoolean( "exitValueMeansSuccess");
      case 1:
        argvTemplate = Argv.readFrom( in);
        keepOutput = in.readBoolean( "keepOutput");
        // The version 1 and 2 layout holds a second Argv that is read only to advance the stream.
        Argv.readFrom( in);
        break;
      case 6:
        waitForExecutable = in.readBoolean( "waitForExecutable", true);
      case 4:
      case 5:
        if (version < 6)
        {
          waitForExecutable = in.readBoolean( "waitForExecutable");
        }
      case 3:
        exitValueMeansSuccess = in.readBoolean( "exitValueMeansSuccess");
        argvTemplate = Argv.readFrom( in);
        if (version < 5)
        {
          keepOutput = in.readBoolean( "keepOutput");
        }
        break;
      default:
        throw new UnsupportedVersion( version);
    }
    // Archives below 4 had no waitForExecutable, so the tool waits when the exit code matters or
    // output was kept.
    if (version < 4)
    {
      waitForExecutable = exitValueMeansSuccess || keepOutput;
    }
  }

  public final void setWaitForExecutable( boolean wait)
  {
    waitForExecutable = wait;
  }

  public final void setKeepOutput( boolean keepOutput)
  {
    // ignored. Use setWaitForExecutable instead.
  }

  public final void setExitValueMeansSuccess( boolean success)
  {
    exitValueMeansSuccess = success;
  }

  @Override
  public void writeExternal( SerializationOutput out) throws IOException
  {
    // The order must match case 6 of readExternal: version, superclass, waitForExecutable,
    // exitValueMeansSuccess, then argv.
    out.writeIntVersion( VERSION);
    super.writeExternal( out);
    out.writeBoolean( waitForExecutable, "waitForExecutable", true);
    out.writeBoolean( exitValueMeansSuccess, "exitValueMeansSuccess");
    argvTemplate.writeOn( out);
  }

  /**
   * Does nothing by default: this is a hook method for subclasses.
   * 
   * @param stdout
   *          The standard output stream to be captured.
   * @param stderr
   *          The standard error stream to be captured.
   */
  protected void captureOutput( StringBuffer stdout, StringBuffer stderr)
  {}

  /**
   * Determines whether arguments are ignored or not. By default this method
   * returns <code>true</code> if this <code>Tool</code> does not use wildcard
   * characters.
   * 
   * @return <code>true</code> if arguments are ignored; <code>false</code>
   *         otherwise.
   */
  @Override
  public boolean ignoreArguments()
  {
    // Any '%' means an argument takes wildcards from the usable, so arguments matter.
    for (int i = 0; i < argvTemplate.size(); ++i)
    {
      String arg = argvTemplate.getArg( i);
      if (arg.indexOf( '%') >= 0)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns information about the error output generated by this
   * <code>Tool</code>.
   * 
   * @return <code>0</code>.
   */
  @Override
  public int hasErrorOutput()
  {
    return 0;
  }

  /**
   * Returns whether or not this <code>Tool</code> generates non-error output at
   * the CommandLine gui.
   * 
   * @return <code>true</code> if output is generated. <code>false</code>
   *         otherwise.
   */
  @Override
  public boolean hasNonErrorOutput()
  {
    return false;
  }

  @Override
  public boolean endBatch(BatchContext b, Context context, boolean toolResult)
      throws InterruptedException
  {
    return ToolUtil.defaultEndBatch(b, context, toolResult);
  }
}
