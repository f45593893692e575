package com.ellelia.xml;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * An implementation of URIResolver that is used to resolve relative paths in
 * XSLT files.
 */
public class URIResolverImpl implements URIResolver {
	/**
	 * Constructor.
	 * 
	 * @param xslFile
	 *            The absolute path name to an XSL file.
	 */
	public URIResolverImpl(String xslFile) {
		this(BaseLocationFactory.getLocation(xslFile));
	}

	/**
	 * Constructor
	 * 
	 * @param xslFile
	 *            The BaseLocation to an XSL file.
	 */
	public URIResolverImpl(BaseLocation xslFile) {
		_xslBaseLocation = xslFile;
	}

	/**
	 * @see javax.xml.transform.URIResolver#resolve(String,String)
	 */
	public Source resolve(String href, String base) throws TransformerException {

		Source ret = null;
		String theBase = base;
		if (!StringUtil.hasContent(theBase)) {
			// no base given, use the directory of the XSL file

			String identifier = _xslBaseLocation.getIdentifier();

			File f = new File(identifier);
			if (f.isFile()) {
				f = f.getParentFile();
			}
			theBase = f.getAbsolutePath();

		}

		BaseLocation file = BaseLocationFactory.getLocation(BaseLocationFactory.getLocation(theBase), href);

		if (file != null) {
			try {
				ret = new StreamSource(file.openInputStream(), file.getIdentifier());
			} catch (IOException e) {
				// do nothing, just return null
			}
		}
		return ret;
	}

	private BaseLocation _xslBaseLocation;
}
