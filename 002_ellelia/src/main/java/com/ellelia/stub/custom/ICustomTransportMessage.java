/*
 * Request supplied by a custom transport: headers as a map and as text, raw body bytes, and their
 * character encoding.
 */
package com.ellelia.stub.custom;

import java.util.Map;

public interface ICustomTransportMessage
{

    Map<String, String> getHeaders();

    String getHeadersAsString();

    byte[] getBodyBytes();

    String getCharacterEncoding();

}
