/*
 * Checked exception for extension parsing failures, carrying either a message or a wrapped cause.
 */
package com.ellelia.extension;

public class ExtensionParsingException extends Exception
{
    public ExtensionParsingException( String message  )
    {
        super(message);
    }

    public ExtensionParsingException( Throwable cause )
    {
        super(cause);
    }

}
