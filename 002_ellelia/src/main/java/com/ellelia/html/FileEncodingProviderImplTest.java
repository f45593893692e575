/*
 * Checks that encoding detection picks the right charset in four cases. These are a file with a
 * byte order mark and a meta tag, an HTTP Content-Type header, a meta tag alone, and a file with
 * no declaration that falls back to a configured default. The provider under test is installed
 * through AppFeatureProvider first, so code that asks for the file encoding provider gets this
 * instance.
 */
package com.ellelia.html;

import com.ellelia.file.FileUtil;
import com.ellelia.net.DefaultURLEncodingPreferenceProvider;
import com.ellelia.net.OpenedURLConnection;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.DefaultFeatureProvider;
import com.ellelia.util.FileEncodingProvider;
import com.ellelia.util.InputStreamConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;

import junit.framework.Test;
import junit.framework.TestSuite;

public class FileEncodingProviderImplTest extends TestCase
{
    public FileEncodingProviderImplTest(String s)
    {
        super(s);
    }

    public void testGetEncoding() throws Exception
    {
        final FileEncodingProviderImpl provider = new FileEncodingProviderImpl();
        // Replaces the process-wide feature provider with one whose only override returns the
        // provider under test.
        AppFeatureProvider.setProvider(new DefaultFeatureProvider() {
            public FileEncodingProvider getFileEncodingProvider()
            {
                return provider;
            }
        });
        
        File file = getTestFile("BOMMeta.html");
        
        byte[] bytes = FileUtil.getBytes(new FileInputStream(file));

        InputStreamConnection conn = URLUtil.createInputStreamConnection(
            new ByteArrayInputStream(bytes), true);

        assertEquals("UTF8", conn.getEncoding());
        
        file = getTestFile("NoEncoding.html");
        bytes = FileUtil.getBytes(new FileInputStream(file));
        
        // The header carries charset=shift-jis while the file declares nothing, so the header
        // alone must decide the encoding.
        OpenedURLConnection c = new OpenedURLConnection(new URL("http://testhost.example/test.html"), 
            bytes, "HTTP/1.0 200 OK\r\nContent-Type:text/html; charset=shift-jis");
        URLConnectionHandle h = URLConnectionHandle.create(c);
        InputStreamReader reader = URLUtil.createReader(h);
        
        // InputStreamReader.getEncoding reports Java's historical charset names, so shift-jis is
        // expected as "SJIS".
        assertEquals("SJIS", reader.getEncoding());
        
        file = getTestFile("MetaOnly.html");
        conn = URLUtil.createInputStreamConnection(new FileInputStream(file), true);
        assertEquals("ISO8859_1", conn.getEncoding());
        
        DefaultURLEncodingPreferenceProvider encodingPrefsProvider = 
            new DefaultURLEncodingPreferenceProvider();
        // A distinct fallback is configured for the no-declaration file, and the expected value is
        // read back from the provider rather than hard-coded.
        encodingPrefsProvider.setFallBackEncoding("UTF-16");
        URLUtil.setURLEncodingPreferenceProvider(encodingPrefsProvider);
        file = getTestFile("NoEncoding.html");
        conn = URLUtil.createInputStreamConnection(new FileInputStream(file), true);
        assertEquals(encodingPrefsProvider.getFallBackEncoding(false), conn.getEncoding());
    }
    
    public static Test suite()
    {
        return new TestSuite(FileEncodingProviderImplTest.class);
    }

    public static void main(String args[])
    {
        start(FileEncodingProviderImplTest.class, args);
    }
}
