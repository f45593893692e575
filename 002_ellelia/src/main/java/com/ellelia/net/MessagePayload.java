/*
 * Holds a payload in one ByteStringWrapper, built from either text or bytes together with an
 * encoding name; both getters delegate to that wrapper.
 */
package com.ellelia.net;

public class MessagePayload {
    
    private ByteStringWrapper _byteStringRepresentation;
    
    public MessagePayload(String payload, String encoding) {
        _byteStringRepresentation = new ByteStringWrapper(payload, encoding);
    }
    
    public MessagePayload(byte[] payload, String encoding) {
        _byteStringRepresentation = new ByteStringWrapper(payload, encoding);
    }
    
    public String getString() {
        return _byteStringRepresentation.getString();
    }
    
    public byte[] getBytes() {
        return _byteStringRepresentation.getBytes();
    }

}
