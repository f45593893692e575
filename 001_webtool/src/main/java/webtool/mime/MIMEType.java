/*
 * Describes a content type as a type string, a list of file extensions and three flags (HTML, XML,
 * text), and defines a set of shared predefined instances. Classification queries combine those
 * flags with exact and prefix tests on the type string, and file matching compares the text after
 * a file name's last dot against the extension list. Two serialized forms exist: a compact key
 * (writeKey/readKey) that stores five built-in types as a one-byte code and resolves every other
 * type through MIMEManager.createMIMEType, and a full record (writeOn/readFrom) that instantiates
 * the named class reflectively and fills it through readExternal, upgrading records written by
 * older versions. Changing the extensions notifies the MIMEManager registered with
 * AppFeatureProvider, and a stored viewer command line backs getEditor.
 */
package webtool.mime;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Argv;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

/**
 * Identity, hashing and ordering all depend on the type string alone, so two instances with the
 * same type but different extensions or flags count as equal.
 */
public class MIMEType implements ActionKey, Comparable<MIMEType>, Serializable {
	
	/**
	 * Type names and extensions used by the predefined instances, by the classification checks and
	 * by the serialization code below.
	 */
	final private static String NL_TEXT_CSS = "text/css"; //$NON-NLS-1$
	final private static String NL_CSS = "css"; //$NON-NLS-1$
	final private static String NL_TEXT_JAVA = "text/java"; //$NON-NLS-1$
	final private static String NL_JAVA = "java"; //$NON-NLS-1$
	final private static String NL_JWS = "jws"; //$NON-NLS-1$
	final private static String NL_TEXT_JAVASCRIPT = "text/javascript"; //$NON-NLS-1$
	final private static String NL_JS = "js"; //$NON-NLS-1$
	final private static String NL_TEXT_JSON = "text/json"; //$NON-NLS-1$
	final private static String NL_JSON = "json"; //$NON-NLS-1$
	final private static String NL_TEXT_PYTHON = "text/python"; //$NON-NLS-1$
	final private static String NL_PY = "py"; //$NON-NLS-1$
	final private static String NL_TEXT_X_GROOVY = "text/x-groovy"; //$NON-NLS-1$
	final private static String NL_GROOVY = "groovy"; //$NON-NLS-1$
	final private static String NL_TEXT_HTML = "text/html"; //$NON-NLS-1$
	final private static String NL_HTM = "htm"; //$NON-NLS-1$
	final private static String NL_HTML = "html"; //$NON-NLS-1$
	final private static String NL_APPLICATION_XHTML_XML = "application/xhtml+xml"; //$NON-NLS-1$
	final private static String NL_XHTM = "xhtm"; //$NON-NLS-1$
	final private static String NL_XHTML = "xhtml"; //$NON-NLS-1$
	final private static String NL_TEXT_ASP = "text/asp"; //$NON-NLS-1$
	final private static String NL_ASP = "asp"; //$NON-NLS-1$
	final private static String NL_TEXT_JSP = "text/jsp"; //$NON-NLS-1$
	final private static String NL_JSP = "jsp"; //$NON-NLS-1$
	final private static String NL_TEXT_PHP = "text/php"; //$NON-NLS-1$
	final private static String NL_PHP = "php"; //$NON-NLS-1$
	final private static String NL_PHP3 = "php3"; //$NON-NLS-1$
	final private static String NL_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	final private static String NL_TXT = "txt"; //$NON-NLS-1$
	final private static String NL_TEXT_VBSCRIPT = "text/vbscript"; //$NON-NLS-1$
	final private static String NL_VBS = "vbs"; //$NON-NLS-1$
	final private static String NL_TEXT_XML = "text/xml"; //$NON-NLS-1$
	final private static String NL_XML = "xml"; //$NON-NLS-1$
	final public static String NL_CONTENT_UNKNOWN = "content/unknown"; //$NON-NLS-1$
	final private static String NL_IMAGE_UNKNOWN = "image/unknown"; //$NON-NLS-1$
	final private static String NL_MELRIRIX_BROKEN_LINK = "melririx/broken-link"; //$NON-NLS-1$
	final private static String NL_APPLICATION_XML_DTD = "application/xml-dtd"; //$NON-NLS-1$
	final private static String NL_APPLICATION_JAVA_SERIALIZED_OBJECT = "application/x-java-serialized-object"; //$NON-NLS-1$
	final private static String NL_APPLICATION_SOAP_XML = "application/soap+xml"; //$NON-NLS-1$
	final private static String NL_DTD = "dtd"; //$NON-NLS-1$
	final private static String NL_MOD = "mod"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_CODEWIZARD = "application/x-codewizard-rule"; //$NON-NLS-1$
	final private static String NL_RULE = "rule"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_CODEWIZARD_RS = "application/x-codewizard-ruleset"; //$NON-NLS-1$
	final private static String NL_RS = "rs"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_PARASOFT = "application/x-parasoft-test"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_PARASOFT_TC = "application/x-parasoft-tomcat"; //$NON-NLS-1$
	final private static String NL_CAT = "cat"; //$NON-NLS-1$
	final private static String NL_APPLICATION_VND_SUN_WADL = "application/vnd.sun.wadl+xml"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_WSDL = "application/x-wsdl+xml"; //$NON-NLS-1$
	final private static String NL_TEXT_WSDL = "text/wsdl+xml"; //$NON-NLS-1$
	final private static String NL_WADL = "wadl"; //$NON-NLS-1$
	final private static String NL_WSDL = "wsdl"; //$NON-NLS-1$
	final private static String NL_BPEL = "bpel"; //$NON-NLS-1$
	final private static String NL_APPLICATION_BPEL = "application/bpel+xml"; //$NON-NLS-1$
	final private static String NL_APPLICATION_XML = "application/xml"; //$NON-NLS-1$
	final private static String NL_APPLICATION_XSD = "application/xsd"; //$NON-NLS-1$
	final private static String NL_APPLICATION_WSDD = "application/wsdd"; //$NON-NLS-1$
	final private static String NL_XSD = "xsd"; //$NON-NLS-1$
	final private static String NL_WSDD = "wsdd"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_SOATEST = "application/x-soatest-test"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_MELRIRIX = "application/x-melririx-project"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_MELRIRIX_SITE = "application/x-melririx-site"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_MELRIRIX_REP = "application/x-melririx-report"; //$NON-NLS-1$
	final private static String NL_RPT = "rpt"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_MIME = "application/x-mime"; //$NON-NLS-1$
	final private static String NL_MIME = "mime"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_JAVASCRIPT = "application/x-javascript"; //$NON-NLS-1$
	final private static String NL_APPLICATION_JSON = "application/json"; //$NON-NLS-1$
	final private static String NL_APPLICATION_X_COMMAND = "application/x-command"; //$NON-NLS-1$
	final private static String NL_CMD = "cmd"; //$NON-NLS-1$
	final private static String NL_IMAGE = "image"; //$NON-NLS-1$
	final private static String NL_AUDIO = "audio"; //$NON-NLS-1$
	final private static String NL_VIDEO = "video"; //$NON-NLS-1$
	final private static String NL_BAD_TYPE = "Bad type: "; //$NON-NLS-1$
	final private static String NL_TEXT = "text"; //$NON-NLS-1$
	final private static String NL_WEBTOOL_MIME_MIMETYPE = "webtool.mime.MIMEType"; //$NON-NLS-1$
	final private static String NL_SR_UNTESTED = "sr/untested"; //$NON-NLS-1$
	final private static String NL_SR_FAILED = "sr/failed"; //$NON-NLS-1$
	final private static String NL_MELRIRIX_UNTESTED = "melririx/untested"; //$NON-NLS-1$
	final private static String NL_MELRIRIX_FAILED = "melririx/failed"; //$NON-NLS-1$
	final private static String NL_BIN = "bin"; //$NON-NLS-1$
	
