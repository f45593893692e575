package webtool.browsercontroller.unix;

import com.ellelia.util.ProcessUtil;

import java.io.IOException;

import webtool.browsercontroller.NativeBrowserControllerDelegate;

/**
 * Common part of the browser launchers of Unix systems.
 */
public abstract class UnixBrowserControllerDelegate implements NativeBrowserControllerDelegate
{
    private static final String NL_KILL = "kill -9 ";

    /**
     * Unix command lines are split at white space and take no quotes, so an
     * argument is passed as it is.
     */
    public String getCommandLineArg(String argument)
    {
        return argument;
    }

    /**
     * Kills a process.
     * @param pid the process id; null or negative does nothing
     */
    protected void killProcess(Integer pid)
    {
        if (pid == null || pid.intValue() < 0) {
            return;
        }
        try {
            ProcessUtil.execAndWaitForProcess(NL_KILL + pid.intValue());
        } catch (IOException e) {
            Logger.getLogger().error(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
