/*
 * Launches a browser on Linux or Solaris, optionally headless on an Xvfb virtual display found
 * among fixed paths and the install root. openBrowserInstance finds Xvfb with getXvfbCommand,
 * starts it, and adds the display switch to the browser arguments only if Xvfb reports no error.
 * The browser then runs on a background thread that maintains isBrowserProcessRunning. The Xvfb
 * process is kept for closeSpecific and forceQuit to stop later.
 */
package webtool.browsercontroller.unix;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.ProcessUtil;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserException;

public abstract class LinuxBrowserControllerDelegate extends UnixBrowserControllerDelegate
{
  private static final String NL_DISPLAY_NUM = " :32";
  private static final String NL_DISPLAY_ARGUMENT = " --display";
  private static final String NL_AC = " -ac";
  private static final String NL_XVFB = "Xvfb";
  private static final String NL_XVFB_LINUX = NL_XVFB + "_Linux";
  private static final String NL_XVFB_SOLARIS = NL_XVFB + "_Solaris";
  private static final String[] NL_XVFB_PATHS = new String[]
  {
      "/usr/bin/" + NL_XVFB, 
      "/usr/X11R6/bin/" + NL_XVFB, 
      "/usr/X/bin/" + NL_XVFB, 
      "/usr/openwin/bin/" + NL_XVFB
  };
  private static final String NL_LINUX = "Linux";
  private static final String NL_SUNOS = "SunOS";
  /**
   * Set only when a headless start finds Xvfb; otherwise it stays null, which closeSpecific and
   * getXvfbProcessId check.
   */
  private Process hiddenDisplayProcess;
  /**
   * Written by the launcher thread: true while ProcessUtil waits on the browser, false once that
   * call returns or fails.
   */
  private boolean isBrowserProcessRunning;
  
  protected abstract String[] getEnvironmentVariables();
  
  protected abstract String getBrowserName();

  @Override
  public void openBrowserInstance(final String executablePath, final List<String> arguments, boolean headless) throws BrowserException, InterruptedException, IOException
  {
    // If Xvfb is missing or reports an error, a message is shown and the browser still starts,
    // just without a display argument.
    if (headless)
    {
      String xvfbCommand = getXvfbCommand();
      
      if (xvfbCommand == null)
      {
        String pathString = "";
        String[] paths = getXvfbPaths();
        // Joins the candidate paths with ", " and no trailing separator, e.g. "/usr/bin/Xvfb,
        // /usr/X11R6/bin/Xvfb, ...", for the message.
        for (int i = 0; i < paths.length; i++)
        {
          pathString += paths[i];
          if (i < paths.length - 1)
          {
            pathString += ", ";
          }
        }
        Object[] obj = {getBrowserName(), NL_XVFB, pathString};
        String msg = BrowserControllerConstants.get("unable.to.run.browser.headless.xvfb.not.found", obj);
        AppLogger.showMessage(msg);
      }
      else
      {
        hiddenDisplayProcess = Runtime.getRuntime().exec(xvfbCommand);
        
        // Waits at most two seconds; null means no error text arrived, so Xvfb is taken as
        // running.
        String errorMsg = getErrorMessage(hiddenDisplayProcess.getErrorStream());
        if (errorMsg != null)
        {
          Object[] obj = {getBrowserName(), NL_XVFB, errorMsg};
          String msg = BrowserControllerConstants.get("unable.to.run.browser.headless.xvfb.problems", obj);
          AppLogger.showMessage(msg);
        }
        else
        {
          // One argument, --display=:32: Chrome reads a switch's value only after "=".
          arguments.add(NL_DISPLAY_ARGUMENT + "=" + NL_DISPLAY_NUM.trim());
        }
      }
    }
    // The browser is started and waited on in its own thread, so this method returns before the
    // browser exits.
    new Thread()
    {
      @Override
      public void run()
      {
        isBrowserProcessRunning = true;
        String command = BrowserControllerUtil.getCommandLine(executablePath, arguments);
        try
        {
          ProcessUtil.execAndWaitForProcess(command, getEnvironmentVariables());
        }
        catch (InterruptedException e)
        {
          //do nothing
        }
        catch (IOException e)
        {
          Logger.getLogger().error(e);
        }
        isBrowserProcessRunning = false;
      }
    }.start();
  }

