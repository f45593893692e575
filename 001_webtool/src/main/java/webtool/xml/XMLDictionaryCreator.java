/*
 * Builds a code-wizard node dictionary from an XML document, an XML schema or a DTD. isValid first
 * resets the shared parse maps with init, then parses the input: a DTD is wrapped in a small
 * generated XML document, and anything else goes through the base validator. While parsing, the
 * anonymous SAX handler records element attributes for plain XML, or forwards every element to a
 * SchemaConverter once a schema root appears. DTD declarations reach a DTDConverter, which is
 * registered on the parser. After a clean parse, convert runs on the Swing thread to pick an
 * output file, and createNodeDictionary turns the collected maps into nodes built from the generic
 * XML.cwd template.
 */
package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.ToolControl;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.DefaultToolUsable;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.ExceptionWrapper;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.IteratorEnumeration;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.wsdl.WSDLException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.rulewizard.RuleWizardManager;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.gui.XMLDictionaryCreatorDialog;

import wizard.node.ChoiceProperty;
import wizard.node.DictionaryServer;
import wizard.node.GroupNode;
import wizard.node.Node;
import wizard.node.NodeDictionary;
import wizard.node.NodeProperty;
import wizard.node.Property;
import wizard.node.Selection;
import wizard.node.StringProperty;

/**
 * Acts both as a validator (it only parses, with validation forced off) and as the dictionary
 * generator. Its per-run fields are transient, and only the MIME types and the apply-to-all flag
 * are serialized.
 */
public final class XMLDictionaryCreator extends ValidatorBase {


	private static final String CREATE_XMLDICTIONARY_ICON = "CreateXMLDictionary";
	public static final String DEFAULT_ICON = CREATE_XMLDICTIONARY_ICON;
	private static final String CREATE_XML_DICTIONARY_TITLE = WebtoolConstants.get("create.xml.dictionary");
	private static final String UNABLE_CREATE_DICTIONARY_MESSAGE = WebtoolConstants.get("unable.to.create.dictionary");
	private static final String UNABLE_FIND_GENERIC_MESSAGE = WebtoolConstants.get("unable.to.find.generic");
	private static final String SAVE_DICTIONARY_AS_TITLE = WebtoolConstants.get("save.dictionary.as");
	private static final String CODE_WIZARD_DICTIONARIES_LABEL = WebtoolConstants.get("codewizard.dictionaries");
	private static final String FILE_LABEL = WebtoolConstants.get("file");
	private static final String ALREADY_EXISTS_DO_YOU_MESSAGE = WebtoolConstants.get("already.exists.do.you");
	private static final String ORIGINAL_DICTIONARY_STORED_MESSAGE = WebtoolConstants.get("original.dictionary.stored.as");
	private static final String DICTIONARY_INVALID_MESSAGE = WebtoolConstants.get("dictionary.is.invalid");
	private static final String ERROR_CREATING_DICTIONARY_MESSAGE = WebtoolConstants.get("error.creating.dictionary");
	private static final String UNDECLARED_ELEMENT_MESSAGE = WebtoolConstants.get("undeclared.element");
	private static final String UNABLE_GENERATE_DICTIONARY_MESSAGE = WebtoolConstants.get("unable.to.generate.dictionary");
	
	private static final String TEXT_PLAIN_MIME = "text/plain";
	
	private static final String LIB_DIRECTORY_NAME = "lib";
	private static final String XML_CWD_FILE_NAME = "XML.cwd";
	private static final String DEFAULT_DICTIONARY_NAME = "default";
	private static final String BODY_PROPERTY = "Body";
	private static final String BACKUP_SUFFIX = ".bkp";
	private static final String SCHEMA_ELEMENT = "schema";
	
	private static final String LEXICAL_HANDLER_PROPERTY = 
		"http://xml.org/sax/properties/lexical-handler";
	private static final String DECLARATION_HANDLER_PROPERTY = 
		"http://xml.org/sax/properties/declaration-handler";
	private static final String FILE_URI_PREFIX = "file:///";
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>";
	private static final String DOCTYPE_START = "<!DOCTYPE ";
	private static final String SYSTEM_LITERAL_START = " SYSTEM \"";
	private static final String XMLTOOLS_EMPTY_ELEMENT = "<XMLtools/>";

