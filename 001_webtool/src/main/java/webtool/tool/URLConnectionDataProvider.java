package webtool.tool;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

/**
 * Data of a URL whose connection is already open: the first read takes the data from that
 * connection, and later reads open the URL again, as a plain {@link URLDataProvider} does.
 */
public class URLConnectionDataProvider extends URLDataProvider {
	private URLConnectionHandle handle;

	public URLConnectionDataProvider(URL url, URLConnectionHandle handle) {
		super(url);
		this.handle = handle;
	}

	/**
	 * @return the open connection, once; null after it was read
	 */
	private synchronized URLConnectionHandle takeHandle() {
		URLConnectionHandle ret = handle;
		handle = null;
		return ret;
	}

	public Reader getReader(URLOpener opener) throws IOException {
		URLConnectionHandle open = takeHandle();
		if (open == null) {
			return super.getReader(opener);
		}
		return URLUtil.createReader(open);
	}

	public InputStream getInputStream(URLOpener opener) throws IOException {
		URLConnectionHandle open = takeHandle();
		if (open == null) {
			return super.getInputStream(opener);
		}
		return open.getInputStream();
	}
}
