package webtool.app;

import java.io.IOException;

/**
 * Thrown when the remote application already serves another controller.
 */
public class BusyException extends IOException
{
    private static final long serialVersionUID = 1L;

    public BusyException(String message)
    {
        super(message);
    }
}
