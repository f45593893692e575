package com.ellelia.ws.wsdl;

/**
 * Constants shared by the classes that read and wrap WSDL documents.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface WsdlConstants
{
}