  protected boolean isBrowserProcessRunning()
  {
    return isBrowserProcessRunning;
  }
  
  @Override
  public void closeSpecific()
  {
    // Only the Xvfb display is stopped here; the browser process is left alone.
    if (hiddenDisplayProcess != null)
    {
      hiddenDisplayProcess.destroy();
    }
  }
  
  @Override
  public void forceQuit()
  {
    //kill the Xvfb process by its PID
    Integer pid = getXvfbProcessId();
    // getXvfbProcessId yields -1 when no display was started or the field could not be read, and
    // that value is passed on as is.
    killProcess(pid);
  }
  
  @Override
  public String getNativeExecutablePath(String executablePath)
  {
    return executablePath;
  }  
  
  /**
   * Reads the PID of 'hiddenDisplayProcess' via reflection.
   * 
   * @return The PID of hiddenDisplayProcess, or -1 if it is not available
   */
  private Integer getXvfbProcessId()
  {
    try
    {
      String NL_PID = "pid";

      if(hiddenDisplayProcess != null)
      {
        // Needs the runtime's Process class to declare a field named "pid"; if it does not, the
        // exception is logged and -1 is returned.
        Field pidField = hiddenDisplayProcess.getClass().getDeclaredField(NL_PID);
        pidField.setAccessible(true);
        Integer pid = (Integer) pidField.get(hiddenDisplayProcess);
        return pid;
      }
    }
    catch (NoSuchFieldException nsfe)
    {
      Logger.getLogger().warnTrace(nsfe);
    }
    catch (IllegalAccessException iae)
    {
      Logger.getLogger().warnTrace(iae);
    }
    return -1;
  }
  
  private String getXvfbCommand()
  {
    String[] filePaths = getXvfbPaths();
    // The first existing path wins, in getXvfbPaths order; the result is that path followed by "
    // :32 -ac".
    for (int i = 0; i < filePaths.length; i++)
    {
      File xvfbBinary = new File(filePaths[i]);
      if (xvfbBinary.exists())
      {
        return filePaths[i] + NL_DISPLAY_NUM + NL_AC;
      }
    }
    return null;
    
  }
  
  private String[] getXvfbPaths()
  {
    // One slot more than the fixed list, filled last with a binary under the install root.
    String[] paths = new String[NL_XVFB_PATHS.length + 1];
    for (int i = 0; i < NL_XVFB_PATHS.length; i++)
    {
      paths[i] = NL_XVFB_PATHS[i];
    }
    
    String xvfb = null;
    String os = System.getProperty("os.name");
    // os.name is compared exactly, so only "Linux" and "SunOS" pick a bundled binary name.
    if (StringUtil.equals(os, NL_LINUX))
    {
      xvfb = NL_XVFB_LINUX;
    }
    else if (StringUtil.equals(os, NL_SUNOS))
    {
      xvfb = NL_XVFB_SOLARIS;
    }
    else
    {
      Logger.getLogger().warn("Unexpected os name: " + os);
    }
    
    paths[NL_XVFB_PATHS.length] = ParaSystem.getInstallRoot() + xvfb;
    return paths;
  }
  
  private String getErrorMessage(final InputStream in) throws InterruptedException
  {
    final String[] ret = new String[1];
    Thread thread = new Thread()
    {
      @Override
      public void run()
      {
        int c;
        StringBuffer buf = new StringBuffer();
        try
        {
          // read blocks until the process closes its error stream, so a process that keeps it open
          // leads to a timeout and null, while one that exits within two seconds yields its error
          // text.
          while ((c = in.read()) != -1)
          {
            buf.append((char) c);
          }
        }
        catch (IOException e)
        {
          Logger.getLogger().warnTrace(e);
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
            Logger.getLogger().warnTrace(e);
          }
          // Empty output leaves ret[0] null, so a silent exit counts as success.
          if (buf.length() > 0)
          {
            ret[0] = buf.toString();
          }
          
        }
      }
    };
    thread.start();
    // After two seconds the reader thread is left running and whatever ret[0] holds at that moment
    // is returned.
    thread.join(2000);
    return ret[0];
  }
}
