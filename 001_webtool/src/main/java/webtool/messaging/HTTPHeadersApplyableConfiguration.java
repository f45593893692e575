package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.NameValueProperties;

/**
 * This class wraps the HTTP Headers Properties panel into a class that
 * implements the ApplyableConfiguration interface. This allows the panel
 * to be added as a simple configuration page.
 */
public class HTTPHeadersApplyableConfiguration implements ApplyableConfiguration {

	private static final String STR_HTTP_HEADERS = WebtoolConstants.get("http.headers");
	private String _label = STR_HTTP_HEADERS;
	private NameValueProperties httpHeaders;
	/**
	 * Constructor. 
	 * 
	 * @param headers NameValueProperties object that contains headers for the HTTP request
	 */
	public HTTPHeadersApplyableConfiguration(NameValueProperties headers) {
		this(headers, STR_HTTP_HEADERS);
	}
	
	public HTTPHeadersApplyableConfiguration(NameValueProperties headers, String label) {
		httpHeaders = headers;
		// A null label keeps the default HTTP headers label.
		if(label != null) {
			_label = label;
		}
	}

	public String getName() {
		return _label;
	}

	@Override
	public Object getKey() {
		// The key is the label, so two pages with the same label have equal keys.
		return getName();
	}

	@Override
	public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		// This page has no child configurations.
		return null;
	}

	public Component createControl(Branch parentBranch) {
		// Each call builds a new control bound to the same headers object, so edits go straight
		// into it.
		return new HTTPHeadersControl(httpHeaders, parentBranch);
	}

	public NameValueProperties getHttpHeaders() {
		return httpHeaders;
	}

	/**
	 * The headers object is the only state persisted for this page.
	 */
	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(httpHeaders);
		return list;
	}

}
