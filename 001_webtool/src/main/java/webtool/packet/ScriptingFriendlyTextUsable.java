package webtool.packet;

import webtool.mime.MIMEType;

/**
 * Text usable whose identifier is "text" and whose toString returns the text itself.
 */
public class ScriptingFriendlyTextUsable extends TextUsable {
public ScriptingFriendlyTextUsable() {
	super();
	initialize();
}
/**
 * @param theText java.lang.String
 */
public ScriptingFriendlyTextUsable(String theText) {
	super(theText);
	initialize();
}
/**
 * @param theText java.lang.String
 * @param theType webtool.mime.MIMEType
 */
public ScriptingFriendlyTextUsable(String theText, MIMEType theType) {
	super(theText, theType);
	initialize();
}

	/**
	 * @param theText java.lang.String
	 * @param theType webtool.mime.MIMEType
	 * @param charset  java.lang.String
	 */
	public ScriptingFriendlyTextUsable(String theText, MIMEType theType, String charset){
		super(theText, theType, charset);
		initialize();
	}

/**
 * Runs after the super constructor, whose setPacket took the name from toString, which here is the
 * text. This resets the identifier to "text".
 */
private void initialize() {
	setIdentifier("text");
}
public String toString() {
	return (getText());
}
}