	private static final String PCDATA_KEYWORD = "#PCDATA";
	private static final String TEXT_NODE = "Text";
	private static final String ANY_KEYWORD = "ANY";
	private static final String ELEMENT_NODE = "Element";
	private static final String EMPTY_KEYWORD = "EMPTY";
	private static final String NOTE_KEYWORD = "NOTE";
	private static final String ATTRIBUTE_NODE = "Attribute";
	private static final String COMMENT_NODE = "Comment";
	private static final String DOCUMENT_NODE = "Document";
	private static final String DOCUMENT_TYPE_NODE = "DocumentType";
	private static final String ENTITY_NODE = "Entity";
	private static final String ENTITY_REFERENCE_NODE = "EntityReference";
	private static final String NOTATION_NODE = "Notation";
	private static final String ATTRIBUTES_PROPERTY = "Attributes";
	
	/**
	 * Serialization format version. writeExternal always writes it, and readExternal rejects
	 * anything outside 1 to 10.
	 */
	private static final int VERSION = 10;
	
	public static final String NAME = CREATE_XML_DICTIONARY_TITLE;
	
	/**
	 * Dictionary file extension, without the dot. It is used for the chooser filter and is
	 * appended when a chosen name lacks it.
	 */
	private static final String ext = NodeDictionary.getFileExtension();
	
	/**
	 * Non-null only while regenerate runs isValid. In that case convert skips the save dialog and
	 * backs up an existing file instead of asking whether to overwrite it.
	 */
	private transient File outputFile = null;

	private transient List<String> mimeTypes;//selected mime types on GUI
	private transient boolean applyToAllXML;

	//state used when parsing to determine what to do next
	protected transient TreeMap<String, List<String>> attributeValues = 
		new TreeMap<String, List<String>>();
	protected transient DTDConverter converter = null;
	protected transient String dictionaryName = null;
	/**
	 * Element name to the attribute names seen on it. Its keys decide which element nodes the
	 * dictionary gets, in sorted order, because it is a TreeMap.
	 */
	protected transient TreeMap<String, Set<String>> elementAttributeMap = 
		new TreeMap<String, Set<String>>();
	/**
	 * Element name to the names allowed in its content, including keywords such as #PCDATA or ANY.
	 * collectDescendents and the DTD branch of createNode read it.
	 */
	protected transient TreeMap<String, Set<String>> elementChildrenMap = 
		new TreeMap<String, Set<String>>();
	protected transient List<String> elementProperties = new Vector<String>();
	protected transient String sourceName = null;
	/**
	 * useDTD and useSchema are kept mutually exclusive by setUseDTD and setUseSchema. Both are
	 * false for plain XML input.
	 */
	private transient boolean useDTD = false;
	private transient boolean useSchema = false;

	
	public XMLDictionaryCreator() {
		this(NAME);
	}
	
	public XMLDictionaryCreator(String name) {
		super(name, CREATE_XMLDICTIONARY_ICON);
		mimeTypes = new Vector<String>();
	}
	
	@Override
	public boolean endBatch(BatchContext batch, Context context, boolean success) throws InterruptedException {
		return super.endBatch(batch, context, success);
	}
	
	/*
	 * @see com.ellelia.api.Tool#accepts(MIMEType)
	 */
	@Override
	public boolean accepts(MIMEType type){
		// A null type is rejected. Both XML and DTD types are accepted.
		if (type != null && (type.isXML() || type.isDTD())) {
			return true;
		}
		return false;
	}
	/*
	 * @see com.ellelia.api.Tool#accepts(ToolUsable)
	 */
	@Override
	public boolean accepts(ToolUsable input) {
		MIMEType type = getType(input);
		boolean ret = accepts(type);
		// Fallback for content labelled text/plain. If the usable wraps a URL, the type is worked
		// out again from the URL's string form, so an XML or DTD file served as plain text can
		// still be accepted.
		if (!ret && type.toString().startsWith(TEXT_PLAIN_MIME)) {
			Object o = input.getSpecific();
			if (o instanceof URL) {
				type = getType(o.toString(), false);
				ret = accepts(type);
			}
		}
		return ret;
	}
	
	/**
	 * Stricter than accepts: only XML types pass here, so DTDs are excluded.
	 */
	public static boolean canAccept(ToolUsable usable) {
		return getType(usable).isXML();
	}


	/**
	 * Registers an element only once, with empty attribute and child sets in both maps. A later
	 * call for the same name keeps the sets already collected.
	 */
	protected void addElement(String elementName) {
		if (elementChildrenMap.get(elementName) == null) {
			elementChildrenMap.put(elementName, new TreeSet<String>());
			elementAttributeMap.put(elementName, new TreeSet<String>());
		}
	}
	
	public boolean isApplyToAllXML() {
		return applyToAllXML;
	}
	
	public void setApplyToAllXML(boolean allXML) {
		applyToAllXML = allXML;
	}
	
