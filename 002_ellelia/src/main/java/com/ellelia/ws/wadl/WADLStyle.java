/*
 * Maps a WADL style attribute value to a constant, ignoring case, and reports values it does not
 * recognize.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.StringUtil;
import com.ellelia.ws.WSConstants;

public enum WADLStyle {

	MATRIX("matrix"), //$NON-NLS-1$
	HEADER("header"), //$NON-NLS-1$
	QUERY("query"), //$NON-NLS-1$
	TEMPLATE("template"), //$NON-NLS-1$
	PLAIN("plain"), //$NON-NLS-1$
	NONE("none"); //$NON-NLS-1$	

	private String _value; 
	
	private WADLStyle(String value) {
		_value = value;
	}
	
	public String toString() {
		return _value;
	}
	
	/**
	 * Null or empty text returns NONE with no error. "path" is reported but mapped to TEMPLATE.
	 * Known text such as "Query" matches QUERY. Any other text is reported and falls back to NONE.
	 */
	public static WADLStyle fromString(String text, WADLErrorHandler handler) {
		if (StringUtil.hasContent(text)) {
			if ("path".equalsIgnoreCase(text)) {
				// 'path' is not a recognized style; report it,
				// but treat it as 'template'.
				handler.error(new WADLError(StringUtil.getNotNullString(text), 
						WSConstants.get("wadl.style.unrecognized.compound", //$NON-NLS-1$
								new Object[] {StringUtil.getNotNullString(text)})));
				return TEMPLATE;
			}
			for ( WADLStyle s : WADLStyle.values() ) {
				if ( text.equalsIgnoreCase(s._value) ) {
					return s;
				}
			}
			handler.error(new WADLError(StringUtil.getNotNullString(text), 
					WSConstants.get("wadl.style.unrecognized.compound", //$NON-NLS-1$
							new Object[] {StringUtil.getNotNullString(text)})));
		}
		return NONE;
	}
}
