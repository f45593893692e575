/*
 * Serves URLs from the current test's files instead of opening network connections. openConnection
 * is the single path: every post and header variant ends there with its body and headers unused.
 * The cookie and request-property hooks do nothing.
 */
package com.ellelia.test;

import com.ellelia.file.FileUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

///////////////////////////////////////////////////////////////////////////
//
// Class Name:   TestURLOpener
//
// Description:
//  Register this <code>URLOpener</code> to open files of the current test
//  rather than a connection.  The part of the URL file after the last '/'
//  and the last '_' is looked up with <code>TestCase.getFile</code>.
//  URLs can be redirected with mappings.
//
///////////////////////////////////////////////////////////////////////////

public class TestURLOpener implements URLOpener
{
    public static final boolean debug = false;

    private int ct = 0;

    protected TestCase test;

    /**
     * Stays null until the first addMapping, and clearMappings sets it back to null;
     * openConnection skips the lookup while it is null.
     */
    protected HashMap mappings = null;

    public TestURLOpener(TestCase t) { this.test = t; }

    public void addMapping(String from, String to) {
        if (mappings==null) mappings = new HashMap();
        mappings.put(from,to);
    }

    public void clearMappings() { mappings = null; }

    /**
     * Throws FileNotFoundException with only the file name when the file is absent, before the
     * file is turned into a URL.
     */
    protected URLConnectionHandle open(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getName());
        }
        return URLUtil.openConnection(FileUtil.toURL(file));
    }

    public URLConnectionHandle openConnection(URL url) throws IOException, InterruptedException {
        if (mappings!=null) {
            // Keys are whole URL strings, so a mapping matches only the exact URL text, query
            // included.
            Object o = mappings.get(url.toString());
            if (o!=null)
                url = new URL(o.toString());
        }
        // For the path "/data/page_result.xml", the '/' cut leaves "page_result.xml" and the '_'
        // cut leaves "result.xml". getFile then prefixes that with the test class and method
        // names.
        String s = url.getFile();
        int x = s.lastIndexOf('/');
        if (x>=0) s = s.substring(x+1);
        x = s.lastIndexOf('_');
        if (x>=0) s = s.substring(x+1);
        return open(test.getFile(s));
    }

    /**
     * The body b is ignored, so a post is served from the same file as a plain request.
     */
    public URLConnectionHandle openPostConnection(URL url, byte[] b)
        throws IOException, InterruptedException {
        return openConnection(url);
    }

    public void setRequestProperties(URLConnectionHandle connection) {}

    public URLConnectionHandle openConnection(URL url, Hashtable hreq)
        throws IOException, InterruptedException {
        return openConnection(url);
    }

    public URLConnectionHandle openPostConnection(URL url, byte[] b, Hashtable hreq)
        throws IOException, InterruptedException {
        return openPostConnection(url,b);
    }

    public void setRequestProperties(URLConnectionHandle connection, Hashtable hreq) {}

    public void addCookies(URLConnectionHandle connection) { }

    public boolean isRestricted(URL url) { return false; }

}
