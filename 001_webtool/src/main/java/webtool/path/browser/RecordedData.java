package webtool.path.browser;

import com.ellelia.net.OpenedURLConnection;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

/**
 * A class to encapsulate the data which is captured while recording
 * with a browser.
 */
class RecordedData {
    private String url;
    private byte[] data;
    private String responseHeaders;
    private String requestHeaders;
    //total time of all browser actions
    private long loadTime;

    /**
     * The header name includes the colon and is matched at the start of a line without regard to
     * case.
     */
    private static final String NL_CONTENT_ENCODING = "Content-Encoding:";

    private static final String NL_GZIP = "gzip";
    private static final String NL_DEFLATE = "deflate";

    /**
     * loadTime is in milliseconds, measured from the first recorded response.
     */
    RecordedData(String url, byte[] data, String requestHeaders, String responseHeaders, long loadTime) {
        this.url = url;
        this.data = data;
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;

        this.loadTime = loadTime;
    }

    /**
     * Use the recorded response data to create a URLConnection such
     * that when getInputStream is called, the recorded response data
     * is returned.
     *
     * remove Content-Encoding in headers (!!!) otherwise the inputstream
     * returned might be a GZIPInputStream. See
     * URLConnection.getContentEncoding() and URLConnection.getInputStream().
     * URLConnection.getContentEncoding() returns
     * the Content-Encoding header even though the data supplied is already
     * decoded. If I assume the the HTML is going to be decoded if a
     * Context-Encoding header is present, I only need to filter out the
     * Content-Encoding header if it reads gzip or deflate. Otherwise, the
     * content is double decoded.
     *
     * Since we don't need the intricacies of the URLConnection class, use our
     * own externalized version to fake it.
     */
    public URLConnectionHandle createConnection() throws IOException {
        StringBuffer headerBuf = new StringBuffer();

        // responseHeaders must not be null, because StringReader rejects null.
        BufferedReader reader = new BufferedReader(new StringReader(responseHeaders));
        try {
            for(;;) {
                String line = reader.readLine();
                if (line == null) break;
                if (StringUtil.startsWithIgnoreCase(line, NL_CONTENT_ENCODING)) {
                    String val = line.substring(NL_CONTENT_ENCODING.length()).trim();
                    // Only a single gzip or deflate value is dropped, since the stored data is
                    // already decoded. Other values, including a list such as "gzip, deflate", are
                    // kept.
                    if (val.equalsIgnoreCase(NL_GZIP) || val.equalsIgnoreCase(NL_DEFLATE)) {
                        //do not add this header
                        continue;
                    }
                }
                // Kept lines are rejoined with "\n" whatever separator they originally had.
                headerBuf.append(line + "\n");
            }
        } finally {
            reader.close();
        }
        // The stored URL must be absolute, otherwise java.net.URL throws MalformedURLException,
        // which is an IOException.
        return URLConnectionHandle.create(new OpenedURLConnection(new java.net.URL(url), data, headerBuf.toString()));
    }

    public String getURL() {
        return url;
    }

    public byte[] getData() {
        return data;
    }

    public String getRequestHeaders() { return requestHeaders; }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public String toString() {return url; }

    public long getLoadTime() {
        return this.loadTime;
    }
}
