// Stand-in: replaces org.apache.wss4j11.security.WSSecurityException (a renamed copy of an old
// WSS4J, which no registry serves). The project only tests for it with instanceof.
package org.apache.wss4j11.security;

/**
 * A failure of WS-Security processing.
 */
public class WSSecurityException extends Exception
{
    public WSSecurityException(String message)
    {
        super(message);
    }

    public WSSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
