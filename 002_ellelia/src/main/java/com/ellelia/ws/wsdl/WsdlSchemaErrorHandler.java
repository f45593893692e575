/*
 * Receives schema validation messages from Xerces through the XNI error handler interface. It
 * forwards them, as WsdlError objects built by the owning WsdlWrapper, to that wrapper's
 * WsdlErrorHandler at the same severity. Each message loses a leading "src-" or "sch-" code, and
 * when the schema being read differs from the WSDL URL it gains a "Context:" suffix naming that
 * schema. Plain errors also get an "Error:" prefix and a detail hint chosen by matching known
 * fragments. The context comes from WsdlWrapper.schemaURIBank and falls back to the wrapper's URL.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.ws.WSConstants;

import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

public class WsdlSchemaErrorHandler implements XMLErrorHandler {
	/**
	 * Hint texts from WSConstants; getErrorDetail chooses among them.
	 */
	private static final String STR_ADD_SCHEMA_LOCATION = WSConstants.get("add.schema.location");

	private static final String STR_ADD_IMPORT_ELEMENT = WSConstants.get("add.import.element");
	
	private static final String STR_CHANGE_NAMESPACE = WSConstants.get("change.namespace");
	
	private static final String STR_XML_SCHEMA_4_1 = WSConstants.get("xml.schema.4.1");
	
	private static final String STR_XML_SCHEMA_3_4_2 = WSConstants.get("xml.schema.3.4.2");
	
	private static final String STR_THE_NAMESPACE_OF_ELEMENT = WSConstants.get("the.namespace.of.element");
	
	private static final String STR_XML_SCHEMA_3_15_2 = WSConstants.get("xml.schema.3.15.2");
	
	private static final String STR_XML_SCHEMA_3_8_6 = WSConstants.get("xml.schema.3.8.6");

	

	
	//These MUST match exactly.  Formatted for easier readability when searching for the strings
	
	private static final String NL_ERROR_RESOLVING_COMPONENT = "Error resolving component";

	private static final String NL_CANNOT_RESOLVE_THE_NAME = "Cannot resolve the name";

	private static final String NL_SAME_TARGET_NAMESPACE = "must not be the same as the targetNamespace";

	private static final String NL_TNS_MUST_BE_IDENTICAL = "The targetNamespace of the referenced schema";

	private static final String NL_ATTRIBUTE_BASE_CANNOT = "Attribute 'base' cannot appear in element";

	private static final String NL_NAMESPACE_OF_ELEMENT = "The namespace of element"; //used for both imports and includes

	private static final String NL_INVALID_ATT_VALUE = "Invalid attribute value for"; //used for both imports and includes

	private static final String NL_FAILED_TO_READ_SCHEMA = "Failed to read schema document";
	
	private static final String NL_INVALID_MISPLACED = "invalid, misplaced, or occurs too often";
	
	private static final String NL_CANNOT_APPEAR_IN_ELEMENT = "cannot appear in element";//Something can't appear someplace it shouldn't
	
	private static final String NL_IS_NOT_A_VALID = "is not a valid value for"; 
	
	private static final String NL_IS_NOT_ALLOWED = "is not allowed by type"; //Usually goes with "valid value for"
	
	private static final String NL_MUST_APPEAR_IN_ELEMENT = "must appear in element"; //Something needs to be someplace
	
	private static final String NL_MUST_BE_PRESENT_IN_ATTRIBUTE = "must be present in a local attribute"; //Something needs to be present
	
	private static final String NL_NON_WHITESPACE = "Non-whitespace characters are not allowed"; // stuff when it should be whitespace
	
	private static final String NL_MUST_MATCH = "must match"; // this C thing MUST match this P thing 
		// (only appeared within the context of "constraint value ('...' in this case) must match")

	private static final String NL_THE_MAX_OCCURS = "The {max occurs} of an element in an 'all' model group"; // default/limit of max occurs is 1 or the limit is less than the default
	
	private static final String NL_REF_NAME_MUST_APPEAR = "One of 'ref' or 'name' must be present in a local element declaration"; // either ref or name must be present in a local element
	
	private static final String NL_SCHEMA_TWO_GLOBAL = "schema cannot contain two global"; //Something cannot contain two global X (e.g. two global types)
	
	private static final String NL_ERROR = "Error";
	
	/**
	 * This and NL_SCH_MSG count only when they sit at the very start of a message; stripError
	 * checks for that.
	 */
	private static final String NL_SRC_MSG = "src-"; //Beginning source message
	
	private static final String NL_SCH_MSG = "sch-"; //Beginning schema message
	
	private static final String NL_CONTEXT = "Context";
	
	/**
	 * The wrapper builds each WsdlError; the error handler and URL below are read from it once, in
	 * the constructor.
	 */
	private WsdlWrapper wrapper;
	private WsdlErrorHandler wsdlErrorHandler;
	private String url;
	
	public WsdlSchemaErrorHandler(WsdlWrapper wrapper) {
		this.wrapper = wrapper;
		this.wsdlErrorHandler = wrapper.getErrorHandler();
		this.url = wrapper.getURL();		
	}
	
	/**
	 * Example: "src-resolve: Cannot resolve the name 'x'" is stripped to "Cannot resolve the name
	 * 'x'" and becomes "Error: Cannot resolve the name 'x'". A stripped text that starts with ":"
	 * gets only "Error" in front. The context suffix is skipped when the context equals the URL or
	 * already appears in the text.
	 */
	@Override
	public void error(String domain, String key, XMLParseException exception) {
		String error = stripError(exception);
		if (!error.startsWith(NL_ERROR + ":")) {
			if (error.startsWith(":")) {
				error = NL_ERROR + error;
			} else {
				error = NL_ERROR + ":" + " " + error;
			}
		}
		String context = getContext();
		if (!StringUtil.equals(url,context) && error.indexOf(context) == -1) {//We don't need to make a context line if the error explains our context
			error = addContext(error);
		}
		// The detail is chosen from the final text, so fragments inside the added prefix or
		// context can also match.
		String detail = getErrorDetail(error);
		WsdlError wsdlError = this.wrapper.getWsdlError(error, exception.getLineNumber(),detail);
		wsdlError.setContext(context);
		this.wsdlErrorHandler.error(wsdlError);
		
	}

	/**
	 * Unlike error, this adds no "Error:" prefix and no detail hint, and appends the context
	 * whenever it differs from the URL.
	 */
	@Override
	public void fatalError(String domain, String key,
			XMLParseException exception) {
		String error = stripError(exception);
		String context = getContext();
		if (!StringUtil.equals(url,context)) {
			error = addContext(error);
		}
		WsdlError wsdlError = this.wrapper.getWsdlError(error, exception.getLineNumber());
		wsdlError.setContext(context);
		this.wsdlErrorHandler.fatalError(wsdlError);
	}

	/**
	 * Built the same way as fatalError, but reported at warning severity.
	 */
	@Override
	public void warning(String domain, String key, XMLParseException exception) {
		String error = stripError(exception);
		String context = getContext();
		if (!StringUtil.equals(url,context)) {
			error = addContext(error);
		}
		WsdlError wsdlError = this.wrapper.getWsdlError(error, exception.getLineNumber());
		wsdlError.setContext(context);
		this.wsdlErrorHandler.warning(wsdlError);
	}
	
	/**
	 * The text up to the first colon is removed only when the message starts with a code prefix
	 * and something follows that colon; for example, "sch-props-correct.2: text" becomes "text". A
	 * null message becomes "Error".
	 */
	private String stripError(XMLParseException exception) {
		String error = exception.getMessage();
		if (error != null
				&& (error.indexOf(NL_SRC_MSG) == 0 || error.indexOf(NL_SCH_MSG) == 0)) {
			int index = error.indexOf(":");
			if (index != -1 && index + 1 < error.length()) {
				error = error.substring(index + 1).trim();
			}
		}
		if (error == null) {
			error = NL_ERROR;
		}
		return error;
	}

	/**
	 * Reads the context again and appends " Context: " followed by it; a null context leaves the
	 * message unchanged.
	 */
	private String addContext(String error) {
		String ret = error;
		String context = getContext();
		if (context != null) {
			ret += " " + NL_CONTEXT + ":" + " " + context;
		}
		return ret;
	}

	/**
	 * The schema URI from schemaURIBank is used when set, and otherwise the WSDL URL.
	 */
	private String getContext() {
		String context = WsdlWrapper.schemaURIBank.get();
		if (context == null) {
			context = this.url;
		} 
		return context;
	}
	

	/**
	 * Fragments are tried in a fixed order and the first hit sets the hint. The grouped fragments
	 * near the end give null without logging; any other message also gives null but is logged.
	 */
	private String getErrorDetail(String msg) {
		String detail = null;
		int errorResolvingIndex = msg.indexOf(NL_ERROR_RESOLVING_COMPONENT);
		int cannotResolveNameIndex = msg.indexOf(NL_CANNOT_RESOLVE_THE_NAME);
		int sameTargetNamespaceIndex = msg.indexOf(NL_SAME_TARGET_NAMESPACE);
		int tnsMustBeIdenticalIndex = msg.indexOf(NL_TNS_MUST_BE_IDENTICAL);
		int attributeCannotIndex = msg.indexOf(NL_ATTRIBUTE_BASE_CANNOT);
		int namespaceOfElement = msg.indexOf(NL_NAMESPACE_OF_ELEMENT);
		int invalidAttributeForTns = msg.indexOf(NL_INVALID_ATT_VALUE);
		int failedReadSchemaIndex = msg.indexOf(NL_FAILED_TO_READ_SCHEMA);
		int invalidMisplacedIndex = msg.indexOf(NL_INVALID_MISPLACED);
		int cannotAppearIndex = msg.indexOf(NL_CANNOT_APPEAR_IN_ELEMENT);
		int notValidIndex = msg.indexOf(NL_IS_NOT_A_VALID); 
		int notAllowedIndex = msg.indexOf(NL_IS_NOT_ALLOWED); 
		int mustAppearElementIndex = msg.indexOf(NL_MUST_APPEAR_IN_ELEMENT); 
		int mustAppearAttributeIndex = msg.indexOf(NL_MUST_BE_PRESENT_IN_ATTRIBUTE); 
		int nonWhitespaceIndex = msg.indexOf(NL_NON_WHITESPACE);
		int mustMatchIndex = msg.indexOf(NL_MUST_MATCH);
		int theMaxOccurs = msg.indexOf(NL_THE_MAX_OCCURS);
		int refOrNameMustAppear = msg.indexOf(NL_REF_NAME_MUST_APPEAR);
		int twoGlobal = msg.indexOf(NL_SCHEMA_TWO_GLOBAL);
		
		if (errorResolvingIndex != -1) {
			detail = STR_ADD_IMPORT_ELEMENT;
		} else if (cannotResolveNameIndex != -1) {
			detail = STR_ADD_SCHEMA_LOCATION;
		} else if (sameTargetNamespaceIndex != -1) {
			detail = STR_CHANGE_NAMESPACE;
		} else if (tnsMustBeIdenticalIndex != -1) {
			detail = STR_XML_SCHEMA_4_1;
		} else if (attributeCannotIndex != -1) {
			detail = STR_XML_SCHEMA_3_4_2;
		} else if (namespaceOfElement != -1) {
			detail = STR_THE_NAMESPACE_OF_ELEMENT;
		} else if (invalidAttributeForTns != -1) {
			detail = STR_XML_SCHEMA_3_15_2;
		} else if (theMaxOccurs != -1) {
			detail = STR_XML_SCHEMA_3_8_6;
		} else if (failedReadSchemaIndex != -1 || 
				invalidMisplacedIndex != -1 ||
				cannotAppearIndex != -1 ||
				notValidIndex != -1 ||
				notAllowedIndex != -1 ||
				mustAppearElementIndex != -1 ||
				mustAppearAttributeIndex != -1 ||
				nonWhitespaceIndex != -1 ||
				mustMatchIndex != - 1 ||
				refOrNameMustAppear != -1 ||
				twoGlobal != -1
				) {
			//No details at this time
		} else {
			AppLogger.firewall("NYI details for " + msg);
		}
		return detail;
	}

}
