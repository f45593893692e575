package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.URL;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.site.SiteUtil;
import webtool.site.URLReference;
import webtool.site.WebItemReference;

/**
 * Contains data provided by <code>URL</code>.
 */
public class URLDataProvider extends URLUsable implements DataProvider {

	/**
	 * Constructor.
	 * @param url Address of provides data.
	 */
	public URLDataProvider(URL url) {
		// The URL is held by the superclass, so serialization and getRealURL both read the field
		// set here.
		super(url);
	}

	/**
	 * Used by readFrom to build the object before its fields are read.
	 */
	public URLDataProvider() {
	}

	/**
	 * <code>URL</code> for provides data.
	 */
	public URL getRealURL() {
		return url;
	}
	
	/**
	 * Reader for provides data.
	 */
	public final Reader getReader(IBatchContext batchContext) throws IOException {
		// The batch context is ignored; this opens without an opener, so no cookies are added.
		return getReader((URLOpener)null);
	}
	
	/**
	 * Reader for provides data.
	 * @param opener Object for opening dependent connections.
	 */
	public Reader getReader(URLOpener opener) throws IOException {
		try {
			URLConnectionHandle handle = createHandle(opener);
			// Connection problems are reported before the reader is built, so they surface even if
			// reading fails later.
			WebTool.reportConnectionProblem(handle);
			return URLUtil.createReader(handle);
	    } catch (InterruptedException eIgnored) {
	    	// Interruption becomes an InterruptedIOException so callers only handle IOException.
	    	throw new InterruptedIOException();
	    }
	}

	/**
	 * InputStream for provides data.
	 */
	public final InputStream getInputStream(IBatchContext batchContext) throws IOException {
		return getInputStream((URLOpener)null);
	}

	/**
	 * InputStream for provides data.
	 * @param opener Object for opening dependent connections.
	 */
	public InputStream getInputStream(URLOpener opener) throws IOException {
		try {
			URLConnectionHandle handle = createHandle(opener);
			// Fails with an IOException instead of a NullPointerException when no handle could be
			// opened.
			if (handle == null) {
				String NL_FAILED_CREATE_HANDLE = "Failed to create handle.";
				throw new IOException(NL_FAILED_CREATE_HANDLE);
			}
			return handle.getInputStream();
		} catch (InterruptedException eIgnored) {
			throw new InterruptedIOException();
		}
	}
	
	/**
	 * Opens connection to the URL
	 */
	private URLConnectionHandle createHandle(URLOpener opener) throws IOException, InterruptedException {
		URLConnectionHandle handle = null;
		if (opener != null) {
			// With an opener, the connection goes through it and its cookies are added to the new
			// handle.
			handle = SiteUtil.openConnection(opener, null, url);
			opener.addCookies(handle);
		} else {
			handle = SiteUtil.openConnection(url);
		}
		return handle;
	}

	/**
	 * Retrieves the type according to URL such as <code>.html</code>.
	 */
	public MIMEType getType() {
		// Without a registered MIMEManager the type is always CONTENT_UNKNOWN.
		MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
		if (manager != null) {
		    return manager.getType(url);
		}
		return MIMEType.CONTENT_UNKNOWN;
	}
	
	/**
	 * Data identifier.
	 */
	public String getIdentifier() {
		return url.toString();
	}
	
	/**
	 * Retrieves specific data provider.
	 * @return Class casted to <code>URL</code> or <code>File</code> if in / <code>null</code> if out.
	 */
	public Object getSpecific(Class<?> theClass) {
		// URL is tested first, so asking for Object or another supertype of URL returns the URL,
		// not a File.
		if (theClass.isAssignableFrom(URL.class)) {
			return url;
		} else if (theClass.isAssignableFrom(File.class)) {
            return FileUtil.getFile(url);
		}
		return null;
	}
	
	public WebItemReference getReference() {
		return new URLReference(url);
	}
	
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Only superclass state is serialized; this class adds no fields.
		super.readExternal(in);
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException {
		super.writeExternal(out);
    }
	
	/**
	 * Tool input adapter.
	 */
	public IToolInput getToolInput() {
		return new DataInputWrapper(this);
	}

}
