package webtool.xml.encryption;

import com.ellelia.util.DetailedMessageException;

import webtool.app.WebtoolConstants;

/**
 * DetailedMessageException for JCE errors
 *
 */
public class JCEException extends DetailedMessageException
{

	// Natural Language Strings ********************************************
	
	public static final String STR_DETAIL = WebtoolConstants.get("jce.unlimited.instructions");

	// Constants ***********************************************************
	
    private static final String NL_XENCRYPT_HTM = "xencrypt.htm#999789";
	private static final String STR_UNABLE_TO_USE_PRIVATE_KEY = 
		WebtoolConstants.get("unable.to.use.private.key");
	private static final String NL_UNSUPPORTED_KEYSIZE =
		"Unsupported keysize or algorithm parameters";
	private static final String NL_ILLEGAL_KEY_SIZE = "Illegal key size";
	private static final String NL_INVALID_KEY_EXCEPTION = "InvalidKeyException";

	// Constructors ********************************************************
	
	public JCEException(Exception e) {
		// The message is rewritten by cleanErrorMessage(), and the remaining arguments are the
		// same for every instance.
		super(e, 
			cleanErrorMessage(e.getMessage()), 
			STR_DETAIL,
			NL_XENCRYPT_HTM);
	}
	
	// Static Methods ******************************************************
	
	/*
	 * Cleans and returns the specified message.
	 */
	private static String cleanErrorMessage(String message) {
		String ret;
		// Any message mentioning InvalidKeyException becomes the private-key message, and a null
		// or other message passes through unchanged.
		if(message != null && message.indexOf(NL_INVALID_KEY_EXCEPTION) != -1) {
			ret = STR_UNABLE_TO_USE_PRIVATE_KEY;
		}
		else {
			ret=message;
		}
		return ret;
	}
	
	/**
	 * Returns true if the Throwable <code>t</code> is JCE-related.
	 * @param t the throwable to check
	 * @return true if it is JCE-related; otherwise false
	 */
	public static boolean isJceRelated(Throwable t) {
		// Walks the cause chain until a key-size phrase is found, and a throwable with a null
		// message ends the walk without checking its causes.
		if (t != null && t.getMessage() != null) {
			if (t.getMessage().indexOf(NL_UNSUPPORTED_KEYSIZE) != -1)
				return true;
			if (t.getMessage().indexOf(NL_ILLEGAL_KEY_SIZE) != -1)
				return true;
			Throwable cause = t.getCause();
			if (cause != null)
				return isJceRelated(cause);
		}
		return false;
	}
}
