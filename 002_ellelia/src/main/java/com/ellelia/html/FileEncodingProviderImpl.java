/*
 * Finds the charset an HTML document declares in its markup by decoding the input as UTF-8 and
 * handing it to MetaCharsetReader. Both public overloads end in the private Reader method, which
 * returns the name only if this JVM supports that charset, and null otherwise.
 */
package com.ellelia.html;

import com.ellelia.file.EncodingUtil;
import com.ellelia.util.FileEncodingProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

public class FileEncodingProviderImpl implements FileEncodingProvider {
    /**
     * @see com.ellelia.util.FileEncodingProvider#getEncoding(byte[])
     */
    @Override
    public String getEncoding(byte[] bytes) throws IOException {
        return getEncoding(new ByteArrayInputStream(bytes));
    }

    /**
     * @see com.ellelia.util.FileEncodingProvider#getEncoding(InputStream)
     */
    @Override
    public String getEncoding(InputStream in) throws IOException {
        // UTF-8 is only used to read the markup; the declared charset is what gets returned.
        return getEncoding(EncodingUtil.createReader(in, "UTF-8", false));
    }

    private static String getEncoding(Reader reader) throws IOException {
        String encoding = null;
        MetaCharsetReader charsetReader = new MetaCharsetReader();
        try {
            encoding = charsetReader.parseCharset(reader);
            try {
                // isSupported throws IllegalCharsetNameException on a malformed name, and that
                // case falls through to return null.
                if (encoding != null && Charset.isSupported(encoding)) {
                    return encoding;
                }
            } catch (IllegalCharsetNameException x) {
                encoding = null;
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the caller gets null as if no charset were
            // found.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
