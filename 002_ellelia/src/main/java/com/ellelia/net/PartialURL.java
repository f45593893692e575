/*
 * Splits a URL-like string into protocol, host, port, file and reference. The constructor peels
 * these off in a fixed order, each step working on whatever text the previous step left. The
 * getters return the fields it set. The unmodified input is kept for toString and the port error
 * message. An optional LineProvider lets getLine report where the string came from, and main
 * prints the parts of each command-line argument.
 */
package com.ellelia.net;

import com.ellelia.util.AppLogger;
import com.ellelia.util.LineProvider;

public class PartialURL implements LineProvider {

    private static final String NL_FTP = "ftp"; //$NON-NLS-1$

    /**
     * Original input, never trimmed; returned by toString and quoted when the port fails to parse.
     */
    private String whole;
    private String protocol;
    private String host;
    private Integer port;
    private String file;
    private String ref;
    private LineProvider lineRef;

    public PartialURL(String urlStr) {
        this(urlStr, null);
    }

    public PartialURL(String urlStr, LineProvider line) {
        int index;
        whole = urlStr;
        this.lineRef = line;

        // break off reference first
        index = urlStr.lastIndexOf('#');
        if (index < 0) {
            ref = null;
        } else {
            ref = urlStr.substring(index + 1);
            urlStr = urlStr.substring(0, index);
        }

        // break off protocol
        index = urlStr.indexOf(':');
        if (index >= 0) {
            int i1 = urlStr.indexOf('/');
            if (i1 >= 0) {
                if (i1 < index) {
                    index = -1;
                }
            }
            i1 = urlStr.indexOf('\\');
            if (i1 >= 0) {
                if (i1 < index) {
                    index = -1;
                }
            }
        }
        if (index < 0) {
            protocol = null;
        } else {
            protocol = urlStr.substring(0, index);
            urlStr = urlStr.substring(index + 1);
        }
        // break off URL part
        if (urlStr.length() > 2 && urlStr.charAt(0) == '/'
                && urlStr.charAt(1) == '/') {
            int idx0 = 2;
            // For FTP protocol we have to parse additional username information that could be given
            if (protocol != null && protocol.equals(NL_FTP)) {
                int amper = urlStr.indexOf('@');
                if (amper != -1) {
                    idx0 = amper + 1;
                }
            }
            int idx1 = urlStr.indexOf('/', idx0);
            int idx2 = urlStr.indexOf(':', idx0);
            // A colon before the first slash ends the host and starts the port. idx1 moves to it,
            // so "//h:21/f" leaves ":21/f" for the port step.
            if (idx2 > 0 && (idx1 < 0 || idx2 < idx1)) {
                host = urlStr.substring(idx0, idx2);
                idx1 = idx2;
            } else if (idx1 == -1) {
                host = urlStr.substring(idx0);
            } else {
                host = urlStr.substring(idx0, idx1);
            }
            if (idx1 < 0) {
                urlStr = ""; //$NON-NLS-1$
            } else {
                urlStr = urlStr.substring(idx1);
            }
        } else {
            host = null;
        }
        // The port is the text between ':' and the next '/', or the end of the string: ":21/f"
        // gives 21 and leaves "/f".
        if (urlStr.length() > 1 && urlStr.charAt(0) == ':') {
            int sl = urlStr.indexOf('/') < 0 ? urlStr.length() : urlStr.indexOf('/');
            if (sl != -1) {
                String tmp = urlStr.substring(1, sl);
                try {
                    // On a malformed port the problem is only logged and port stays null; parsing
                    // of the file part still continues.
                    port = new Integer(Integer.parseInt(tmp));
                } catch (NumberFormatException ex) {
                    AppLogger.showMessage(NetConstants
                            .get("unable.to.parse.port.number") //$NON-NLS-1$
                            + " \"" + whole + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                    port = null;
                }
                urlStr = urlStr.substring(sl);
            }
        } else {
            port = null;
        }
        // A slash after position 0 keeps the whole remainder as the file. Otherwise one leading
        // slash is dropped: "/f" gives "f", "abc" gives "abc", and "/" or "" gives null.
        if (urlStr.indexOf('/') > 0) {
            file = urlStr;
        } else {
            int sl = urlStr.indexOf('/') + 1;
            if (sl < urlStr.length()) {
                urlStr = urlStr.substring(sl);
            } else {
                urlStr = ""; //$NON-NLS-1$
            }

            if (urlStr.length() > 0) {
                file = urlStr;
            } else {
                file = null;
            }
        }
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getFile() {
        return file;
    }

    public String getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return whole;
    }

    /**
     * Prints the parsed parts of each argument.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            try {
                System.out.println("URL: " + args[i]); //$NON-NLS-1$
                PartialURL url = new PartialURL(args[i]);
                System.out
                        .println("Protocol: " + url.getProtocol()); //$NON-NLS-1$
                System.out.println("Host    : " + url.getHost()); //$NON-NLS-1$
                System.out.println("Port    : " + url.getPort()); //$NON-NLS-1$
                System.out.println("File    : " + url.getFile()); //$NON-NLS-1$
                System.out.println("Ref     : " + url.getRef()); //$NON-NLS-1$
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Gets the reference to the originating line in the file, if known.
     * 
     * @return the line number or <code>0</code> if not known.
     */
    @Override
    public int getLine() {
        // Returns 0 when the object was built without a LineProvider.
        if (lineRef != null) {
            return lineRef.getLine();
        }
        return 0;
    }

}
