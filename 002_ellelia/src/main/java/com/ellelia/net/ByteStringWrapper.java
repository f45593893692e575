package com.ellelia.net;

import com.ellelia.api.internal.IByteStringWrapper;
import com.ellelia.file.EncodingUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A wrapper for a string and byte array.
 */
public class ByteStringWrapper implements IByteStringWrapper, Serializable 
{
    /**
     * Either field can be the content. The getters fill the missing one from the other using
     * characterEncoding and may cache it. The setters clear the other field so a cached conversion
     * never goes stale.
     */
    private byte[] bytes = null;
    private String string = null;
    private final String characterEncoding;
    /**
     * Not changed by the setters and not part of equals or hashCode.
     */
    private boolean containsResolvedVariables;

    /**
     * Construct an entity that will wrap binary content.
     */
    public ByteStringWrapper(byte[] bytes, String characterEncoding)
    {
        super();
        this.bytes = bytes;
        this.characterEncoding = characterEncoding;
    }
    
    /**
     * Construct an entity that will wrap string content.
     */
    public ByteStringWrapper(String string, String characterEncoding)
    {
        super();
        this.string = string;
        this.characterEncoding = characterEncoding;
    }

    /**
     * Get the byte content.  If none, the string will be encoded in to bytes using the character encoding.
     * @return the byte content.
     */
    public byte[] getBytes()
    {
        if(bytes == null)
            bytes = EncodingUtil.getEncodedBytes(string, characterEncoding);
        return bytes;
    }
    
    /**
     * Get the string content. If none, the byte will be decoded into a string using the character encoding.
     * @return the string content.
     */
    public String getString()
    {
    	return getString(true);
    }

    /**
     * With setInternalString false the decoded text is not kept. toString therefore leaves
     * hasString and getCurrentObject unchanged.
     */
    private String getString(boolean setInternalString) {
        String tmpString = string;
        if(tmpString == null) {
            tmpString = EncodingUtil.getEncodedString(bytes, characterEncoding);
            if(setInternalString) {
                this.string = tmpString;
            }
        }
        return tmpString;
    }
    
    /**
     * Get the character encoding.
     * @return the character encoding.
     */
    public String getCharacterEncoding()
    {
        return characterEncoding;
    }
    
