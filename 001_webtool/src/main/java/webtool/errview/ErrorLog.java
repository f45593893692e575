package webtool.errview;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An ErrorOutput that writes each error as a line of a log file. The file is created (or
 * emptied) when the log is made, and must be closed when the run ends.
 */
public class ErrorLog extends ErrorStream
{
    public ErrorLog(String path) throws IOException
    {
        super(new PrintStream(new FileOutputStream(path), true, "UTF-8"));
    }

    /**
     * Closes the log file.
     */
    public void close()
    {
        out.close();
    }
}