	/**
	 * Version byte that writeKey writes; readKey accepts only this value.
	 */
	private static final int keyVersion = 1;
	/**
	 * Version byte that writeExternal writes; readExternal accepts 1 through 5 and fills in fields
	 * that older versions lacked.
	 */
	private static final int fullVersion = 5;
   	private boolean isHTML = false;
	private boolean isXML = false;
	private boolean isText = false;
	
	/**
	 * The three booleans are, in order, isHTML, isXML and isText, matching the five-argument
	 * constructor.
	 */
	public static MIMEType TEXT_CSS = new MIMEType(NL_TEXT_CSS, new String[] { NL_CSS} ,false,false,true);
	public static MIMEType TEXT_CSV = new MIMEType("text/csv", new String[] { "csv"},false,false,true); //$NON-NLS-1$ //$NON-NLS-2$
	public static MIMEType TEXT_JAVA = new MIMEType(NL_TEXT_JAVA, new String[] { NL_JAVA, NL_JWS},false,false,true);
	public static MIMEType TEXT_JAVASCRIPT = new MIMEType(NL_TEXT_JAVASCRIPT, new String[] { NL_JS} ,false,false,true);
	public static MIMEType TEXT_JSON = new MIMEType(NL_TEXT_JSON, new String[] { NL_JSON} ,false,false,true);
	public static MIMEType TEXT_PYTHON = new MIMEType(NL_TEXT_PYTHON, new String[] { NL_PY} ,false,false,true);
	public static MIMEType TEXT_X_GROOVY = new MIMEType(NL_TEXT_X_GROOVY, new String[] { NL_GROOVY} ,false,false,true);
	public static MIMEType TEXT_HTML = new MIMEType(NL_TEXT_HTML, new String[] { NL_HTM, NL_HTML} ,true,false,true);
	public static MIMEType TEXT_XHTML = new MIMEType(NL_APPLICATION_XHTML_XML, new String[] { NL_XHTM, NL_XHTML} ,true,true,true);
	public static MIMEType TEXT_ASP = new MIMEType(NL_TEXT_ASP, new String[] { NL_ASP} ,true,false,true);
	public static MIMEType TEXT_JSP = new MIMEType(NL_TEXT_JSP, new String[] { NL_JSP} ,true,false,true);
	public static MIMEType TEXT_PHP = new MIMEType(NL_TEXT_PHP, new String[] { NL_PHP, NL_PHP3} ,true,false,true);
	public static MIMEType TEXT_PLAIN = new MIMEType(NL_TEXT_PLAIN, new String[] { NL_TXT} ,false,false,true);
	public static MIMEType TEXT_VBSCRIPT = new MIMEType(NL_TEXT_VBSCRIPT, new String[] { NL_VBS} ,false,false,true);
	public static MIMEType TEXT_XML = new MIMEType(NL_TEXT_XML, new String[] { NL_XML} ,false,true,true);
	/**
	 * Several predefined types share an extension (xml, js, json, wsdl), so matches and accepts
	 * return true for the same file on each of them.
	 */
	public static MIMEType APPLICATION_SOAP_XML = new MIMEType(NL_APPLICATION_SOAP_XML, new String[] { NL_XML} ,false,true,true);
	public static MIMEType TEXT_WSDL = new MIMEType(NL_TEXT_WSDL, new String[] { NL_WSDL} ,false,true,true);

