package webtool.xml.encryption;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.wspolicy.WSPolicyUtil;
import com.ellelia.xml.XMLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.KeyStoreException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.MenuElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorProducer;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.security.KeyStoreDataUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;
import webtool.xml.NamedXMLToolOutputProvider;
import webtool.xml.XMLSecurityTool;
import webtool.xml.security.WssHeaderLayout;

/**
 * Tool that encrypts or decrypts XML documents.
 */
public class EncryptionTool
    extends XMLSecurityTool
    implements DefaultMIMETypeProvider,
               ErrorProducer,
               KeyStoreDataProvider,
               OutputProviderProvider
{

    private static final String XML_ENCRYPTION_NAME = "XMLEncryption";
    public static final String DEFAULT_ICON = XML_ENCRYPTION_NAME; //$NON-NLS-1$
    
    private static final String STR_XML_ENCRYPTION =
            WebtoolConstants.get("xml.encryption"); //$NON-NLS-1$
    private static final String STR_XML_DOCUMENT =
            WebtoolConstants.get("xml.document"); //$NON-NLS-1$
    private static final String STR_NO_ENCRYPTED_ELEMENTS =
            WebtoolConstants.get("no.encrypted.elements"); //$NON-NLS-1$
    private static final String STR_NEED_KEYSTORE =
            WebtoolConstants.get("you.need.to.choose.keystore"); //$NON-NLS-1$
    private static final String STR_UNSUPPORTED_KEY_ERROR_DETAILS =
            WebtoolConstants.get("unsupported.key.error.details"); //$NON-NLS-1$
    
    private static final String ENCRYPTED_DATA_ELEMENT = "EncryptedData"; //$NON-NLS-1$
    private static final String XMLENC_NAMESPACE =
            "http://www.w3.org/2001/04/xmlenc#"; //$NON-NLS-1$

    private static final String MODE_ATTRIBUTE = "mode"; //$NON-NLS-1$
    private static final String WS_SECURITY_MODE_ATTRIBUTE = "wsSecurityMode"; //$NON-NLS-1$
    private static final String ENCRYPT_ALL_ATTRIBUTE = "encryptAll"; //$NON-NLS-1$
    private static final String XPATHS_START_TAG = "<XPaths>"; //$NON-NLS-1$
    private static final String XPATHS_END_TAG = "</XPaths>"; //$NON-NLS-1$
    private static final String XPATH_ELEMENT = "XPath"; //$NON-NLS-1$
    private static final String ALGORITHM_ATTRIBUTE = "algorithm"; //$NON-NLS-1$

    private static final int VERSION = 8;

    /** Encryption mode. */
    public static final int MODE_ENCRYPT = 0;

    /** Decryption mode. */
    public static final int MODE_DECRYPT = 1;

    private static final int DEFAULT_ENCRYPTION_MODE = MODE_ENCRYPT;

    protected ToolOutputProvider outputProvider;
    protected int encryptionMode = DEFAULT_ENCRYPTION_MODE;
    protected EncryptionMethod encryptionMethod;
    protected boolean encryptAll = true;
    protected ElementSelectionData elementData;
    protected EncryptionFactory factory;
    protected boolean showMessages = true;

    /**
     * Use a verification keystore data for decryption mode. If false, the primary key store is
     * used for decryption
     */
    protected boolean useVerifiedKeyStoreData = false;

    /**
     * Verification keystore data name. Will be an empty string if one does not occur.
     */
    protected String verifiedKeyStoreDataName = ""; //$NON-NLS-1$

    private String tokenWsuId = ""; //$NON-NLS-1$
    protected WssHeaderLayout currentLayout = WssHeaderLayout.LAX;
    /**
     * Starts with action 3, the same value readExternal restores after reading the options.
     */
    protected WSSecurityOptions options = new WSSecurityOptions(3);

    static {
        // Runs once when the class loads, before any instance encrypts or decrypts.
        Encryption.initXMLSecurity();
    }

    /**
     * Creates an empty tool with a default name.
     */
    public EncryptionTool() {
        this(STR_XML_ENCRYPTION);
    }

    /**
     * Constructor.
     * 
     * @param name
     *            the name of this tool.
     */
    public EncryptionTool(String name) {
        super(name, DEFAULT_ICON);
        outputProvider = new NamedXMLToolOutputProvider(STR_XML_DOCUMENT);
        // The provider's parent branch is set to this tool.
        outputProvider.setParentBranch(this);
        encryptionMethod = new EncryptionMethod(this);
    }

    /**
     * Gets this tool's encryption factory.
     * 
     * @return this tool's encryption factory.
     */
    public EncryptionFactory getEncryptionFactory() {
        // Created lazily on first use and reused after that.
        if (factory == null) {
            factory = new EncryptionFactory(this);
        }
        return factory;
    }

    /**
     * Gets this tool's encryption.
     * 
     * @return this tool's encryption.
     */
    public Encryption getEncryption() {
        return getEncryptionMethod().getEncryption();
    }

    /**
     * Gets this tool's encryption mode.
     * 
     * @return <code>MODE_ENCRYPT</code> or <code>MODE_DECRYPT</code>.
     */
    public int getEncryptionMode() {
        return encryptionMode;
    }

    /**
     * Sets this tools encryption mode.
     * 
     * @param mode
     *            encryption or decryption mode.
     */
    public void setEncryptionMode(int mode) {
        encryptionMode = mode;
    }

    /**
     * Gets this tool's encryption method.
     * 
     * @return this tool's encryption method.
     */
    public EncryptionMethod getEncryptionMethod() {
        // Recreated if it was cleared through setEncryptionMethod(null).
        if (encryptionMethod == null) {
            encryptionMethod = new EncryptionMethod(this);
        }
        return encryptionMethod;
    }

    /**
     * Sets this tool's encryption method.
     * 
     * @param method
     */
    public void setEncryptionMethod(EncryptionMethod method) {
        encryptionMethod = method;
    }

    /**
     * Gets whether the tool encrypts all of incoming XML document.
     * 
     * @return true if whole XML document is to be encrypted or decrypted; false otherwise.
     */
    public boolean getEncryptAll() {
        return encryptAll;
    }

    /**
     * Sets whether the tool encrypts all of incoming XML document.
     * 
     * @param encrypt
     *            true if whole XML document is to be encrypted or decrypted; false otherwise.
     */
    public void setEncryptAll(boolean encrypt) {
        encryptAll = encrypt;
    }

    public boolean getSelectAll() {
        return getEncryptAll();
    }

    public void setSelectAll(boolean selectAll) {
        setEncryptAll(selectAll);
    }

    /**
     * Gets the ElementSelectionData object for this tool.
     * 
     * @return the ElementSelectionData object for this tool.
     */
    public ElementSelectionData getElementData() {
        // When no selections are set, a fresh empty object is returned and not stored, so changes
        // made to it are lost. Use setElementSelections or addElementData instead.
        if (elementData == null) {
            return new ElementSelectionData();
        }
        return elementData;
    }

    /**
     * Sets the ElementSelectionData object for this tool.
     * 
     * @param e
     *            an ElementSelectionData object.
     */
    public void setElementSelections(ElementSelectionData e) {
        elementData = e;
    }

    /**
     * Gets the output provider of this tool, where processed XML documents will be sent.
     * 
     * @return the output provider of this tool.
     */
    public ToolOutputProvider getOutputProvider() {
        return outputProvider;
    }

    /**
     * Checks for Tool semantic equality.
     * 
     * @param obj
     *            the Object to check for equality.
     * @return true, if the given Object is an EncryptionTool and it's semantically equal to this
     *         Tool; else false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof EncryptionTool)) {
            return false;
        }

        EncryptionTool other = (EncryptionTool)obj;

        // Two tools are equal only if toolEquals holds and their output providers are equal.
        if (toolEquals(other) && Util.equals(outputProvider, other.getOutputProvider())) {
            return true;
        }
        return false;
    }

    protected BatchContext createBatchContext(BatchUsable batch,
                                              boolean isRecursive,
                                              int setupFlags,
                                              Context context,
                                              Test test,
                                              BatchContext parentContext)
        throws InterruptedException {
        // This tool serves as both the tool and the error producer of the context. endBatch relies
        // on this type when it casts.
        return new ErrorOutputBatchContext(isRecursive, context, test, parentContext, this, this);
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    public int hasErrorOutput() {
        // Declares a single error output, matching the ErrorOutputBatchContext created for each
        // batch.
        return 1;
    }

    public boolean endBatch(BatchContext batchContext, Context context, boolean toolResult)
        throws InterruptedException {
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
        // finish() and endBatches() both always run. The result is false if either fails or
        // toolResult was already false.
        toolResult &= bc.finish();
        if (!bc.endBatches(context, toolResult)) {
            toolResult = false;
        }
        return toolResult;
    }

    /**
     * @see com.ellelia.tool.Tool#isSuccessIndicator()
     */
    public boolean isSuccessIndicator() {
        // Decryption always counts as a success indicator. Encryption counts only when a
        // downstream output is an enabled success indicator.
        if (encryptionMode == MODE_DECRYPT) {
            return true;
        }
        Tool tool;
        Iterator<Tool> itr = outputProvider.getOutputs();
        while (itr.hasNext()) {
            tool = itr.next();
            if (tool.isEnabledSuccessIndicator()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see com.ellelia.tool.Tool#getResultWindow()
     */
    public ResultWindow getResultWindow() {
        return null;
    }

    /**
     * Returns a hash code for this Tool.
     * 
     * @return a hash code for this Tool.
     * @see com.ellelia.tool.Tool#hashCode()
     */
    public int hashCode() {
        // Uses only the name, while equals also compares the output provider.
        return getName().hashCode();
    }

    /**
     * Gets the ActionKeys that this Tool has.
     * 
     * @return the ActionKeys that this Tool has.
     */
    public ActionKey[] getManagerKeys() {
        MIMEManager manager = (MIMEManager)App.getApp().getFeature(MIMEManager.class);
        // Offers the manager keys for XML MIME types, the ones accepts(MIMEType) takes.
        return manager.getManagerKeys(new MIMEMatcher() {
            public boolean accept(MIMEType type) {
                return EncryptionTool.this.accepts(type);
            }
        });
    }

    /**
     * Tests for MIME type matching.
     * 
     * @param type
     *            the MIMEType to check for acceptance.
     * @return true, if the given MIMEType is XML; else false.
     */
    public boolean accepts(MIMEType type) {
        // A null type is rejected.
        if (type != null && type.isXML()) {
            return true;
        }
        return false;
    }

    /**
     * Tests for content type matching.
     * 
     * @return true, if the given Usable is XML; else false.
     */
    public boolean accepts(ToolUsable input) {
        return accepts(WebTool.getType(input));
    }

    /**
     * Encrypts document and replaces elements.
     * 
     * @param doc
     *            input XML to be encrypted.
     * @param bc
     *            ongoing error's result data.
     * @return true if succesful; false otherwise.
     */
    public boolean encryptAndReplace(Document doc, ErrorOutputBatchContext bc) throws Exception {
        if (encryptionMethod.isWSSMode()) {
            SecurityProvider wssProvider = options.getWSSProvider();
            if (wssProvider == null) {
                throw new XMLSecurityException(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);
            }
            // WS mode only works with key source 2. Any other source is rejected with the
            // need-keystore message before the provider is called.
            if(getEncryption().keySource != 2) {
                throw new Exception(STR_NEED_KEYSTORE);
            }
            KeyStoreData keyStoreData = getKeyStoreData(getEncryption().getKeyStoreDataName());

            wssProvider.encrypt(doc, elementData, encryptAll, getEncryption(), keyStoreData,
                            options, tokenWsuId, bc, this);

            // place timestamps and tokens in the order required by the header layout
            if (currentLayout == WssHeaderLayout.LAX_TS_FIRST) {
                WSPolicyUtil.doTimestampFirst(doc);
            } else if (currentLayout == WssHeaderLayout.LAX_TS_LAST) {
                WSPolicyUtil.doTimestampLast(doc);
            } else if (currentLayout == WssHeaderLayout.STRICT) {
                WSPolicyUtil.doTokensFirst(doc, options.getWsseUri());
                WSPolicyUtil.doTimestampFirst(doc);
            }

            return true;
        }

        Iterator<ElementSelection> iter = null;
        // Whole-document encryption is expressed as a single selection of "/" with selection mode
        // 0, so it uses the same Encrypter path as explicit selections.
        if (encryptAll) {
            Vector<ElementSelection> selections = new Vector<ElementSelection>();
            // select the whole document (i.e. all under the root element)
            ElementSelection selection = new ElementSelection(0, "/"); //$NON-NLS-1$
            selections.add(selection);
            iter = selections.iterator();
        } else {
            iter = elementData.selections();
        }

        Encrypter encrypter =
                new Encrypter(new ElementSelectionInfoProvider(iter, doc, this),
                        getEncryption(), doc);
        while (encrypter.hasNext()) {
            encrypter.perform(bc);
        }
        // The Encrypter's result decides success. It is not checked whether each selection
        // matched.
        return (Boolean)encrypter.getResult();
    }

    /**
     * Decrypts document in place.
     * 
     * @param doc
     *            input document.
     * @param list
     *            node list with all occurrences of encrypted data.
     * @param bc
     *            ongoing error's result data.
     * @return true if succesful; false otherwise.
     */
    public boolean decryptAndReplace(Document doc, NodeList list, ErrorOutputBatchContext bc)
            throws Exception {
        if (encryptionMethod.isWSSMode()) {
            SecurityProvider wssProvider = options.getWSSProvider();
            if (wssProvider == null) {
                throw new XMLSecurityException(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);
            }
            if(getEncryption().keySource != 2) {
                throw new Exception(STR_NEED_KEYSTORE);
            }
            KeyStoreData keyStoreData = getKeyStoreData(getEncryption().getKeyStoreDataName());
            if(getUseVerifiedKeyStoreData()) {
                // When enabled, the verifier keystore is passed alongside the primary keystore.
                // Otherwise only the primary keystore is passed.
                KeyStoreData verifcationKeyStoreData = getKeyStoreData(verifiedKeyStoreDataName);
                wssProvider.decrypt(doc, elementData, keyStoreData, verifcationKeyStoreData, options, bc);
            } else {
                wssProvider.decrypt(doc, elementData, keyStoreData, options, bc);
            }
            return true;
        } 
        
        Element headElement = doc.getDocumentElement();
        if (encryptAll) {
            // The suffix test also matches prefixed names such as xenc:EncryptedData. When the
            // root itself is encrypted, the whole document is decrypted and the node list is
            // ignored.
            if (headElement.getTagName().endsWith(ENCRYPTED_DATA_ELEMENT)) {
                return getEncryption().decryptAndReplace(doc, headElement, bc);
            }

            // checkForEncryptedData throws when it finds nothing, so a null list here means the
            // XPath evaluation failed. That case is reported as "no encrypted elements" rather
            // than thrown.
            int count = list != null ? list.getLength() : 0;
            if (count == 0) {
                bc.report(MiscError.create(null, -1, STR_NO_ENCRYPTED_ELEMENTS, null, null), false);
            }

            for (int i = 0; i < count; i++) {
                Element element = (Element)list.item(i);
                getEncryption().decryptAndReplace(doc, element, bc);
            }
        } else {
            Iterator<ElementSelection> iter = getElementData().selections();
            Decrypter decrypter =
                    new Decrypter(new ElementSelectionInfoProvider(iter, doc, this),
                            getEncryption(), doc);
            while (decrypter.hasNext()) {
                decrypter.perform(bc);
            }
        }
        return true;
    }

    /**
     * Performs the encryption or decryption.
     * 
     * @param input
     *            the data to be encrypted/decrypted.
     * @param batchContext
     *            ongoing error's result data.
     * @param context
     *            the parasoft test context.
     * @return true if the operation was successful, else false.
     * @throws InterruptedException
     *             if interrupted.
     */
    public synchronized boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
            throws InterruptedException {
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
        boolean out = false;

        try {
            WebTool.XmlResult xmlResult = getXml(input, bc, false);
            // The XML text is kept only when high performance is not required.
            if (!WebtoolUtil.requireHighPerformance(this)) {
                setXMLText(xmlResult.getXmlStr());
            }
            Document doc = xmlResult.getDoc();

            if (encryptionMode == MODE_ENCRYPT) {
                out = encryptAndReplace(doc, bc);
                if (!out) {
                    return false;
                }
            } else { // decryption mode
                // Throws DetailedMessageException when the document holds no EncryptedData, which
                // ends up in the generic handler in doApply.
                NodeList list = checkForEncryptedData(doc);
                out = decryptAndReplace(doc, list, bc);
                // Decryption also fails if any error was reported, even when decryptAndReplace
                // itself returned true.
                if (!out || bc.getErrors() > 0) {
                    return false;
                }
            }

            String finalDocument = XMLUtil.toString(doc.getDocumentElement());
            // The transformed XML is stored on the top batch context before the outputs run, so
            // they can read it.
            batchContext.getTopBatchContext().putLocal("TransformedXML", finalDocument); //$NON-NLS-1$

            // Outputs are skipped after a fatal error. out then keeps the value from the encrypt
            // or decrypt step.
            if (!batchContext.hasFatalErrors())
                out = processOutputProvider(outputProvider, finalDocument, bc, context);

        } catch (FileNotFoundException e) {
            bc.report(new ExceptionError(e), true);
            return false;
        } catch (IOException io_ex) {
            if (JCEException.isJceRelated(io_ex)) {
                DetailedMessageException e = new DetailedMessageException(io_ex, io_ex.getMessage(), SecurityProvider.STR_JCE_UNLIMITED_INSTRUCTIONS);
                bc.report(new ExceptionError(e), true);
            } else if ((Object)io_ex instanceof org.apache.wss4j11.security.WSSecurityException) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ExceptionUtil.printException(pw, io_ex);
                pw.close();
                String stackTrace = sw.toString().trim();
                bc.report(
                        MiscError.create(null, -1, io_ex.getMessage(), null,
                                STR_UNSUPPORTED_KEY_ERROR_DETAILS + "\n\n" + stackTrace, null));
            } else {
                bc.report(new ExceptionError(io_ex), false);
            }
            return false;
        } catch (KeyStoreException ks_ex) {
            bc.report(new ExceptionError(ks_ex), true);
            return false;
        } catch (ParserConfigurationException parse_ex) {
            bc.report(new ExceptionError(parse_ex), true);
            return false;
        } catch (SAXException sax_ex) {
            bc.report(new ExceptionError(sax_ex), true);
            return false;
        } catch (TransformerException tran_ex) {
            bc.report(new ExceptionError(tran_ex), true);
            return false;
        } catch (XMLSecurityException xmlse) {
            bc.report(new ExceptionError(xmlse), false);
            return false;
        } catch (JCEException e) {
            bc.report(new ExceptionError(e), true);
        } catch (DetailedMessageException e) {
            bc.report(new ExceptionError(e), true);
            return false;
        } catch (Exception e) {
            bc.report(new ExceptionError(e), true);
            return false;
        }
        return out;
    }

    /**
     * Loads a node list with primary encrypted data node.
     * 
     * @param envelope
     *            the XML document.
     * @return a node list.
     */
    private NodeList checkForEncryptedData(Document envelope) throws DetailedMessageException {
        // Matching on local name and namespace URI finds EncryptedData under any prefix and at any
        // depth.
        final String ENCRYPTED_DATA_XPATH =
                "//*[local-name(.)='EncryptedData' and namespace-uri(.)='http://www.w3.org/2001/04/xmlenc#']"; //$NON-NLS-1$
        try {
            NodeList nodeList =
                    XPathAPI.selectNodeList(envelope.getDocumentElement(), ENCRYPTED_DATA_XPATH);

            if (nodeList == null || nodeList.getLength() == 0) {
                String message = WebtoolConstants.get("no.ciphertext.to.decrypt"); //$NON-NLS-1$
                String details = WebtoolConstants.get("found.no.encrypted.data"); //$NON-NLS-1$
                throw new DetailedMessageException(null, message, details);
            }
            return nodeList;
        } catch (TransformerException e) {
            // The error is only logged and null is returned. Callers treat null as an empty list.
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Process XML document as an output of this tool and transfers it to output provider's tools.
     * 
     * @param provider
     *            the output provider that handles given XML.
     * @param text
     *            the XML document.
     * @param batchContext
     *            ongoing error's result data.
     * @param context
     *            the parasoft test context.
     * @return true if processing ended successfully, false otherwise.
     * @throws InterruptedException
     *             if interrupted
     */
    protected boolean processOutputProvider(OutputProvider provider,
                                            String text,
                                            ErrorOutputBatchContext batchContext,
                                            Context context)
        throws InterruptedException {

        TextUsable usable = new TextUsable(text, MIMEType.TEXT_XML);
        usable.setIdentifier(STR_XML_DOCUMENT);

        Iterator<?> it = provider.getOutputs();
        Tool aTool;
        boolean ret = true;
        // Every accepting output runs even after an earlier one fails. The result is false if any
        // of them failed. Outputs that do not accept XML are skipped and do not affect the result.
        while (it.hasNext()) {
            aTool = (Tool)it.next();
            // apply tool only when it matches XML usable.
            if (aTool.accepts(usable)) {
                if (!ToolUtil.isSuccess(aTool, usable, batchContext.get(aTool), context)) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Reads this tool from an input stream.
     * 
     * @param in
     *            the SerializationInput to read from.
     * @throws IOException
     *             if the input output fails.
     * @throws ClassNotFoundException
     *             if the class being read in is not found.
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        // Each case reads the fields that version added and then falls through to older ones, so a
        // newer stream reads every field below its own case. The order must mirror writeExternal
        // from the top down. Version 1 reads nothing inside the switch.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);

        // The version check above is what makes this switch safe: only 1 to VERSION get here, so
        // no case is missing.
        switch (version) {
            case 8:
                useVerifiedKeyStoreData = in.readBoolean("useVerifiedKeyStoreData"); //$NON-NLS-1$
            case 7:
                setVerifierKeyStoreName(FileUtil.readUTF(in, "verifiedKeyStoreDataName")); //$NON-NLS-1$
            case 6:
                tokenWsuId = FileUtil.readUTF(in, "tokenWsuId"); //$NON-NLS-1$
                // A missing token id is normalized to an empty string. setTokenWsuId does no such
                // normalization.
                if (tokenWsuId == null) {
                    tokenWsuId = ""; //$NON-NLS-1$
                }
            case 5:
                currentLayout =
                        WssHeaderLayout.get(in.readInt("currentLayout",
                                WssHeaderLayout.LAX.getValue()));
            case 4:
                encryptionMethod = EncryptionMethod.readFrom(in, this);
                // Streams older than version 7 had no verifier name, so it is seeded from the
                // encryption's own keystore name. Version 7 and above read it directly at case 7.
                if (version < 7
                        && encryptionMethod != null
                        && encryptionMethod.getEncryption() != null) {
                    setVerifierKeyStoreName(encryptionMethod.getEncryption().getKeyStoreDataName());
                }
            case 3:
                options = WSSecurityOptions.readFrom(in);
                // The action is forced back to 3, the same value the field initializer uses,
                // whatever the stream held.
                options.setAction(3);
                // fall through
            case 2:
                showMessages = in.readBoolean("showMessages", true); //$NON-NLS-1$
                // Versions up to 2 stored no WS mode, so WS mode is switched off here.
                if (version <= 2) {
                    options.setWSMode(false);
                }
                break;
            case 1:
        }

        // Versions up to 3 stored one Encryption after the switch instead of an EncryptionMethod,
        // so it is read here and wrapped. In WS mode it is copied into an asymmetric encryption
        // whose block encryption gets key source 3. This relies on options having been read at
        // case 3, or on the initializer for older streams.
        if (version <= 3) {
            encryptionMethod = new EncryptionMethod(this);
            Encryption enc = Encryption.readFrom(in, this);
            encryptionMethod.setWSSMode(options.getWSMode());
            if (options.getWSMode()) {
                Encryption asymEnc = EncryptionFactory.createAsymmetricEncryption(this);
                asymEnc.attemptSet(enc);
                asymEnc.getBlockEncryption().setKeySource(3);
                encryptionMethod.setEncryption(asymEnc);
            } else {
                encryptionMethod.setEncryption(enc);
            }
            if(encryptionMethod.getEncryption() != null) {
                setVerifierKeyStoreName(encryptionMethod.getEncryption().getKeyStoreDataName());
            }
        }

        // These trailing fields are common to every version and are read last, after all
        // version-specific data.
        encryptAll = in.readBoolean("encryptAll", true); //$NON-NLS-1$
        elementData = ElementSelectionData.readFrom(in);
        encryptionMode = in.readInt("encryptionMode", DEFAULT_ENCRYPTION_MODE); //$NON-NLS-1$
        outputProvider = ToolOutputProvider.readFrom(in, this);
    }

    /**
     * Writes this tool to an output stream.
     * 
     * @param out
     *            the SerializationOutput to write to.
     * @throws IOException
     *             if the output fails.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // The field order below is the version 8 read order. Adding a field means bumping VERSION
        // and adding a matching case at the top of readExternal's switch.
        out.writeIntVersion(VERSION);
        super.writeExternal(out);

        out.writeBoolean(useVerifiedKeyStoreData, "useVerifiedKeyStoreData"); //$NON-NLS-1$
        FileUtil.writeUTF(out, verifiedKeyStoreDataName, "verifiedKeyStoreDataName"); //$NON-NLS-1$
        FileUtil.writeUTF(out, tokenWsuId, "tokenWsuId"); //$NON-NLS-1$
        out.writeInt(currentLayout.getValue(), "currentLayout", WssHeaderLayout.LAX.getValue()); //$NON-NLS-1$
        encryptionMethod.writeOn(out);
        options.writeOn(out);
        out.writeBoolean(showMessages, "showMessages", true); //$NON-NLS-1$
        out.writeBoolean(encryptAll, "encryptAll", true); //$NON-NLS-1$
        // Writing has a side effect: a missing selection list is created and kept, so the stream
        // always holds one.
        if (elementData == null) {
            elementData = new ElementSelectionData();
        }
        elementData.writeOn(out);
        out.writeInt(encryptionMode, "encryptionMode", DEFAULT_ENCRYPTION_MODE); //$NON-NLS-1$
        outputProvider.writeOn(out);
    }

    /**
     * Gets this tool's default MIME type.
     * 
     * @return this tool's default MIME type.
     */
    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_XML;
    }

    /**
     * Gets a new tool control corresponding to this tool.
     * 
     * @return a new tool control corresponding to this tool.
     */
    public ToolControl getNewControl() {
        EncryptionControl control = new EncryptionControl(this);
        control.setWSSMode(encryptionMethod.isWSSMode());
        return control;
    }

    /**
     * Checks if this tool is configured.
     * 
     * @return true if this tool is configured.
     */
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        if (encryptionMethod == null) {
            return false;
        }
        // The encryption method is checked only in encrypt mode.
        if (encryptionMode == MODE_ENCRYPT && !getEncryptionMethod().isReady()) {
            return false;
        }
        // An empty selection list blocks readiness only in encrypt mode with encryptAll off.
        // Decrypt mode and encrypt-all mode need no selections.
        if ((elementData == null || elementData.size() == 0)
            && !(encryptionMode != MODE_ENCRYPT ? true : encryptAll)) {
            return false;
        }
        return true;
    }

    public OutputProvider getMessageOutputs() {
        return getOutputProvider();
    }

    public boolean getShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean show) {
        showMessages = show;
    }

    public void addSpecificPopupMenuItems(MenuElement menu) {
        addSpecificPopupMenuItems(this, menu);
    }

    public String getKeyStoreDataName() {
        return getEncryption().getKeyStoreDataName();
    }

    public void setKeyStoreDataName(String name) {
        getEncryption().setKeyStoreDataName(name);

    }

    public Iterator<OutputProvider> getOutputProviders() {
        Vector<OutputProvider> v = new Vector<OutputProvider>();
        v.add(outputProvider);
        return v.iterator();
    }

    /**
     * @see webtool.security.KeyStoreDataProvider#usesKeyStoreData(String)
     */
    public boolean usesKeyStoreData(String name) {
        // The keystore counts as used only with key source 2. The verifier keystore name is not
        // consulted.
        if (StringUtil.equals(getEncryption().getKeyStoreDataName(), name)
            && getEncryption().keySource == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns the security options object in its current state.
     * 
     * @return a WSSecurityOptions object.
     */
    public WSSecurityOptions getOptions() {
        return options;
    }

    public void writeConfigurationAttributes(Writer out, WriteContext wc)
        throws IOException {

        out.write(XMLUtil.getAttribute(MODE_ATTRIBUTE, encryptionMode));
        out.write(XMLUtil.getAttribute(ENCRYPT_ALL_ATTRIBUTE, encryptAll));
        out.write(XMLUtil.getAttribute(WS_SECURITY_MODE_ATTRIBUTE, options.getWSMode()));
        out.write(XMLUtil.getAttribute(ALGORITHM_ATTRIBUTE, encryptionMethod.toString()));
    }

    public void writeAuxiliaryData(Writer out, WriteContext wc) throws IOException {

        // XPaths are written only in encrypt mode with encryptAll off and at least one selection.
        // Options are written in both modes. Any other mode value writes nothing.
        if (encryptionMode == MODE_ENCRYPT) {
            Iterator<ElementSelection> iter = getElementData().selections();
            if (!encryptAll && iter.hasNext()) {
                out.write(XPATHS_START_TAG);
                while (iter.hasNext()) {
                    ElementSelection nextSelection = iter.next();
                    out.write(XMLUtil.createElement(XPATH_ELEMENT, nextSelection.getXPath()));
                }
                out.write(XPATHS_END_TAG);
            }

            options.writeXML(out);
        }
        if (encryptionMode == MODE_DECRYPT) {
            options.writeXML(out);
        }
    }

    /**
     * Adds a new element selection to the element selection list in this tool.
     * 
     * @param xPath
     *            the xpath.
     * @param isProtectionXPath
     *            if the xpath is a protection xpath or extraction xpath.
     */
    public void addElementData(String xPath, boolean isProtectionXPath) {
        addElementData(0, xPath, isProtectionXPath);
    }

    /**
     * Adds a new element selection to the element selection list in this tool.
     * 
     * @param selection
     *            mode of element selection.
     * @param xPath
     *            the xpath.
     * @param isProtectionXPath
     *            if the xpath is a protection xpath or extraction xpath.
     */
    public void addElementData(int selection, String xPath, boolean isProtectionXPath) {
        // The selection list is created lazily on the first add.
        if (elementData == null) {
            elementData = new ElementSelectionData();
        }
        ElementSelection s = new ElementSelection(selection, xPath);
        s.setIsProtectionXPath(isProtectionXPath);
        elementData.add(s);
    }

    /**
     * Gets the current header layout for this tool.
     * 
     * @return the current header layout for this tool.
     */
    public WssHeaderLayout getCurrentLayout() {
        return currentLayout;
    }

    /**
     * Sets the current header layout for this tool.
     * 
     * @param layout
     *            the current header layout for this tool.
     */
    public void setCurrentLayout(WssHeaderLayout layout) {
        currentLayout = layout;
    }

    /**
     * Gets the id of the token for this tool.
     * 
     * @return the id of the token for this tool.
     */
    public String getTokenWsuId() {
        return tokenWsuId;
    }

    /**
     * Sets the id of the token for this tool.
     * 
     * @param tokenWsuId
     *            the id of the token for this tool.
     */
    public void setTokenWsuId(String tokenWsuId) {
        this.tokenWsuId = tokenWsuId;
    }

    /**
     * Retrieves the verifier keystore name for this tool.
     * 
     * @return The name of the verifier keystore data object
     */
    public String getVerifierKeyStoreName() {
        return verifiedKeyStoreDataName;
    }

    /**
     * Sets the name of the keystore to be used to verify this tool's certificates.
     * 
     * @param name
     *            A name of webtool.security.KeyStoreData to reference for certificate verification.
     */
    public void setVerifierKeyStoreName(String name) {
        // null is stored as an empty string, so the verifier name field is never null.
        if (name == null) {
            verifiedKeyStoreDataName = ""; //$NON-NLS-1$
        } else {
            verifiedKeyStoreDataName = name;
        }
    }

    /**
     * Accessor for useVerifiedKeyStoreData property. This value determines whether to use the
     * primary keystore or the verification keystore for decryption.
     * 
     * @return useVerifiedKeyStoreData value
     */
    public boolean getUseVerifiedKeyStoreData() {
        return useVerifiedKeyStoreData;
    }

    /**
     * Mutator for useVerifiedKeyStoreData property. This value determines whether to use the primary
     * keystore or the verification keystore for decryption.
     * 
     * @param useVerifiedKeyStore
     *            A value for useVerifiedKeyStoreData property
     */
    public void setUseVerifiedKeyStoreData(boolean useVerifiedKeyStore) {
        useVerifiedKeyStoreData = useVerifiedKeyStore;
    }

    protected String getAlternateDataSourceName() {
        // The first data source found wins. The order is the encryption's keystore, then the block
        // encryption's keystore, then the verifier keystore.
        String ret =
                KeyStoreDataUtil.getDataSourceName(this, (getEncryption() != null ? getEncryption()
                        .getKeyStoreDataName() : null));
        if (ret == null) {
            ret =
                    KeyStoreDataUtil.getDataSourceName(this, (getEncryption() != null
                            && getEncryption().getBlockEncryption() != null ? getEncryption()
                            .getBlockEncryption().getKeyStoreDataName() : null));
        }
        if (ret == null) {
            ret = KeyStoreDataUtil.getDataSourceName(this, verifiedKeyStoreDataName);
        }
        return ret;
    }

    protected boolean isUsingDataSource(Set<String> columnsSet) {
        if (columnsSet == null)
            return false;

        // Only the element selections are checked for data source columns.
        if (elementData != null) {
            if (elementData.isUsingDataSource(columnsSet))
                return true;
        }

        return false;
    }
}
