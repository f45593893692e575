package webtool.browsercontroller;

import java.io.IOException;

/**
 * Like Runnable, but run may throw IOException to the caller.
 */
public interface IORunnable {
    /**
     * Run the user-defined task.
     * @throws IOException if an error occurs.
     */
    public void run() throws IOException;
}