	/**
	 * No extensions and all flags false; getCode maps these three to codes 3, 4 and 5 so their
	 * keys need no type string.
	 */
	public static MIMEType CONTENT_UNKNOWN = new MIMEType(NL_CONTENT_UNKNOWN, new String[] { } );
	public static MIMEType IMAGE_UNKNOWN = new MIMEType(NL_IMAGE_UNKNOWN, new String[] { } );
	public static MIMEType MELRIRIX_BROKEN = new MIMEType(NL_MELRIRIX_BROKEN_LINK, new String[] { } );
	
	public static MIMEType TEXT_DTD = new MIMEType(NL_APPLICATION_XML_DTD, new String[] { NL_DTD, NL_MOD}, false,false,true);
	/**
	 * The two-argument constructor leaves all three flags false, so this type reports isText()
	 * false and a default extension taken from its list.
	 */
	public static MIMEType APPLICATION_RULE = new MIMEType(NL_APPLICATION_X_CODEWIZARD, new String[] { NL_RULE});
	public static MIMEType APPLICATION_RULESET = new MIMEType(NL_APPLICATION_X_CODEWIZARD_RS, new String[] { NL_RS},false,false,true);
	public static final MIMEType APPLICATION_TOMCAT = new MIMEType(NL_APPLICATION_X_PARASOFT_TC, new String[] { NL_CAT});
	public static final MIMEType APPLICATION_BPEL = new MIMEType(NL_APPLICATION_BPEL, new String []{ NL_BPEL}, false,true,true);
	public static final MIMEType APPLICATION_WADL = new MIMEType(NL_APPLICATION_VND_SUN_WADL, new String []{ NL_WADL}, false,true,true);
	public static final MIMEType APPLICATION_WSDL = new MIMEType(NL_APPLICATION_X_WSDL, new String []{ NL_WSDL}, false,true,true);
	public static final MIMEType APPLICATION_XML = new MIMEType( NL_APPLICATION_XML, new String []{ NL_XML}, false,true,true);
	public static final MIMEType APPLICATION_XSD = new MIMEType( NL_APPLICATION_XSD, new String []{ NL_XSD}, false,true,true);
	public static final MIMEType APPLICATION_WSDD = new MIMEType( NL_APPLICATION_WSDD, new String []{ NL_WSDD}, false,true,true);
	public static MIMEType APPLICATION_SOATEST = new MIMEType(NL_APPLICATION_X_SOATEST, new String[] { "tst"}); //$NON-NLS-1$
	public static MIMEType APPLICATION_PROJECT = new MIMEType(NL_APPLICATION_X_MELRIRIX, new String[] { "wkj"}); //$NON-NLS-1$
	public static MIMEType APPLICATION_SITE = new MIMEType(NL_APPLICATION_X_MELRIRIX_SITE, new String[] { "site"}); //$NON-NLS-1$
	public static MIMEType APPLICATION_REPORT = new MIMEType(NL_APPLICATION_X_MELRIRIX_REP, new String[] { NL_RPT});
	public static MIMEType APPLICATION_MIME = new MIMEType(NL_APPLICATION_X_MIME, new String[] { NL_MIME}, false, false, true);
	public static MIMEType APPLICATION_JAVASCRIPT = new MIMEType(NL_APPLICATION_X_JAVASCRIPT, new String[] { NL_JS}, false, false, true);
	public static MIMEType APPLICATION_COMMAND = new MIMEType(NL_APPLICATION_X_COMMAND, new String[] { NL_CMD}, false, false, true);
	public static MIMEType APPLICATION_JSON = new MIMEType(NL_APPLICATION_JSON, new String[] { NL_JSON}, false, false, true);
	public static MIMEType APPLICATION_SERIALIZED_JAVA = new MIMEType(NL_APPLICATION_JAVA_SERIALIZED_OBJECT, new String[] { ""}, false, false,false); //$NON-NLS-1$
	public static MIMEType APPLICATION_EDI_CONSENT = new MIMEType("application/EDI-Consent", new String[] { "edi"}, false, false,true); //$NON-NLS-1$ //$NON-NLS-2$
	public static MIMEType APPLICATION_EDI_X12 = new MIMEType("application/EDI-X12", new String[] { "x12"}, false, false,true); //$NON-NLS-1$ //$NON-NLS-2$
	public static MIMEType APPLICATION_EDIFACT = new MIMEType("application/EDIFACT", new String[] { "edifact","edf"}, false, false,true); //$NON-NLS-1$ //$NON-NLS-2$
	public static MIMEType APPLICATION_X_WWW_FORM_URLENCODED = new MIMEType("application/x-www-form-urlencoded", new String[] { }, false, false,true); //$NON-NLS-1$
	public static MIMEType MULTIPART_FORM_DATA = new MIMEType("multipart/form-data", new String[] { }, false, false,true); //$NON-NLS-1$

