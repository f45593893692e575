/*
 * Turns exceptions raised while reading a WSDL into WsdlError values that carry the document URL,
 * a readable message and, for known cases, a detail hint and an error category. Calls enter
 * through unwrapWrappedException, which looks at the cause of an IOException. handleException
 * accepts only a WSDLException, and handleWSDLException then picks one builder by searching the
 * exception message for the fixed fragments held in the NL_ constants. Each builder appends to a
 * StringBuilder that may already hold a prefix naming the exception's location. When no fragment
 * matches, the raw message is used, so a WsdlError is still produced.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;
import com.ellelia.ws.WSConstants;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.wsdl.WSDLException;

public class WsdlExceptionUtil {

	/**
	 * These texts are fetched once from WSConstants when the class loads, and are either appended
	 * to messages or passed as detail text by the builders below.
	 */
	private static final String STR_MAKE_SURE_THAT = WSConstants.get("make.sure.that");
	
	private static final String STR_WSI_BASIC_PROFILE_1_1_4_5_3 = WSConstants.get("ws.i.basic.profile.1.1.4.5.3");

	private static final String STR_MAKE_SURE_THAT_RESOURCE = WSConstants.get("make.sure.that.resource");

	private static final String STR_CHECK_THE_SERVER = WSConstants.get("check.the.server");

	//These MUST match exactly.  Formatted for easier readability when searching for the strings
	
	private static final String NL_UNKNOWN_HOST = "Unknown Host: ";
	
	private static final String NL_CONNECTION_REFUSED = "Connection refused";

	private static final String NL_FILE_NOT_FOUND = "This file was not found";
	
	private static final String NL_UNABLE_TO_RESOLVE = "Unable to resolve imported document at '";
	
	private static final String NL_UNABLE_TO_RESOLVE_2 = "Unable to resolve document at ";
	
	/**
	 * This fragment is not searched for; it is appended as the closing sentence of the
	 * no-content-type message and, unlike the other fragments, is visible to the whole package.
	 */
	static final String NL_NO_CONTENT_TYPE_SPECIFIED = "No Content-Type was specified.";

	private static final String NL_NO_CONTENT_TYPE = ": no content-type";
	
	/**
	 * Only isBadRequestError searches for this fragment; handleWSDLException does not, so a 400
	 * message goes to whichever other fragment it contains, or to the raw-message branch.
	 */
	private static final String NL_SERVER_RETURNED_HTTP_RESPONSE_CODE_400 = ": Server returned HTTP response code: 400";

	private static final String NL_DUPLICATE_OPERATION = "Duplicate operation with name";
	
	private static final String NL_PROBLEM_PARSING = "Problem parsing";

	private static final String NL_XSD_QNAME_LIST = ": XSD_QNAME_LIST";

	private static final String NL_CONTENT_IS_NOT_ALLOWED = ".: org.xml.sax.SAXParseException: Content is not allowed in prolog.";

	/**
	 * Same as the two-argument form, with an empty URL.
	 */
	public static WsdlError unwrapWrappedException(Exception exception) {
		return unwrapWrappedException(exception,"");
	}
	
	/**
	 * If the cause is missing or is not a WSDLException, handleException yields null and the
	 * result falls back to a WsdlError holding the exception's own message. A null exception gives
	 * null.
	 */
	public static WsdlError unwrapWrappedException(Exception exception, String url) {
		if (url == null) {
			url = "";
		}
		WsdlError ret = null;
		if (exception instanceof IOException) {
			//If there is a Throwable that is of interest, it is the cause (not the TargetException)
			Throwable thrown = exception.getCause();
			if (thrown != null) {
				ret = handleException(thrown,url);
			}
		}
		if (ret==null && exception != null) {
			ret = new WsdlError(url,exception.getMessage());
		}
		
		return ret;
	}

	/**
	 * Returns null for any Throwable that is not a WSDLException, so callers must handle a null
	 * result.
	 */
	public static WsdlError handleException(Throwable thrown, String url) {
		if (url == null) {
			url = "";
		}
		WsdlError ret = null;
		if (thrown instanceof WSDLException) {
			ret = handleWSDLException((WSDLException) thrown, url);
		}
		return ret;
	}
	
	/**
	 * Checks run in a fixed order and the first hit wins: the UnknownHostException target type,
	 * then the refused-connection, missing-content-type, missing-file, duplicate-operation,
	 * parse-problem and unresolved-import fragments. A message holding both the content-type
	 * fragment and the unresolved-import fragment therefore goes to getNoContentTypeError, which
	 * reuses the import part itself.
	 */
	private static WsdlError handleWSDLException(WSDLException thrown, String url) {
		String location = thrown.getLocation();
		String msg = thrown.getMessage();
		Throwable targetException = thrown.getTargetException();
		WsdlError wsdlError = null;
		StringBuilder sb = new StringBuilder();
		
		// The location prefix is added only when the location is non-blank. Every builder appends
		// onto it except the XSD_QNAME_LIST branch of getUnableResolveError.
		if (location != null && location.trim().length() > 0) {
			sb.append(WSConstants.get("problem.with.compound",new Object [] {location}));
			sb.append(" ");
		}
		
		int connectionRefusedIndex = msg.indexOf(NL_CONNECTION_REFUSED);
		int noContentTypeIndex = msg.indexOf(NL_NO_CONTENT_TYPE);
		int fileNotFoundIndex = msg.indexOf(NL_FILE_NOT_FOUND);
		int duplicateOperationIndex = msg.indexOf(NL_DUPLICATE_OPERATION);
		int problemParsingIndex = msg.indexOf(NL_PROBLEM_PARSING);
		int unableResolveIndex = msg.indexOf(NL_UNABLE_TO_RESOLVE);

		if (targetException instanceof UnknownHostException) {
			wsdlError = getUnknownHostError(url, targetException, sb);
		} else if (connectionRefusedIndex != -1) {
			wsdlError = getConnectionRefusedError(url, sb);
		} else if (noContentTypeIndex != -1) {
			wsdlError = getNoContentTypeError(url, msg, sb, noContentTypeIndex);
		} else if (fileNotFoundIndex != -1) {
			wsdlError = getFileNotFoundError(url, msg, sb, fileNotFoundIndex);
		} else if (duplicateOperationIndex != -1) {
			wsdlError = getDuplicateOperationError(url, msg, sb,
					duplicateOperationIndex);
		} else if (problemParsingIndex != -1) {
			wsdlError = getProblemParsingError(url, msg, sb, problemParsingIndex);
		} else if (unableResolveIndex != -1) {
			wsdlError = getUnableResolveError(url, msg, sb, unableResolveIndex);
		} else {
			// An unmatched message is logged and then used unchanged after the prefix.
			AppLogger.firewall("Need to implement! msg = " + msg);
			sb.append(msg);
			wsdlError = new WsdlError(url,sb.toString());
		}
		
		return wsdlError;
	}

	/**
	 * The message is cut to start at the fragment. When ": XSD_QNAME_LIST" follows, that tail is
	 * removed and the error is built from the trimmed text plus WsdlWrapper's bad-import text with
	 * a line of -1; this path leaves out the location prefix held in sb. Otherwise the trimmed
	 * text is appended to sb.
	 */
	private static WsdlError getUnableResolveError(String url, String msg,
            StringBuilder sb, int index) {
		// E.g.,: Unable to resolve imported document at '[some URL]'. in document '[some URL]' : XSD_QNAME_LIST
		WsdlError ret = null;
		msg = msg.substring(index);
		int xsdIndex = msg.indexOf(NL_XSD_QNAME_LIST);
		if (xsdIndex != -1 ) {
			msg = msg.substring(0, xsdIndex);
			ret = new WsdlError(url, 
					msg + "  " + WsdlWrapper.STR_BAD_WSDL_IMPORT,
					-1, WsdlWrapper.STR_BASIC_PROFILE_4_2_2);
		} else {
			sb.append(msg);
			ret = new WsdlError(url,sb.toString());
		}
	    return ret;
    }

	/**
	 * Example: "... Problem parsing 'X'.: org.xml.sax.SAXParseException: Content is not allowed in
	 * prolog." is cut at "Problem parsing". Because the removed constant begins with ".:", the
	 * result is "Problem parsing 'X'", with the trailing period gone as well. The error gets the
	 * cannot-be-parsed category.
	 */
	private static WsdlError getProblemParsingError(String url, String msg,
            StringBuilder sb, int problemParsingIndex) {
	    msg = msg.substring(problemParsingIndex);
	    if (msg.endsWith(NL_CONTENT_IS_NOT_ALLOWED)) {
	    	msg = msg.substring(0, msg.length() - NL_CONTENT_IS_NOT_ALLOWED.length());
	    }
	    sb.append(msg);
	    return new WsdlError(url, sb.toString(),
	    		STR_MAKE_SURE_THAT_RESOURCE,
	    		WsdlError.getCannotBeParsed());
	}

	/**
	 * Keeps the message from "Duplicate operation with name" onward and tags it with the
	 * STR_WSI_BASIC_PROFILE_1_1_4_5_3 hint and the cannot-be-parsed category.
	 */
	private static WsdlError getDuplicateOperationError(String url, String msg,
			StringBuilder sb, int duplicateOperationIndex) {
		msg = msg.substring(duplicateOperationIndex);
		sb.append(msg);
		return new WsdlError(url,sb.toString(),
				STR_WSI_BASIC_PROFILE_1_1_4_5_3,WsdlError.getCannotBeParsed());
	}

	/**
	 * Keeps the message from the not-found fragment to its end, then adds a period and the
	 * STR_MAKE_SURE_THAT text to the message itself; no detail is set.
	 */
	private static WsdlError getFileNotFoundError(String url, String msg,
			StringBuilder sb, int fileNotFoundIndex) {
		sb.append(msg.substring(fileNotFoundIndex, msg.length()));
		sb.append(". "); // append the final period
		sb.append(STR_MAKE_SURE_THAT);
		return new WsdlError(url,sb.toString(),null,WsdlError.getNonWsdlDocument());
	}
	
	/**
	 * Applies the same fragment test that routes a message to getNoContentTypeError, for callers
	 * in the package or in subclasses.
	 */
	protected static boolean isNoContentTypeError(WSDLException exception) {
		String msg = exception.getMessage();
		int noContentTypeIndex = msg.indexOf(NL_NO_CONTENT_TYPE);
		if (noContentTypeIndex != -1) {
			return true;
		}
		return false;
	}
	
	protected static boolean isBadRequestError(WSDLException exception) {
		String msg = exception.getMessage();
		int responseCode400Index = msg.indexOf(NL_SERVER_RETURNED_HTTP_RESPONSE_CODE_400);
		if (responseCode400Index != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Example with url "X": from "... Unable to resolve imported document at 'X'.: no
	 * content-type", the slice between the two fragments trims to "Unable to resolve imported
	 * document at 'X'.". It contains the URL and is longer than the prefix, so "X'." loses its
	 * closing "'." and the text becomes "Unable to resolve document at X", followed by ". No
	 * Content-Type was specified.". An empty url always passes the indexOf test, since indexOf("")
	 * is 0.
	 */
	private static WsdlError getNoContentTypeError(String url, String msg,
			StringBuilder sb, int noContentTypeIndex) {
		int index = msg.indexOf(NL_UNABLE_TO_RESOLVE);
		if (index != -1 && index < noContentTypeIndex ) {//We can get better information from a different part of the string
			msg = msg.substring(index, noContentTypeIndex).trim();
			if (msg.indexOf(url) != -1 && 
					msg.length() > NL_UNABLE_TO_RESOLVE.length()) {//There is more information after the prefix
				String subString = msg.substring(NL_UNABLE_TO_RESOLVE.length());
				// Strip the closing quote and period that follow the URL
				if (subString.endsWith("'.") && subString.length() > 2) {
					subString = subString.substring(0, subString.length() - 2);
				}
				msg = NL_UNABLE_TO_RESOLVE_2 + subString; 
			}
		} else {
			// With no import fragment before the content-type fragment, the text before ": no
			// content-type" is used as it stands and the case is logged.
			msg = msg.substring(0, noContentTypeIndex).trim();
			AppLogger.firewall("Unexpected behavior");
		}
		sb.append(msg);
		sb.append(". ");// append the final period
		sb.append(NL_NO_CONTENT_TYPE_SPECIFIED);
		// The detail joins two hint texts with a newline.
		String details = STR_MAKE_SURE_THAT + "\n" + STR_CHECK_THE_SERVER;
		return new WsdlError(url,sb.toString(),details,WsdlError.getNonWsdlDocument());
	}

	/**
	 * The message is only the fixed "Connection refused." after any location prefix; the original
	 * message text is dropped.
	 */
	private static WsdlError getConnectionRefusedError(String url,
			StringBuilder sb) {
		sb.append(NL_CONNECTION_REFUSED);
		sb.append(".");
		return new WsdlError(url,(sb.toString()),null,WsdlError.getNonWsdlDocument());
	}

	/**
	 * The UnknownHostException's own message, usually the host name, follows "Unknown Host: ".
	 */
	private static WsdlError getUnknownHostError(String url,
			Throwable targetException, StringBuilder sb) {
		sb.append(NL_UNKNOWN_HOST);
		sb.append(targetException.getMessage());
		return new WsdlError(url,sb.toString(),null,WsdlError.getNonWsdlDocument());
	}
	
	

}
