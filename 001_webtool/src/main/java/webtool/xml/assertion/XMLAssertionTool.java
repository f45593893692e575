package webtool.xml.assertion;

import com.ellelia.api.Context;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import webtool.assertion.Assertion;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionTool;
import webtool.assertion.xml.IAssertionXPathConfiguration;
import webtool.assertion.xml.XMLAssertionNode;
import webtool.assertion.xml.XMLAssertionXPathConfiguration;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.tool.AbstractAssertionTool;
import webtool.tool.AbstractExpectedMessage;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;
import webtool.xml.ExpectedXMLMessage;
import webtool.xml.assertion.gui.XMLAssertionToolControl;
import webtool.xml.assertion.gui.wizard.XMLAssertionWizardContext;

/**
 * This tool allows assertions with XPath targets to be performed and compared
 * against a loaded expectedxml message.
 * 
 * @see webtool.tool.AbstractAssertionTool
 */
public class XMLAssertionTool extends AbstractAssertionTool implements
		DefaultMIMETypeProvider {
    /*
     *  You must bump VERSION after each change to the class structure.  
     */
    private static final int VERSION = 2;

	private static final String DEFAULT_NAME = "XML Assertor";
	public static final String DEFAULT_ICON = "XMLAssertor";
	
	public XMLAssertionTool() {
		super(DEFAULT_NAME, DEFAULT_ICON);
	}

	@Override
    public boolean endBatch(BatchContext batchContext, Context context, boolean recording) throws InterruptedException {
		return super.endBatch(batchContext, context, recording);
	}

	/**
	 * Creates an AssertionWizardContext.
	 * 
	 * @param message
	 *            The expected message used to create the wizard context, or
	 *            null to create one from the current message.
	 * @return AssertionWizardContext
	 * @see webtool.tool.AbstractAssertionTool#createWizardContext()
	 */
	public AssertionWizardContext createWizardContext(AbstractExpectedMessage message) {
		// A null message makes a fresh expected message from a copy of the current one. _message
		// must already be set, as initExpectedMessage does.
		if (message == null) {
			message = new ExpectedXMLMessage(this);
			// copy the current message into the new expected message
			message.setMessage(_message.getMessage());
			message.setMessageType(2);
		}
		return new XMLAssertionWizardContext(message);
	}

	/**
	 * Creates a new ExpectedXML ToolUsable.
	 */
	@Override
	protected void initExpectedMessage() {
		_message = new ExpectedXMLMessage(this);
		_message.initMessage();
	}

	/**
	 * Parses the input into an XML document and wraps it in an assertion node.
	 */
	@Override
	protected IAssertionNode createAssertionNode(ToolUsable tool,
			ErrorOutputBatchContext errorOutput) throws DetailedMessageException,
			InterruptedException {
		IAssertionNode ret = null;
		try {
			WebTool.XmlResult xmlResult = getXml(tool, errorOutput, true);
			// This is never null on a normal return, because any read or parse failure throws
			// below.
			ret = new XMLAssertionNode(xmlResult.getDoc());

			// Skip updating the expected message text when high performance is required.
			if (!WebtoolUtil.requireHighPerformance(this)) {
				_message.setMessageText(xmlResult.getXmlStr());
			}
		} catch (IOException e) {
			// IO, parser setup and SAX failures are all reported as a DetailedMessageException, so
			// callers handle one exception type.
			throw createDetailedMessageException(e);
		} catch (ParserConfigurationException e) {
			throw createDetailedMessageException(e);
		} catch (SAXException e) {
			throw createDetailedMessageException(e);
		}
		return ret;
	}

	/**
	 * @return new instance of XMLAssertionXPathConfiguration
	 */
	@Override
	public IAssertionXPathConfiguration getAssertionXPathConfiguration() {
		// A new configuration is returned on every call, so callers never share one.
		return new XMLAssertionXPathConfiguration();
	}

	/**
	 * @return the default name for this tool when replacing variables
	 */
	public String getReplaceableName() {
		return DEFAULT_NAME;
	}
	
	/**
	 * Creates the GUI for this tool.
	 * 
	 * @return gui for the XML Assertion tool.
	 */
	public ToolControl getNewControl() {
		return new XMLAssertionToolControl(this);
	}

	/**
	 * Reads the current data version from the input stream.  Throws an 
	 * UnsupportedVersion exception if the version is not supported by this class.
	 * 
	 * If the version is supported, this class will call super.readExternal in order to
	 * read the superclass state.  
	 * 
	 * @param input the input stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void readExternal(SerializationInput input)
			throws IOException, ClassNotFoundException {

		// The version byte must be read before any superclass state because writeExternal writes
		// it first. Only versions 1 to VERSION are accepted, and anything else is rejected before
		// more of the stream is read.
		int version = input.readByteVersion();

		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		
		// Version 1 data goes through the two-argument superclass read. Later versions use the
		// one-argument form that matches what writeExternal now writes.
		if (version < 2) {
			super.readExternal(input, true);
		} else {
			super.readExternal(input);
		}

		switch (version) {

		// Version 1 stored the assertion list and the expected message after the superclass state.
		// The missing break lets this case fall into case 2 on purpose.
		case 1:
			int size = input.readInt("assertionsSize");
			for (int i = 0; i < size; i++) {
				Assertion assertion = Assertion.readFrom(input, this);
				addAssertion(assertion);
			}
			_message = AbstractExpectedMessage.readFrom(input, this);
		// Version 2 streams hold nothing beyond the version byte and the superclass state.
		case 2:
			break;
		// This cannot be reached while the range check above covers every case.
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Writes the current version to the output stream.
	 * 
	 * @param output
	 * @throws IOException
	 */
	protected void writeExternal(SerializationOutput output) 
	  throws IOException {
		
		// The order is the version byte, then the superclass state. Changing it means bumping
		// VERSION and adding a matching case to readExternal.
		output.writeByteVersion(VERSION);
		
		super.writeExternal(output);
	}
	
	/**
	 * Always returns XML type
	 * @return MIMEType.TEXT_XML
	 */
	public MIMEType getDefaultMIMEType() {
		return MIMEType.TEXT_XML;
	}

	public List<String> getSearchFieldNames() {
		return Assertion.getSearchFieldNames(true);
	}

	@Override
	public IAssertionTool.AssertionToolType getToolType() {
		return IAssertionTool.AssertionToolType.XML;
	}
}