	/**
	 * Its extension is set at run time through setApplicationTestExt.
	 */
	public static MIMEType APPLICATION_TEST = new MIMEType(NL_APPLICATION_X_PARASOFT, new String[] { ""}); //$NON-NLS-1$
	
	/**
	 * Replaces the static field with a new instance rather than changing the old one, so
	 * references taken earlier keep the previous extension; equality is unaffected because the
	 * type string is the same.
	 */
	public static void setApplicationTestExt(String value) {
		APPLICATION_TEST = new MIMEType(NL_APPLICATION_X_PARASOFT, new String[] { value}); 
	}

	protected String type;
	protected String[] extensions;

	/**
	 * Starts as an empty Argv; setViewer swaps in a new empty Argv when given null, so getEditor
	 * does not need to handle a null viewer.
	 */
	protected Argv viewer = new Argv();
	
	public MIMEType() {
		// Leaves type and extensions null until readExternal fills them; readFrom relies on this
		// constructor for reflective instantiation, and most other methods would fail on a null
		// type before then.
		this(null, null);
	}
	
	public MIMEType(String type, String[] extensions) {
		this(type, extensions, false,false,false);
	}
	
	/**
	 * Copies the flags and the type, but the extensions array is shared rather than copied, and
	 * the new instance starts with an empty viewer.
	 */
	public MIMEType(MIMEType other) {
		this(other.type, other.extensions, other.isHTML, other.isXML, other.isText);
	}
	
