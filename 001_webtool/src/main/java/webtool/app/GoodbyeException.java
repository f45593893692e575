package webtool.app;

import java.io.IOException;

/**
 * Thrown when the remote application ends the conversation; the message is its reason.
 */
public class GoodbyeException extends IOException
{
    private static final long serialVersionUID = 1L;

    public GoodbyeException(String message)
    {
        super(message);
    }
}