	/**
	 * Only when the console is visible, the dialog lets the user pick MIME types. Cancelling keeps
	 * the previous selection.
	 */
	@Override
	public void doApplyHook() {
		if (App.showAppConsole()) {
			XMLDictionaryCreatorDialog mDialog = new XMLDictionaryCreatorDialog(App.getAppConsole(), this, App.getAppName(), false);
			if (mDialog.showOpenDialog()) {
				setMIMETypes(mDialog.getSelectedMIMETypes());
			}
		}
	}
	/**
	 * Menu entry point. It picks an input through the dialog in new-dictionary mode and runs
	 * doApply directly on a fresh top-level batch. useHook is cleared for that call and restored
	 * in finally, even when an interruption is swallowed.
	 */
	public static void newDictionary() {
		XMLDictionaryCreator creator = findXMLDictionaryCreator();
		XMLDictionaryCreatorDialog mDialog = new XMLDictionaryCreatorDialog(App.getAppConsole(), creator, App.getAppName(), true);
		if (mDialog.showOpenDialog()) {
			creator.setMIMETypes(mDialog.getSelectedMIMETypes());
			ToolUsable usable = mDialog.getSelectedUsable();
			if (creator.accepts(usable)) {
				try {
					creator.useHook = false;
					BatchContext bc = creator.createBatchContext(new SingleBatch(usable), true, 0, null, null, TopBatchContext.create());
					creator.doApply(usable, bc, null);
				} catch (InterruptedException e) {
				} finally {
					creator.useHook = true;
				}
			} else {
				AppLogger.showMessage(new StringBuilder(String.valueOf(UNABLE_CREATE_DICTIONARY_MESSAGE)).append(" ").append(usable).append(".").toString());
			}
		}
	}
	public static JMenuItem createMenuItem() {
		JMenuItem createDictionary = new JMenuItem(NAME);
		createDictionary.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				newDictionary();
			}
		});
		return createDictionary;
	}
	/**
	 * Returns the tool already registered with the application. If there is none, it creates one,
	 * hides it from the toolbar and registers it, so later calls reuse the same instance.
	 */
	public static XMLDictionaryCreator findXMLDictionaryCreator() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		XMLDictionaryCreator ret = (XMLDictionaryCreator)app.lookupTool(XMLDictionaryCreator.class);
		if (ret == null) {
			ret = new XMLDictionaryCreator();
			ret.setAllowToolbar(false);
			app.addTool(ret);
		}
		return ret;
	
	}
	/**
	 * Requires the other object to be an XMLDictionaryCreator before deferring to the base
	 * comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof XMLDictionaryCreator)) {
			return false;
		}
		return super.equals(obj);
	}
	/**
	 * Clears all per-run parse state. Without this, maps left over from the previous input would
	 * merge into the next dictionary. isValid calls it first.
	 */
	private final void init(){
		attributeValues.clear();
		converter = null;
		dictionaryName =  null; 
		elementAttributeMap.clear();
		elementChildrenMap.clear();
		elementProperties.clear();
		sourceName = null;
		useDTD = false;
		useSchema = false;
	}
	protected void setUseDTD() {
		useDTD = true;
		useSchema = false;
	}
	protected void setUseSchema() {
		useSchema = true;
		useDTD = false;
	}
	/**
	 * Second stage, run after a clean parse. It checks that the generic template lib/XML.cwd
	 * exists under the install root, settles on an output file, then hands off to
	 * createNodeDictionary.
	 */
	private void convert(final String dtdURL){
		final File webToolDirectory=new File(App.getInstallRoot());
		final File libDirectory = new File(webToolDirectory, LIB_DIRECTORY_NAME);
		final File xmlDictionary = new File(libDirectory, XML_CWD_FILE_NAME);
		boolean dictionaryOK = false;
		try {
			dictionaryOK = xmlDictionary.exists();
		} catch(SecurityException e) {
			dictionaryOK = false;
		} finally {
			// The return inside finally aborts the whole conversion with a message both when the
			// template is missing and when checking for it throws SecurityException.
			if(!dictionaryOK) {
				AppLogger.showMessage(UNABLE_FIND_GENERIC_MESSAGE, 0);		
				return;
			}
		}
		File output = outputFile;
		if(output == null) {
			JFileChooser chooser = new JFileChooser(libDirectory);
			chooser.setDialogTitle(SAVE_DICTIONARY_AS_TITLE);
			FileFilter foo = new ExtensionFileFilter(ext, CODE_WIZARD_DICTIONARIES_LABEL);
			chooser.addChoosableFileFilter(foo);
			chooser.setFileFilter(foo);
			if(dictionaryName != null) {
				chooser.setSelectedFile(new File(new StringBuilder(
				libDirectory.toString()).append(File.separator).append(
				dictionaryName).append('.').append(ext).toString()));
			}
						
			// Without a visible console no dialog is shown. The file becomes
			// lib/<dictionaryName>.<ext>, or lib/default.<ext> when no name was derived.
			if (! App.showAppConsole()) {
				if(dictionaryName == null) {
					dictionaryName = DEFAULT_DICTIONARY_NAME;
				}
				output = new File(new StringBuilder(
				libDirectory.toString()).append(File.separator).append(
				dictionaryName).append('.').append(ext).toString());
			} else if (chooser.showSaveDialog(App.getApp().getConsole()) != JFileChooser.APPROVE_OPTION) {
				return;
			} else {
				output = chooser.getSelectedFile();

				// Adds the extension when the chosen name lacks it. For example, "orders" becomes
				// "orders.<ext>" in the same directory.
				if (!output.getName().endsWith(new StringBuilder(String.valueOf('.')).append(ext).toString())) {
					output = new File(new StringBuilder(String.valueOf(output.getAbsolutePath())).append('.').append(ext).toString());
				}
			}
		}
		// An existing file is only questioned when the console is shown. Headless runs overwrite
		// it without a prompt or a backup.
		if(output.exists() && App.showAppConsole()) {
			if(outputFile == null) {
				int overwrite = JOptionPane.showConfirmDialog(App.getApp().getConsole(), new StringBuilder(String.valueOf(FILE_LABEL)).append(" ").append(output.getName()).append(" ").append(ALREADY_EXISTS_DO_YOU_MESSAGE).toString(),NAME, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Declining the overwrite restarts convert. Because outputFile is still null, the
				// save dialog appears again so another name can be picked.
				if(overwrite != JOptionPane.YES_OPTION){
					convert(dtdURL);
					return;
				}
			} else {
				// On the regenerate path the old file is copied to <name>.bkp next to it before
				// being overwritten. A failed copy is only logged, and generation continues.
				File backup = new File(output.getParent(),
				new StringBuilder(String.valueOf(output.getName())).append(BACKUP_SUFFIX).toString());
				try {
					FileUtil.copy(output, backup);
					AppLogger.showMessage(new StringBuilder(String.valueOf(ORIGINAL_DICTIONARY_STORED_MESSAGE)).append(" ").append(backup.getName()).append(".").toString());
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		}
		createNodeDictionary(xmlDictionary, dtdURL, output);
	}
	/**
	 * Loads the generic template, stamps it with name, source, MIME types and the apply-to-all
	 * flag, and replaces its Element node with a group of generated element nodes. Then it
	 * validates, writes and reloads the dictionary list. Any IOException, including a failed
	 * validation, ends up as a single error message.
	 */
	protected void createNodeDictionary(File xmlDictionary, 
	String generatedFrom, File output) {
		NodeDictionary dict = null;
				
		try {
			dict = NodeDictionary.readFile(xmlDictionary);
			dict.setApplyToAllXML(applyToAllXML);

			//use dialog's selected MIMETypes
			dict.addMIMETypes(getMIMETypes());
			
			dict.setFile(output);
			String name = output.getName();
			// The dictionary name is the file name without its last extension, so "a.b.cwd" gives
			// "a.b". A name starting with its only dot, such as ".cwd", is kept whole because the
			// index is 0.
			int index = name.lastIndexOf('.');
			if(index > 0) {
				name = name.substring(0, index);
			}
			dict.setName(name);
			dict.setGeneratedFrom(generatedFrom);
			// The template must contain an Element node. It serves as the prototype whose
			// properties and group every generated node copies.
			Node oldElement = (Node)dict.lookup(ELEMENT_NODE);
			GroupNode elementParent = oldElement.getGroup();
			GroupNode newElement = new GroupNode(elementParent, ELEMENT_NODE,
			oldElement.getLanguages());
			// The generated group takes the template node's place in its parent. If the template
			// node has no parent, the new group is never attached.
			if(elementParent != null) {			
				elementParent.remove(oldElement);
				elementParent.add(newElement);
			}
			// One choice set per attribute. createNode's ChoiceProperty refers to these sets by
			// attribute name.
			for(Map.Entry<String, List<String>> entry : attributeValues.entrySet()) {
				String attributeName = entry.getKey();
				List<String> values = entry.getValue();
				dict.addChoiceSet(attributeName, new IteratorEnumeration(values.iterator()));
			}
			// One node per element key. The keys come from elementAttributeMap rather than from
			// elementChildrenMap.
			for(Map.Entry<String, Set<String>> entry : elementAttributeMap.entrySet()) {
				Node node = createNode(entry.getKey(), entry.getValue(), oldElement, dict);
				newElement.add(node);
			}
			if (!dict.validate()) {
				throw new IOException(DICTIONARY_INVALID_MESSAGE);
			}
			dict.writeExternal(output);
			DictionaryServer server = DictionaryServer.getDictionaryServer();

			RuleWizardManager ruleWizardManager = (RuleWizardManager) AppFeatureProvider.getAppFeature(RuleWizardManager.class);

			// The server list is reloaded so the file just written can be looked up by name. Its
			// tab is opened only when a console exists.
			server.initList();
			
			if (App.getAppConsole() != null){
				NodeDictionary dictionary = server.getDictionary(name);
				if (dictionary != null) {
					ruleWizardManager.showDictionaryTab(dictionary, true);
				}
			}

		} catch (IOException e) {
			AppLogger.showMessage(
			new StringBuilder(
			String.valueOf(ERROR_CREATING_DICTIONARY_MESSAGE)).append(" ").append(
			e.getMessage()).toString(), 0);
		}
	}
	/**
	 * Returns the names of selected MIMETypes to apply created dictionary to.
	 * @return the MIME types enumeration, may be empty
	 */
	public Enumeration<String> getMIMETypes() {
		return new IteratorEnumeration(mimeTypes.iterator());
	}
	public int getNumOfSelectedMIMETypes() {
		return mimeTypes.size();
	}
	/**
	 * Drains the enumeration into a new list that replaces the current one, so earlier selections
	 * are not merged in.
	 */
	public void setMIMETypes(Enumeration<String> values) {
		Vector<String> v = new Vector<String>();
		while(values.hasMoreElements()) {
			v.add(values.nextElement());
		}
		mimeTypes = v;
	}
	@Override
	protected DefaultHandler createHandlerBase(ValidatorBaseContext bc) {
		// Receives parse events from isValid and the base validator. State kept across events
		// lives partly here (the schema converter) and partly in the enclosing creator's maps.
		return new ValidatorHandlerBase(bc) {
			/**
			 * Created once a schema root element is encountered; then
			 * receives all further element events.
			 */
			SchemaConverter converter = null;
			
			/*
			 * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
			 */
			@Override
			public void startElement(String uri, String localName, String rawName, 
			Attributes attributes) {
				checkInterrupts();
				// The first element whose local name is "schema" switches the rest of the document
				// to schema mode. After that, every start and end event is forwarded to the
				// SchemaConverter.
				if(converter == null && localName.equals(SCHEMA_ELEMENT)) {
					converter = new SchemaConverter(XMLDictionaryCreator.this);
					XMLDictionaryCreator.this.setUseSchema();
				}
				if(converter != null) {
					converter.startElement(uri, localName, rawName, attributes);
				} else if (! XMLDictionaryCreator.this.useDTD) {
					Set<String> attributeNames = elementAttributeMap.get(localName);
					if(attributeNames == null) {
						attributeNames = new TreeSet<String>();
						elementAttributeMap.put(localName, attributeNames);
					}					
					for(int i = 0; i < attributes.getLength(); i++){
						attributeNames.add(attributes.getLocalName(i));
					}
					return;
				}
			}
			/*
			 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
			 */
			@Override
			public void endElement(String uri, String localName, String rawName) {			
				checkInterrupts();
				if(converter != null) {
					converter.endElement(uri, localName, rawName);
				}
			}
		};
	}
	/*
	 * @see webtool.xml.ValidatorBase#createSAXParser(boolean, ErrorOutputBatchContext)
	 */
	@Override
	public XMLReader createSAXParser(boolean isValidate, ErrorOutputBatchContext context) 
	throws SAXException, ParserConfigurationException, WSDLException, IOException {
		// Validation is always turned off, whatever the caller asks for. A fresh DTDConverter is
		// registered as both lexical and declaration handler, so DTD declarations met during any
		// parse reach it.
		isValidate = false;
		converter = null;

		XMLReader reader = super.createSAXParser(isValidate, context);
		converter = new DTDConverter(this);
		reader.setProperty(LEXICAL_HANDLER_PROPERTY, converter);
		reader.setProperty(DECLARATION_HANDLER_PROPERTY, converter);
		
		return reader;
	}
	/**
	 * Returns a URI only when the input is a DTD given as a File, URL or WebItem, and null
	 * otherwise. For a DTD it also appends the input's base name to name, which later becomes the
	 * DOCTYPE root name.
	 */
	private String getDtdUri(Object input, StringBuilder name){		
		String uri = null;
		MIMEManager manager = (MIMEManager) 
			App.getApp().getFeature(MIMEManager.class);
		String inputName = null;
		if(input instanceof File) {
			File f = (File)input;
			if(manager.getType(f).isDTD()) {
				uri = new StringBuilder(FILE_URI_PREFIX).append(f.getAbsolutePath().
				replace('\\', '/')).toString();
				inputName = f.getName();
			}
		} else if(input instanceof URL) {
			URL url = (URL)input;
			if(manager.getType(url).isDTD() || manager.guessType(url).isDTD()) {
				uri = url.toExternalForm();
				inputName = url.getFile();
				// Keeps the last path segment only, so a URL file part of /schemas/orders.dtd
				// gives orders.dtd.
				int index = inputName.lastIndexOf('/');
				if(index >= 0) {
					inputName = inputName.substring(index+1);
				}
			}
		} else if(input instanceof WebItem) {
			WebItem witem = (WebItem)input;
			if(witem.getMIMEType().isDTD()) {
				inputName = witem.getName();
				uri = witem.getURL();
			}
		}
		if(inputName != null){
			// Drops the last extension, so orders.dtd gives orders. A name with no dot, or whose
			// only dot comes first, is appended unchanged.
			int j = inputName.lastIndexOf(".");
			if (j > 0){
				name.append(inputName.substring(0, j));
			} else {
				name.append(inputName);
			}
		}
		return uri;
	}
	/*
	 * @see webtool.xml.ValidatorBase#isValid(ToolUsable, ValidatorBaseContext)
	 */
	@Override
	Boolean isValid(ToolUsable toolUsable, ValidatorBaseContext context) throws InterruptedException {
		init();
		Boolean valid = App.FALSE;
		final StringBuilder name = new StringBuilder();
		Object input = toolUsable.getSpecific();
		String dtdUri = getDtdUri(input, name);
		
		if (dtdUri != null) {
			// Remembers the error count before parsing, because the context may already hold
			// errors from earlier inputs.
			int errorCount = context.getErrors();
			InputStream stream = createXmlStreamUsingDtd(dtdUri, name.toString());
			try {
				XMLReader parser = createSAXParser(false,context);
				DefaultHandler handler = createHandlerBase(context);
				parser.setEntityResolver(handler);
				parser.setDTDHandler(handler);
				parser.setContentHandler(handler);
				parser.setErrorHandler(handler);

				parser.parse(new InputSource(stream));
			} catch (WSDLException e) {
				report(context, 0, e.getMessage());
			} catch(SAXParseException e) {
				// Before the error is reported, an ExceptionWrapper embedded by the handler is
				// passed to ExceptionUtil.throwInterruptedException, so a wrapped interruption
				// from checkInterrupts can reach the caller.
				Exception embeddedException = e.getException();
				if(embeddedException instanceof ExceptionWrapper) {
					ExceptionUtil.throwInterruptedException((ExceptionWrapper)embeddedException, false);
				}
				report(context, e);
			} catch(SAXException e) {
				Exception embeddedException = e.getException();
				if(embeddedException instanceof ExceptionWrapper) {
					ExceptionUtil.throwInterruptedException((ExceptionWrapper)embeddedException, false);
				}
				report(context, 0, e.getMessage());
			} catch (IOException e) {
				int line = 0;
				report(context, line, e.getMessage());
			} catch (ParserConfigurationException e) {
				AppLogger.logException(e);
			}catch (ExceptionWrapper e) {
				ExceptionUtil.throwInterruptedException(e, false);
			}
			valid = Boolean.valueOf(context.getErrors() == errorCount);
		} else {
			valid = super.isValid(toolUsable, context);
		}
		
		if (valid) {
			// Derives a default dictionary name from the source. For example, "orders.xml" gives
			// "orders", and "dir/orders.xml" (with "/" as the separator) also gives "orders". For
			// "a.b/c", neither branch matches, so the name stays null and convert falls back.
			if(dictionaryName == null && source != null) {
				if(source instanceof File) {
					sourceName = ((File)source).getName();
				} else if(source instanceof WebItemReference) {
					sourceName = ((WebItemReference)source).getName();
				}
				if(sourceName != null){
					int i = sourceName.lastIndexOf(File.separator);
					int j = sourceName.lastIndexOf(".");
					if(j > 0 && i < 0) {
						dictionaryName = sourceName.substring(0, j);
					} else if ( i > 0 && j > 0 && (i + 1 ) < j) {
						dictionaryName = sourceName.substring(i+1, j);
					}
				}
			}
			// convert shows dialogs, so it is handed to the Swing thread. It reads the maps filled
			// by the parse that has just finished.
			SwingUtil.invokeSoonest(new Runnable() {
				@Override
				public void run() {
					convert(dtdUri);
				}
			});
		}
		return valid;
	}
				
	/**
	 * Produces a stream equivalent to <?xml ...?><!DOCTYPE orders SYSTEM "uri"><XMLtools/>. The
	 * root does not match the DOCTYPE name, but since validation is off the document only serves
	 * to make the parser load the DTD.
	 */
	protected InputStream createXmlStreamUsingDtd(String dtdUri, String name) {
		StringBuilder buf = new StringBuilder();
		buf.append(XML_DECLARATION);
		buf.append(new StringBuilder(DOCTYPE_START).append(name).append(SYSTEM_LITERAL_START).toString());
		buf.append(dtdUri);
		buf.append("\">");
		ByteArrayInputStream header = new ByteArrayInputStream(buf.toString().getBytes());
		ByteArrayInputStream body = new ByteArrayInputStream(XMLTOOLS_EMPTY_ELEMENT.getBytes());
		return new SequenceInputStream(header, body);
	}
	/**
	 * Adds to collected everything that may appear inside name, transitively. #PCDATA maps to
	 * Text, ANY maps to Element, EMPTY and NOTE add nothing, and elements are stored as "<name>".
	 * The tagged-name check stops recursion on cyclic content. For example, with a={b,#PCDATA} and
	 * b={a}, starting from b yields {<a>, <b>, Text}.
	 */
	protected void collectDescendents(Set<String> collected, String name) {		
		if (name.equals(PCDATA_KEYWORD)) {
			collected.add(TEXT_NODE);
		} else if (name.equals(ANY_KEYWORD)) {
			collected.add(ELEMENT_NODE);
		} else if (name.equals(EMPTY_KEYWORD) || name.equals(NOTE_KEYWORD)) {
			// nothing to collect
		} else {
			String taggedName = new StringBuilder(String.valueOf('<')).append(name).append('>').toString();
			if (!collected.contains(taggedName)) {
				Set<String> children = elementChildrenMap.get(name);
				if (children != null) {
					collected.add(taggedName);
					for (String validNode : children) {
						if (validNode != null) {
							collectDescendents(collected, validNode);
						}
					}
				} else {
					// A name with no entry in elementChildrenMap is reported and not added, but
					// collection carries on with the other names.
					AppLogger.showMessage(new StringBuilder(String.valueOf(UNDECLARED_ELEMENT_MESSAGE)).append(" ").append(name).toString());
				}
			}
		}
	}
	/**
	 * Builds the node "<name>" in the prototype's group, copying its properties, then adjusts the
	 * Body and attribute properties according to the input mode.
	 */
	protected Node createNode(String name, 
	Set<String> attributes, Node oldElement, NodeDictionary dict) {
		Node node = new Node(oldElement.getGroup(), 
		new StringBuilder(String.valueOf('<')).append(name).append('>').toString(), 
		oldElement.getLanguages());
		for(Property property : oldElement.getProperties()) {
			node.addProperty(property);
		}
		// DTD mode: the template Body property is replaced by one that lists every reachable
		// descendant plus the fixed node kinds. This requires elementChildrenMap to have an entry
		// for name, which addElement guarantees whenever it created the key.
		if(useDTD) {
			NodeProperty bodyProperty = (NodeProperty)node.find(BODY_PROPERTY);
			node.removeProperty(bodyProperty);
			Set<String> bodyTypes = new TreeSet<String>();	
			Set<String> children = elementChildrenMap.get(name);
			for(String validNode : children) {
				collectDescendents(bodyTypes, validNode);
			}
			bodyTypes.add(ATTRIBUTE_NODE);
			bodyTypes.add(COMMENT_NODE);
			bodyTypes.add(DOCUMENT_NODE);
			bodyTypes.add(DOCUMENT_TYPE_NODE);
			bodyTypes.add(ENTITY_NODE);
			bodyTypes.add(ENTITY_REFERENCE_NODE);
			bodyTypes.add(NOTATION_NODE);
			bodyProperty = new NodeProperty(BODY_PROPERTY,  
			new Selection(65535));
			for(String type : bodyTypes) {
				bodyProperty.addType(type);
			}
			bodyProperty.setIndirect(true);
			node.addProperty(bodyProperty);
		}
		// For DTD or schema input, an element declared without attributes loses the generic
		// Attributes property. Plain XML input keeps it.
		if((useDTD || useSchema) && attributes.isEmpty()) {
			node.removeProperty(node.find(ATTRIBUTES_PROPERTY));
		}
		for(String attname : attributes) {
			List<String> values = attributeValues.get(attname);
			// Each attribute becomes a property named "@attr", for example "@id". It is a
			// ChoiceProperty tied to the choice set of the same name when values are known, and a
			// free StringProperty otherwise.
			String propName = new StringBuilder(String.valueOf('@')).append(attname).toString();
			if(values != null && !values.isEmpty()) {
				node.addProperty(new ChoiceProperty(propName, 
				new Selection(65535), attname));
			} else {
				node.addProperty(new StringProperty(propName, 
				new Selection(65535)));
			}
		}
		return node;
	}
	/*
	 * @see com.ellelia.gui.GUIExtender#getNewControl()
	 */
	@Override
	public ToolControl getNewControl(){
		return new HelpfulToolControl(this, "createdt.htm");
	}
	/**
	 * Force a new dictionary to be generated even if the output file
	 * already exists.
	 */
	public void regenerate(final NodeDictionary dict)
	throws InterruptedException, IOException {
		try {
			this.source = new URL(dict.getGeneratedFrom());
		} catch(MalformedURLException e) {
			AppLogger.logException(e);
		}
		this.outputFile = dict.getFile();
		ToolUsable usable = new DefaultToolUsable() {
			@Override
			public Object getSpecific() {
				return source;
			}
		};
		BatchContext bc = TopBatchContext.create();
		ValidatorBaseContext context = new ValidatorBaseContext(false, bc, null, bc, this);
		boolean success = isValid(usable, context);
		this.outputFile = null;
		if(!success) {
			throw new IOException(new StringBuilder(String.valueOf(UNABLE_GENERATE_DICTIONARY_MESSAGE)).append(" ").append(source.toString()).toString());
		}
	}
	
	/**
	 * Reads all of my members, checking the stored version.
	 */
	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Versions 1 to 6 go through the old tool reader and get the default icon. Versions 7 to
		// 10 read the base members, then fall through the cases so that each newer version reads a
		// superset of the fields.
		int version = in.readIntVersion();
		if(version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		} else if (version < 7) {
			oldToolReadExternal(in, version);
			setIconName(DEFAULT_ICON);
			return;
		} 
		super.readExternal(in);
		switch(version) {
			case 10:
				// Version 10 stores the MIME type list first and the boolean second, matching
				// writeExternal. The fall-through into case 8 then reads the boolean.
				FileUtil.readUTF(in, "mimeType", mimeTypes);
			case 9:
			case 8:
				applyToAllXML = in.readBoolean("applyToAllXML");
				// Versions 8 and 9 stored the boolean first, followed by an explicit count and
				// that many MIME type strings.
				if(version < 10) {
					int size = in.readInt("mimeTypesSize");
					for(int i = 0; i < size; i++){
						String name = FileUtil.readUTF(in, "mimeType");
						mimeTypes.add(name);
					}
				}
			case 7:
				break;
			default:
				throw new UnsupportedVersion(version);
		}
		// Versions 7 and 8 predate a stored icon choice, so the default icon is restored.
		if(version < 9) {
			setIconName(DEFAULT_ICON);
		}
	}
	/**
	 * Writes all of my members, preceded by the current version.
	 */
	@Override
	protected void writeExternal(SerializationOutput out) throws IOException {
		// Always writes the version 10 layout: the version, the base members, the MIME type list,
		// then the flag.
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
		FileUtil.writeUTF(out, mimeTypes, "mimeType");
		out.writeBoolean(applyToAllXML, "applyToAllXML");
	}
	/*
	 * @see com.ellelia.api.Tool#getPossibleOutputs(Vector)
	 */
	@Override
	public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
		// The tool produces no outputs and is never aggregatable, so these overrides return empty
		// or false.
		return new EmptyIterator();
	}
	/*
	 * @see com.ellelia.api.Tool#isValidOutput(Object)
	 */
	@Override
	public boolean isValidOutput(Object output) {
		return false;
	}
	public int hasErrorOutput() {
		// Returns 1 only when messages are hidden and message outputs are pending, and 2
		// otherwise.
		if (!showMessages && getMessageOutputs().getOutputs().hasNext()) {
			return 1;
		}
		return 2;
	}
	/*
	 * @see com.ellelia.api.Tool#hasNonErrorOutput()
	 */
	@Override
	public boolean hasNonErrorOutput() {
		return false;
	}
	/*
	 * @see com.ellelia.api.Tool#isAggregatable(ToolCollector)
	 */
	@Override
	public boolean isAggregatable(ToolCollector collector) {
		return false;
	}
}