	public MIMEType(String type, String[] extensions,boolean isHTML, boolean isXML,boolean isText) {
		this.type = type;
		this.extensions = extensions;
		this.isXML=isXML;
		this.isText=isText;
		this.isHTML=isHTML;
	}

	public boolean isHTML() {
		// True when the HTML flag is set or the type starts with text/html, so a type such as
		// text/html with a charset suffix qualifies even without the flag.
		if (isHTMLImplied() || type.startsWith(NL_TEXT_HTML))
			return true;
		return false;
	}

	public boolean isHTMLImplied() {
		return isHTML;
	}
	
	public boolean isPseudoHTML() {
		// Uses equals, so any instance whose type string is text/asp, text/jsp or text/php
		// qualifies, not only the predefined objects.
		if (equals(TEXT_ASP) || equals(TEXT_JSP) || equals(TEXT_PHP))
			return true;
		else
			return false;
	}

	public boolean isXML() {
		return isXML;
	}

	public boolean isDTD() {
		return equals(TEXT_DTD);
	}

	public boolean isPlainText() {
		// Exact comparison, so a type with parameters after text/plain does not count.
		return type.equals(NL_TEXT_PLAIN);
	}

	/**
	 * Whether content of this type is textual.
	 */
	public boolean isText() {
		return isText;
	}

	public boolean isGraphic() {
		// Prefix test on the major type, e.g. image/unknown gives true; isAudio and isVideo work
		// the same way.
		return type.startsWith(NL_IMAGE);
	}

	public boolean isAudio() {
		return type.startsWith(NL_AUDIO);
	}

	public boolean isVideo() {
		return type.startsWith(NL_VIDEO);
	}
	
	public boolean isUnknown() {
		return type.equals(NL_CONTENT_UNKNOWN);
	}
	
	public boolean isJSON ()
	{
		// Both the text/ and application/ spellings of JSON count.
		if (type.equals( NL_TEXT_JSON) || type.equals(NL_APPLICATION_JSON))
		{
			return true;
		}
		return false;
	}
	
	public boolean isJavaScript()
	{
		if (type.equals( NL_TEXT_JAVASCRIPT) || type.equals(NL_APPLICATION_X_JAVASCRIPT))
		{
			return true;
		}
		return false;	
	}
	
	public boolean isXMLFormat()
	{
		// True for any of the listed XML-based types even when the isXML flag is false; for
		// example TEXT_DTD has the flag off but still answers true here.
		if (type.equals( NL_TEXT_XML) ||
			type.equals(NL_APPLICATION_SOAP_XML) ||
			type.equals(NL_TEXT_WSDL) ||
			type.equals(NL_APPLICATION_XML_DTD) ||
			type.equals(NL_APPLICATION_BPEL) ||
			type.equals(NL_APPLICATION_X_WSDL) ||
			type.equals(NL_APPLICATION_XML) ||
			type.equals(NL_APPLICATION_XSD) ||		
			type.equals(NL_APPLICATION_WSDD) ||
			type.equals(NL_APPLICATION_VND_SUN_WADL) ||		
			isXML()
			)
		{
			return true;
		}
		return false;
	}