    /**
     * Set the bytes.
     * @param bytes the bytes to set the wrapped data to.
     */
    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
        this.string = null;
    }
    
    /**
     * Set the string content.
     * @param str the string object to set as the wrapped data.
     */
    public void setString(String str)
    {
        this.string = str;
        this.bytes = null;
    }
    
    /**
     * Set the content in its native format.  If the content is binary (byte array), a binary entry will be created, else text.
     */
    public void set(Object content)
    {
        // A byte[] stays binary and any other object is stored through toString. null clears both
        // fields.
        if(content instanceof byte[])
            setBytes((byte[])content);
        else if(content != null)
            setString(content.toString());
        else
        {
            this.bytes = null;
            this.string = null;
        }
    }

    /**
     * Get the content in its native format.
     * If it's internal data is a byte array, it returns that, else the string.
     * @return the content in it's native format.
     */
    public Object getCurrentObject()
    {
        // Bytes win when both are present, e.g. after getBytes has cached the encoding of string
        // content.
        Object obj = bytes;
        if(bytes == null)
            obj = string;
        return obj;
    }

    /**
     * Check to see if there is binary content.
     * @return true if the content is binary and false if it's not.
     */
    public boolean hasBytes()
    {
        if (bytes != null) {
            return true;
        }
        return false;
    }

    /**
     * Check to see if there is string content.
     * @return true if the content is character and false if it's not.
     */
    public boolean hasString()
    {
        if (string != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the length of the wrapped data in bytes.
     * Will convert string data to bytes.
     * @return the length of the wrapped data.
     */
    public int getByteLength()
    {
        int ret = 0;
        // Encodes string content and caches the bytes as a side effect.
        if(this.bytes == null)
            getBytes();
        if(this.bytes != null)
            ret = this.bytes.length;

        return ret;
    }

    /**
     * Check to see if the wrapped data has content or not.
     * @return true if there are bytes or a non-blank string or false if not.
     */
    public boolean hasContent()
    {
        //The string is what should be checked.
        if(string != null)
        {
            // The string is checked first, with blank text counting as no content. Bytes count as
            // content whenever the length is above zero.
            return StringUtil.hasContent(string);
        }
        else if(bytes != null)
        {
            //We can't be nice with the bytes and check for anything other than 0 length.
            if(bytes.length > 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }
    
    /**
     * Get a reader for the wrapped data.
     * @return a reader for the wrapped data.
     */
    public Reader getReader()
    {
        Object current = getCurrentObject();
        // String content is read directly. Byte content is decoded with characterEncoding.
        return current instanceof String ? 
            (Reader) new StringReader((String) current) :
            (Reader) EncodingUtil.createReader(getInputStream(), characterEncoding, false);
    }

    /**
     * Get a stream for the wrapped data.
     * @return a stream for the wrapped data.
     */
    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(getBytes());
    }

    /**
     * Get the content as a string.  Bytes are decoded using the character encoding,
     * but unlike getString the decoded string is not kept.
     */
    public String toString()
    {
        if(string == null) {
        	return getString(false);
        }
        else {        	
            return string;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof ByteStringWrapper) {
            ByteStringWrapper other = (ByteStringWrapper) obj;
            // Compares the fields as they stand. Calling getBytes or getString, which fill the
            // other field, can change the result. The same applies to hashCode.
            result = Util.equals(this.string, other.string)
            && Arrays.equals(this.bytes, other.bytes)
            && Util.equals(this.characterEncoding, other.characterEncoding);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals.
        result = prime * result + Arrays.hashCode(bytes);
        result = prime * result + ((characterEncoding == null) ? 0 : characterEncoding.hashCode());
        result = prime * result + ((string == null) ? 0 : string.hashCode());
        return result;
    }

    /**
     * Concatenates the provided list of objects by either performing a string
     * concatenation or, if one of the objects in the list contains binary
     * data, a binary concatenation. In case of the binary concatenation, the
     * string objects are converted to bytes using the provided character
     * encoding.
     * @param encoding a character encoding to be used when converting
     * string objects to bytes
     * @param objects a list of objects to concatenate, each can either 
     *                be a byte array, a string, a {@link ByteStringWrapper} 
     *                instance, or some other object for which toString() will
     *                be called to obtain the string representation for
     *                concatenation.
     * @return a new {@link ByteStringWrapper} instance, never <code>null</code>
     */
    public static ByteStringWrapper concat(String encoding, List<? extends Object> objects) {
        // Binary if any element is a byte[] or a wrapper that currently holds bytes. An empty list
        // takes the string path.
        ByteStringWrapper result = containsBinary(objects)                ? 
                concatAsBinary(encoding, objects) :
                concatAsString(encoding, objects);
        return result;
    }

    private static boolean containsBinary(List<? extends Object> objects) {
        boolean binaryFound = false;
        // Stops at the first binary element.
        for (final Iterator<? extends Object> it = objects.iterator(); !binaryFound && it.hasNext();) {
            final Object obj = it.next();
            if (obj instanceof byte[]) {
                binaryFound = true;
            }
            else if (obj instanceof ByteStringWrapper) {
                ByteStringWrapper wrapper = (ByteStringWrapper) obj;
                // hasBytes is also true for string content whose bytes were cached by getBytes, so
                // such a wrapper makes the whole result binary.
                binaryFound = wrapper.hasBytes();
            }
        }
        return binaryFound;
    }

    private static ByteStringWrapper concatAsBinary(String characterEncoding,
            List<? extends Object> objects) {
        
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        for (final Object obj : objects) {
            byte[] objBytes = null;
            if (obj instanceof byte[]) {
                objBytes = (byte[]) obj;
            }
            else if (obj instanceof ByteStringWrapper) {
                ByteStringWrapper wrapper = (ByteStringWrapper) obj;
                objBytes = wrapper.getBytes();
            } else {
                // String.valueOf turns a null element into "null" before encoding it.
                String value = String.valueOf(obj);
                ByteStringWrapper wrapper = new ByteStringWrapper(value, characterEncoding);
                objBytes = wrapper.getBytes();
            }
            
            try {
                // Only caught because OutputStream.write declares IOException.
                byteOutput.write(objBytes);
            }
            catch (IOException e) {
                // can't happen
            }
        }
        byte[] resultBytes = byteOutput.toByteArray();
        return new ByteStringWrapper(resultBytes, characterEncoding);
    }

    private static ByteStringWrapper concatAsString(String characterEncoding,
            List<? extends Object> objects) {
        
        // Joins with no separator between elements.
        String stringResult = StringUtil.join("", objects);
        return new ByteStringWrapper(stringResult, characterEncoding);
    }

    public boolean getContainsResolvedVariables() {
        return containsResolvedVariables;
    }

    public void setContainsResolvedVariables(boolean containsResolvedVariables) {
        this.containsResolvedVariables = containsResolvedVariables;
    }
}
