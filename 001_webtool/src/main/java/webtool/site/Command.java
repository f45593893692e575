package webtool.site;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the commands given for publishing (before and after a site is
 * published), through the command interpreter WKCMD when one is set.
 */
public class Command
{
    /** The command interpreter commands are passed to, or null to run them directly. */
    public static String WKCMD = null;

    private Command()
    {
    }

    /**
     * Runs a command and waits for it.
     * @return the exit code of the command, or -1 if it could not be started
     */
    public static int run(String command) throws InterruptedException
    {
        String[] cmd;
        if (WKCMD != null) {
            cmd = new String[] { WKCMD, command };
        } else {
            cmd = command.trim().split("\\s+");
        }
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            p.getOutputStream().close();
            drain(p.getInputStream());
            drain(p.getErrorStream());
            return p.waitFor();
        } catch (IOException e) {
            AppLogger.logException(e);
            return -1;
        }
    }

    private static void drain(final InputStream in)
    {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    while (in.read(buf) != -1) {
                        // discard
                    }
                } catch (IOException e) {
                    // the process ended
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