	public String toString() {
		return type;
	}

	/**
	 * Return a code identifying the built-in prototype mime types; 0 means the type
	 * name itself has to be written.
	 */
	protected int getCode() {
		// Only these five exact type strings get a nonzero code; matching is by string, so a
		// user-created text/html type is written as code 1 and reads back as the shared TEXT_HTML
		// instance.
		if (type.equals(MIMEType.NL_TEXT_HTML)) {
			return 1;
		}
		if (type.equals(MIMEType.NL_TEXT_PLAIN)) {
			return 2;
		}
		if (type.equals(MIMEType.NL_CONTENT_UNKNOWN)) {
			return 3;
		}
		if (type.equals(MIMEType.NL_IMAGE_UNKNOWN)) {
			return 4;
		}
		if (type.equals(MIMEType.NL_MELRIRIX_BROKEN_LINK)) {
			return 5;
		}
		return 0;
	}
	
	protected static MIMEType readKey(MIMEManager mgr, SerializationInput in) throws IOException {
		// Key layout: class start, version byte, code byte, then the type string only when the
		// code is 0.
		in.startClass();
		int version = in.readByteVersion();
		switch (version) {
			case 1:
				break;
			default:
				throw new UnsupportedVersion (version);
		}
		// Codes 1 to 5 return the shared predefined instances, so keys for these types resolve to
		// the same objects across reads.
		int code = in.readByte("code"); //$NON-NLS-1$
		try {
			switch (code) {
				case 0:
					// Code 0 is a type with no built-in code; its name follows in the stream and
					// the manager supplies the instance.
					String type = FileUtil.readUTF(in, "type"); //$NON-NLS-1$
					return mgr.createMIMEType(type);
				case 1:
					return  TEXT_HTML;
				case 2:
					return  TEXT_PLAIN;
				case 3:
					return  CONTENT_UNKNOWN;
				case 4:
					return  IMAGE_UNKNOWN;
				case 5:
					return  MELRIRIX_BROKEN;
			}
		}
		finally {
			// Runs for every code, including unknown ones, so the class end is consumed before the
			// IOException below is thrown.
			in.endClass();
		}
		// Reached only when the code is outside 0 to 5, e.g. a code byte of 7 gives "Bad type: 7".
		throw new IOException (NL_BAD_TYPE + code);
	}
	
	public final void writeKey(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(keyVersion);
		// For TEXT_HTML this writes code 1 and no type string; for application/xml it writes code
		// 0 followed by the type string.
		int code = getCode();
		out.writeByte(code, "code"); //$NON-NLS-1$
		if (code == 0) {
			FileUtil.writeUTF(out, type, "type"); //$NON-NLS-1$
		}
		out.endClass();
	}

	/**
	 * Reads fields in the same order writeExternal writes them; the order must stay in step with
	 * writeExternal or every field after the first difference is misread.
	 */
	protected final void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Cases deliberately fall through: a version-5 record reads extensions, then the three
		// flags, then the viewer; version 4 starts at isHTML, version 3 at isXML, version 2 reads
		// only the viewer, and version 1 reads none of these.
		switch (version) {
			case 5:
				extensions = SerializationUtil.readUTF(in, "extension"); //$NON-NLS-1$
			case 4:
				isHTML = in.readBoolean("isHTML"); //$NON-NLS-1$
			case 3:
				isXML = in.readBoolean("isXML"); //$NON-NLS-1$
				isText = in.readBoolean("isText"); //$NON-NLS-1$
			case 2:
				// Goes through setViewer so that a read viewer is handled exactly like one set at
				// run time.
				setViewer(Argv.readFrom(in));
				break;
			case 1:
				break;
			default:
				throw new UnsupportedVersion (version);
		}
		type = FileUtil.readUTF (in, "type"); //$NON-NLS-1$
		
		// Before version 5 the extensions came after the type as a count followed by that many
		// strings.
		if (version < 5) {
			int ct = in.readInt("extensionsSize"); //$NON-NLS-1$
			extensions = new String[ct];
			for (int i = 0; i < ct; i++)
				extensions[i] = in.readUTF ("extension"); //$NON-NLS-1$
		}
		
		// Versions without stored flags derive them from the type prefix; for example a version-2
		// record with type text/html gets isXML false and isText true.
		if (version < 3) {
			isXML = type.startsWith(NL_TEXT_XML); 	
			isText = type.startsWith(NL_TEXT);
		}	
		if (version < 4) {
			// That same version-2 text/html record gets isHTML true here, as does an
			// application/xhtml+xml record.
			isHTML = type.startsWith(NL_TEXT_HTML) || type.startsWith(NL_APPLICATION_XHTML_XML); 	
		}
	}		

	protected final void writeExternal(SerializationOutput out) throws IOException {
		// Always writes the newest layout; the field order below is what the version-5 path of
		// readExternal expects.
		out.writeByteVersion(fullVersion);
		SerializationUtil.writeUTF(out, extensions, "extension"); //$NON-NLS-1$
		out.writeBoolean(isHTML, "isHTML"); //$NON-NLS-1$
		out.writeBoolean(isXML, "isXML"); //$NON-NLS-1$
		out.writeBoolean(isText, "isText"); //$NON-NLS-1$
		viewer.writeOn(out);
		FileUtil.writeUTF (out, type, "type"); //$NON-NLS-1$
	}
	
	public static MIMEType readFrom (SerializationInput in) throws IOException, ClassNotFoundException
	{
		MIMEType newType;
		try {
			// A missing or empty class name falls back to this class; the named class must be a
			// MIMEType subclass with a public no-argument constructor, or the cast or
			// instantiation fails.
			in.startClass();
			String className = in.readClassName();   
			if (className==null || className.length()==0)
				className = NL_WEBTOOL_MIME_MIMETYPE;
				
			Class<?> toolClass = Class.forName (className);
	     	newType = (MIMEType) toolClass.newInstance ();
		}
		catch (IllegalAccessException e) {
			// Reflection failures are reported as a plain IOException.
			throw new IOException (); 
		}
		catch (InstantiationException e) {
			throw new IOException ();
		}
		
		// The fields are read only after the instance exists, which is why the no-argument
		// constructor may leave type null.
		newType.readExternal (in);
		in.endClass();

		// placeholder types for untested or failed content are not returned
		if (newType.type.equals(NL_SR_UNTESTED))
			return null;
		if (newType.type.equals(NL_SR_FAILED))
			return null;
		if (newType.type.equals(NL_MELRIRIX_UNTESTED))
			return null;
		if (newType.type.equals(NL_MELRIRIX_FAILED))
			return null;
		return newType;
	}
	
	public final void writeOn(SerializationOutput out) throws IOException {
		// Counterpart of readFrom: class start, class name, the full record, class end.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	public String getDefaultExtension() {
		// With no extensions, textual types default to txt and all others to bin; e.g.
		// MULTIPART_FORM_DATA gives txt and CONTENT_UNKNOWN gives bin.
		if (extensions.length == 0) {
			if (isText())
				return NL_TXT;
			else 
				return NL_BIN;
		}
		else
			return extensions[0];
	}
	
	public String getExtensionsAsString() {
		// Joins extensions with single spaces; trim drops the trailing space, so {htm, html} gives
		// "htm html" and an empty list gives an empty string.
		StringBuilder buf = new StringBuilder ();
		for (int i = 0; i < extensions.length; i++)
			buf.append (extensions[i] + " "); //$NON-NLS-1$
		return buf.toString().trim();
	}
	
	public String[] getExtensions() {
		// Returns the internal array itself, so changes to its elements change this type without
		// firing a change event.
		return extensions;
	}
	
	public void setIsHTML(boolean isHTML)
	{
		this.isHTML = isHTML;
	}
	
	public void setIsXML(boolean isXML)
	{
		this.isXML = isXML;
	}
	
	public void setIsText(boolean isText)
	{
		this.isText = isText;
	}
	
	public void setExtensions(String [] list) {
		// A null list is stored as an empty array, keeping the length checks in other methods from
		// failing.
		if (list==null) {
			list = new String[0];
		}
		this.extensions = list;
		// The change is announced to the MIMEManager registered with AppFeatureProvider so its
		// listeners see the new extensions.
		MIMEManager man = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);	
		man.fireMIMEChanged(this, MIMEManager.MIME_MODIFIED);
	}
	
	/**
	 * Appends without removing duplicates; a null argument changes nothing and fires no event.
	 */
	public void addExtensions(String[] additional) {
		if (additional != null) {
			String[] combined = new String[extensions.length + additional.length];
			System.arraycopy(extensions,0,combined,0,extensions.length);
			System.arraycopy(additional,0,combined,extensions.length,additional.length);
			this.extensions = combined;
			MIMEManager man = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);	
			man.fireMIMEChanged(this, MIMEManager.MIME_MODIFIED);
		}
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof MIMEType) {
			MIMEType mt = (MIMEType)obj;
			return mt.type.equals(type);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Hashes the same field equals compares, keeping hashing consistent with equality.
	 */
	public int hashCode() {
		return type.hashCode();
	}
	
	public boolean matches(String ext, boolean caseSensitive) {
		// An empty extension list never matches; with caseSensitive false, HTML matches html.
		for (int i = 0; i < extensions.length; i++)
			if (caseSensitive) {
				if (ext.equals(extensions[i]))
					return true;
			} else {
				if (ext.equalsIgnoreCase(extensions[i]))
					return true;
			}
		return false;
	}
	
	public boolean accepts(Object obj) {
		// For a File, only the text after the last dot is tested, with case sensitivity taken from
		// FileUtil.isFileCaseSensitive for that file.
		if (obj instanceof File) {
			File f = (File)obj;
			String n = f.getName();
			int dot = n.lastIndexOf('.');
			// Requiring dot > 0 rejects names with no dot and names whose only dot is the first
			// character, such as .profile; Index.HTML yields HTML.
			if (dot > 0) {
				String ext = n.substring(dot + 1);
				return matches(ext, FileUtil.isFileCaseSensitive(f));
			}
		}
		else if (obj instanceof MIMEType) {
			// For a MIMEType argument this is an identity test, unlike equals, so an equal copy is
			// not accepted.
			if (this == obj)
				return true;
			else 
				return false;
		}
		return false;
	}
	
	public String getName() {
		return type;
	}
	
	public boolean isTransient() {
		return false;
	}
	
	public Tool getEditor() {
		Tool editor = null;
		// An editor exists only when the viewer's command line is not blank; otherwise null is
		// returned.
		if (viewer != null && viewer.asCommandLine().trim().length() > 0)
			editor = new CommandLineTool(viewer);
		return editor;
	}
	
	public Argv getViewer() {
		return viewer;
	}
	
	final public void setViewer(Argv anArgv) {
		this.viewer = anArgv;
		// Null is replaced by an empty Argv; a real viewer is passed to MIMEManager.addFileArg
		// before being kept.
		if (viewer == null) {
			this.viewer = new Argv();
		} else {
			MIMEManager.addFileArg(viewer);
		}
	}

	public int compareTo(MIMEType o) {
		// Orders by type string, consistent with equals.
		return this.type.compareTo(o.type);
	}

	public FileFilter createChooserFileFilter() {
		final int length = this.extensions.length;
		// The filter reads the extensions field on each call, so later setExtensions or
		// addExtensions calls change what an existing filter accepts.
		return new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories are always accepted so the chooser can still show them and let the
				// user browse into them.
				if (f.isDirectory()) {
					return true;
				}
				else {
					String name = f.getName();
					for (int i = 0; i < extensions.length; i++)
						if (name.endsWith("." + extensions[i])) //$NON-NLS-1$
							return true;
					return false;
				}
			}
			@Override
			public String getDescription() {
				// Builds a label such as "text/html (*.htm, *.html)"; a type with no extensions
				// shows empty parentheses.
				StringBuilder result = new StringBuilder(getName() + " ("); //$NON-NLS-1$
				if (extensions.length > 0)
					result.append("*." + extensions[0]); //$NON-NLS-1$
				for (int i = 1; i < extensions.length; i++) {
					result.append(", *." + extensions[i]); //$NON-NLS-1$
				}
				result.append(')');
				return result.toString();
			}
			
		};
	}
	
}
