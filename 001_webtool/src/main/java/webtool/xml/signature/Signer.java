/*
 * Turns XML input into a signed XML document and passes the signed text to this tool's output
 * tools. doApply first parses the input into a DOM. In web service mode it signs through the
 * configured SecurityProvider: with a username token for HMAC-SHA1, with SAML, or with a key
 * store, where the last path then reorders the security header. Otherwise it signs the plain
 * document or its SAML assertion with the xml-security library, either at the root or at the
 * configured XPath selections. The serialized result is stored in the top batch context and sent
 * to every accepting output. Settings persist through the versioned readExternal and writeExternal
 * pair, whose field orders must match.
 */
package webtool.xml.signature;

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
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.wspolicy.WSPolicyUtil;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.MenuElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorProducer;
import webtool.errview.ExceptionError;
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
import webtool.xml.encryption.ElementSelection;
import webtool.xml.encryption.ElementSelectionData;
import webtool.xml.encryption.ElementSelectionInfoProvider;
import webtool.xml.encryption.JCEException;
import webtool.xml.encryption.SecurityProvider;
import webtool.xml.encryption.WSSecurityOptions;
import webtool.xml.security.WssHeaderLayout;
import webtool.xml.security.XMLSecurityPerformerException;

/**
 * Signs XML documents; i.e., creates XML Signature; i.e.,
 * adds a Signature section to an XML document.
 */

public class Signer
    extends XMLSecurityTool
    implements    DefaultMIMETypeProvider,
                ErrorProducer,
                KeyStoreDataProvider,
                OutputProviderProvider {
    /**
     * Passed to the superclass constructor together with the tool name, and reused as the default
     * icon name.
     */
    private static final String NL_XMLSIGNER = "XMLSigner";     // Tool naming
    public static final String DEFAULT_ICON = NL_XMLSIGNER;

    private static final String STR_UNTITLED = WebtoolConstants.get("untitled2");
    private static final String STR_XML_SIGNER = WebtoolConstants.get("xml.signer");
    private static final String STR_SIGNED_XML_DOCUMENT = WebtoolConstants.get("signed.xml.document");

    /**
     * Texts looked up once when the class loads. getErrorMsg and getErrorDetail search exception
     * messages for several of them, so changing their wording changes which friendly error a
     * failure is mapped to.
     */
    private static final String STR_PRIVATE_KEY_HAS_NO_PASSWORD = WebtoolConstants.get("no.password.in.key.store.private.key");
    private static final String STR_NEED_PRIVATE_KEY_KEYSTORE = WebtoolConstants.get("you.need.valid.private.section");
    private static final String STR_A_KEYSTORE_CONFIGURATION = WebtoolConstants.get("a.keystore.configuration");
    private static final String STR_GENERAL_SECURITY_ERROR = WebtoolConstants.get("general.security.error");
    private static final String STR_KEYSTORE_CERTIFICATE_ALIAS = WebtoolConstants.get("key.store.certificate.alias");
    private static final String STR_NO_UT = WebtoolConstants.get("username.token.isneeded.for.hmac-sha1");
    private static final String STR_ADD_UT = WebtoolConstants.get("add.username.token.to.sign");
    private static final String STR_UNABLE_TO_USE_PRIVATE_KEY = WebtoolConstants.get("unable.to.use.private.key");
    private static final String STR_SAML_TOKEN_SECURITY_FAILURE = WebtoolConstants.get("saml.token.security.failure");

    private static final String STR_GENERAL_SECURITY_ERROR_SAML_TOKEN = WebtoolConstants.get("general.security.error.saml.token");
    private static final String STR_PLEASE_MAKE_SURE_THAT_SAML_STATEMENTS_AND_KEY_STORE_ARE_COMPLETE =
                    WebtoolConstants.get("please.make.sure.that.saml.statements.and.key.store.are.complete");

    // Initialize the xml-security library
    static {
        // Runs once, when the class is first loaded, so the library is initialized before
        // signPoxDocument constructs any XMLSignature.
        Init.init();
    }

    /**
     * Pieces that getXMLAsStringSAML joins into the declaration <?xml version="1.0"
     * encoding="UTF-8"?> followed by a newline; NL_UTF_8 also decodes the bytes in getXMLAsString.
     */
    private static final String NL_XML_VERSION = "<?xml version=";
    private static final String NL_1_0 = "1.0";
    private static final String NL_ENCODING = " encoding=";
    private static final String NL_UTF_8 = "UTF-8";

    /**
     * Attribute name written by writeConfigurationAttributes. NL_INVALID_KEY_EXCEPTION below is
     * not a message key but a literal substring that getErrorMsg and getErrorDetail look for in
     * exception text.
     */
    private static final String NL_WS_SECURITY_MODE = "wsSecurityMode";
    private static final String NL_INVALID_KEY_EXCEPTION = "InvalidKeyException";

    private static final String NL_KEY_STORE = "keyStore";
    private static final String NL_ALGORITHM = "algorithm";
    private static final String NL_SIGN_ALL = "signAll";

    /**
     * Tags that writeAuxiliaryData wraps around the list of XPath elements when only selected
     * elements are signed.
     */
    private static final String NL_XPATHS1 = "<XPaths>";
    private static final String NL_XPATHS2 = "</XPaths>";
    private static final String NL_XPATH = "XPath";

    public static final boolean USE_WSS4J = true;

    /**
     * writeExternal always writes this number first, and readExternal accepts any value from 1 up
     * to it. Raising it requires a new top case in readExternal's switch that reads the new fields
     * before falling through to the older cases.
     */
    private static final int VERSION = 8;

    // Security header layout applied after signing in web service mode
    private WssHeaderLayout currentLayout = WssHeaderLayout.LAX;

    // Initial signature algorithm
    private SignerAlgorithm currentAlgorithm = SignerAlgorithm.RSA;

    // Initial canonicalization method
    private SignerCanonicalization currentCanon = SignerCanonicalization.EXCLUSIVE;

    // Initial information about KeyInfo structure to be included in signature
    private SignerKeyInfoForm keyInfoForm = new SignerKeyInfoForm();

    /**
     * When true, the document root (or, for SAML, the assertion at the root) is signed and
     * elementData is ignored by the signing paths. When false, each selection in elementData is
     * signed.
     */
    private boolean signAll = true;
    private ElementSelectionData elementData; // used when, instead of a single signature, specific xpaths are signed
    private WSSecurityOptions wsSecurityOptions = new WSSecurityOptions();
    /**
     * Only consulted when SAML signing is on; it makes doApply load a second key store named by
     * samlUserKeyStoreDataName and pass it to the SAML signers.
     */
    private boolean useSamlUserKeyStore;

    /**
     * Creates Signer tool with default name.
     */
    public Signer() {
        this(STR_XML_SIGNER);
    }

    /**
     * Creates Signer tool with specified name.
     */
    public Signer(String name) {
        super(name, NL_XMLSIGNER);

        // readExternal later replaces this provider with the deserialized one, so this instance
        // only serves newly created tools.
        outputProvider = new NamedXMLToolOutputProvider(STR_SIGNED_XML_DOCUMENT);
        outputProvider.setParentBranch(this);
    }

    /**
     * Returns current signature algorithm.
     */
    public SignerAlgorithm getCurrentAlgorithm() {
        return currentAlgorithm;
    }

    /**
     * Returns current canonicalization algorithm.
     */
    public SignerCanonicalization getCurrentCanon() {
        return currentCanon;
    }

    /**
     * Returns current header layout specification.
     */
    public WssHeaderLayout getCurrentLayout() {
        return currentLayout;
    }

    /**
     * Returns information about XML Signature "KeyInfo" element
     * that will be generated.
     */
    public SignerKeyInfoForm getKeyInfoForm() {
        return keyInfoForm;
    }

    /**
     * Sets specifed signature algorithm (HMAC-SHA1, DSA, RSA).
     */
    public void setCurrentAlgorithm(SignerAlgorithm alg) {
        // No check is made here; a null value would make doApply and writeExternal fail when they
        // call getUri or getValue on it.
        currentAlgorithm = alg;
    }

    /**
     * Sets specifed canonicalization algorithm.
     */
    public void setCurrentCanon(SignerCanonicalization canon) {
        currentCanon = canon;
    }

    /**
     * Sets specifed header layout specification.
     */
    public void setCurrentLayout(WssHeaderLayout layout) {
        currentLayout = layout;
    }

    /**
     * Returns output of this tool.
     */
    public ToolOutputProvider getOutputProvider() {
        return outputProvider;
    }

    /**
     * Sets the name of the SAML user key store data.
     */
    public void setSamlUserKeyStoreDataName(String name) {
        // Only looked up in doApply when SAML signing and useSamlUserKeyStore are both on.
        // usesKeyStoreData and getAlternateDataSourceName also consult it.
        samlUserKeyStoreDataName = name;
    }

    /**
     * Returns the name of the SAML user key store data.
     */
    public String getSamlUserKeyStoreDataName() {
        return samlUserKeyStoreDataName;
    }

    /**
     * Determines whether this tool equals another, by comparing the
     * tool settings and the outputProvider field.
     * @return false if <code>o</code> is not a Signer, or any
     * given field isn't equal.  True otherwise.
     * @see Util#equals(Object, Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Signer)) {
            return false;
        }

        Signer other = (Signer) obj;
        // Both the inherited settings comparison and the output providers must match. The
        // Signer-specific fields such as the algorithm or the selections are only compared as far
        // as toolEquals covers them.
        if (toolEquals(other)
            && Util.equals(outputProvider, other.getOutputProvider())) {
            return true;
        }

        return false;
    }

    /**
     * Creates batch context of tool, overridable by inheriting classes.
     */
    protected BatchContext createBatchContext(    BatchUsable batch,
                                                boolean isRecursive,
                                                int setupFlags,
                                                Context context,
                                                Test test,
                                                BatchContext parentContext)
        throws InterruptedException {

        // The tool itself is passed twice, once as the error producer and once as the error
        // output. endBatch and doApply both cast back to ErrorOutputBatchContext, so they rely on
        // this method creating the context.
        return new ErrorOutputBatchContext(    isRecursive,
                                            context,
                                            test,
                                            parentContext,
                                            this, // producer
                                            this); // errorOutput
    }

    /**
     * Finds out if this tool has non-error outputs
     *
     * @return whether it is a message tool
     * These are always errors
     */
    public boolean hasNonErrorOutput() {
        return false;
    }

    /**
     * Finds out whether there is an error output
     *
     * @return the error output kind
     * Always 0
     */
    public int    hasErrorOutput() {
        return 0;
    }

    /**
     * Determines the result for a tool,
     * true if the tool result and all results are true.
     */
    public boolean endBatch(BatchContext b, Context context, boolean toolResult)
        throws InterruptedException {
        // The result is the logical AND of three values: the incoming toolResult, bc.finish() and
        // bc.endBatches. For example, true from the tool with finish returning false yields false.
        // endBatches still runs whatever finish returned.
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext) b;
        toolResult &= bc.finish();
        if (!bc.endBatches(context, toolResult)) {
            toolResult = false;
        }
        return toolResult;
    }

    /**
     * Returns if this tool is a success indicator tool.
     * Result is true if there is at least one
     * enabled success indicator output.
     */
    public boolean isSuccessIndicator() {
        // Stops at the first output that is an enabled success indicator. An empty output list
        // gives false.
        Iterator<Tool> itr = outputProvider.getOutputs();
        while(itr.hasNext()) {
            Tool tool = itr.next();
            if (tool.isEnabledSuccessIndicator()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the result window.
     * It always returns <code>null</code>.
     */
    public ResultWindow getResultWindow() {
        return null;
    }

    /**
     * Returns the hash code.
     * It returns the hash code of the name
     */
    public int hashCode() {
        // Depends only on the name, so renaming a tool that is held in a hash-based collection
        // moves it to a different bucket.
        return getName().hashCode();
    }

    /**
     * Returns the managers.
     */
    public ActionKey[] getManagerKeys() {
        // The MIME manager comes from the running application's features. The anonymous matcher
        // delegates to accepts(MIMEType), so only keys for XML types are returned.
        MIMEManager manager = (MIMEManager) App.getApp().getFeature(MIMEManager.class);
        return manager.getManagerKeys(new MIMEMatcher() {
            public boolean accept(MIMEType type) {
                    return Signer.this.accepts(type);
            }
        });
    }

    /**
     * Determines whether the object of a given type
     * can be accepted by this action as an input.
     *
     * @param type the MIME type of an object
     * @return whether such object can be accepted by this tool
     * Accepts all XML types.
     */
    public boolean accepts(MIMEType type) {
        // A null type is rejected rather than dereferenced.
        if ((type != null) && (type.isXML())) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether a given input can be accepted by this action.
     * @param input the input whose MIME type is checked
     */
    public boolean accepts(ToolUsable input) {
        // The MIME type is derived from the input by WebTool.getType and then checked by the type
        // overload above.
        return accepts(WebTool.getType(input));
    }

    /**
     * Signs the given input.
     */
    public synchronized boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
        throws InterruptedException {

        // The method is synchronized, so two batches cannot sign through the same tool at once
        // while it reads the configuration fields. The cast requires the context that
        // createBatchContext produced.
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext) batchContext;
        boolean out = false;
        try {

            // At this point, input is either in text form or DOM form
            WebTool.XmlResult xmlResult = getXml(input, bc, false);

            if (!WebtoolUtil.requireHighPerformance(this)) {
                // Keep the XML text only when high performance is not required
                setXMLText(xmlResult.getXmlStr());
            }

            Document doc = xmlResult.getDoc();

            KeyStoreData keyStoreData = null;
            KeyStore privateStore = null;

            // For every algorithm except HMAC-SHA1, the main key store is loaded before either
            // branch runs. HMAC-SHA1 in web service mode signs with a username token and never
            // touches a key store.
            if (currentAlgorithm != SignerAlgorithm.HMAC_SHA1) {
                // The helper returns its results positionally: index 0 holds the KeyStoreData and
                // index 1 the loaded KeyStore.
                Object[] instances = getKeyStoreDataAndPrivateStoreInstances(keyStoreDataName, batchContext);
                keyStoreData = (KeyStoreData)instances[0];
                privateStore = (KeyStore)instances[1];
            }

            KeyStoreData samlUserKeyStoreData = null;
            KeyStore samlUserPrivateStore = null;

            // The SAML user key store is read only when both SAML signing and the user key store
            // option are on; otherwise both SAML user values stay null.
            boolean doSAMLSignature = wsSecurityOptions.getDoSAMLSignature();
            if ((doSAMLSignature) && (useSamlUserKeyStore)) {
                Object[] userInstances = getKeyStoreDataAndPrivateStoreInstances(samlUserKeyStoreDataName, batchContext);
                samlUserKeyStoreData = (KeyStoreData)userInstances[0];
                samlUserPrivateStore = (KeyStore)userInstances[1];
            }

            if ( wsSecurityOptions.getWSMode() ) {
                // Perform signature in service mode.
                SecurityProvider wssProvider = wsSecurityOptions.getWSSProvider();
                // This exception is caught by the generic handler at the end, which reports it
                // wrapped in a DetailedMessageException.
                if (wssProvider == null)
                    throw new IllegalArgumentException(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);

                // The HMAC path passes no key stores; the URIs of the algorithm and
                // canonicalization enums select the signature form.
                if (currentAlgorithm == SignerAlgorithm.HMAC_SHA1) {
                    doc = wssProvider.signUT(doc, elementData, signAll,
                        currentAlgorithm.getUri(),
                        currentCanon.getUri(),
                        wsSecurityOptions, bc, this);
                }
                else {
                    if (doSAMLSignature) {
                        // getElementData() is used here, which creates an empty selection set when
                        // the field is null. The other two provider calls pass the field itself.
                        doc = wssProvider.signSA(doc, getElementData(), signAll, keyStoreData, privateStore, samlUserKeyStoreData, samlUserPrivateStore,
                                currentAlgorithm.getUri(), currentCanon.getUri(), wsSecurityOptions, bc, this);
                    }
                    else {
                        // Only this path passes tokenWsuId and isPrimarySignature, and only this
                        // path is followed by header reordering.
                        doc = wssProvider.sign(doc, elementData, signAll, keyStoreData, privateStore,
                                currentAlgorithm.getUri(), currentCanon.getUri(),
                                wsSecurityOptions, tokenWsuId, isPrimarySignature, bc, this);

                        // LAX matches none of these branches and leaves the header as the provider
                        // produced it. For STRICT the three rearrangements run in the order shown,
                        // with the timestamp move last.
                        if (currentLayout == WssHeaderLayout.LAX_TS_FIRST) {
                            WSPolicyUtil.doTimestampFirst(doc);
                        } else if (currentLayout == WssHeaderLayout.LAX_TS_LAST) {
                            WSPolicyUtil.doTimestampLast(doc);
                        } else if (currentLayout == WssHeaderLayout.STRICT) {
                            // Token directly within the security section on the top.
                            WSPolicyUtil.doTokensFirst(doc, wsSecurityOptions.getWsseUri());
                            // Signature in the security section first (just after tokens)
                            WSPolicyUtil.doStrictLayoutSigner(doc, wsSecurityOptions.getWsuUri());
                            // Timestamp first.
                            WSPolicyUtil.doTimestampFirst(doc);
                        }

                    } // doSamlSignature
                } // currentAlgorithm != hmac
            }
            else {  // not a web service
                // The key store data and private store are loaded here when the HMAC-SHA1 case
                // skipped loading above.
                if (keyStoreData == null) {
                    Object[] instances = getKeyStoreDataAndPrivateStoreInstances(keyStoreDataName, batchContext);
                    keyStoreData = (KeyStoreData)instances[0];
                    privateStore = (KeyStore)instances[1];
                }

                // With no private store, only a warning is logged; the unsigned document still
                // goes on to serialization and the outputs.
                if (privateStore != null) {
                    if (doSAMLSignature)
                        doc = signSamlEnveloped(doc, keyStoreData, privateStore, samlUserKeyStoreData, samlUserPrivateStore, bc);
                    else
                        doc = signPoxDocument(doc, keyStoreData, privateStore, bc);
                }
                else {
                    Logger.getLogger().warn("privateStore is null!");
                }
            } // not web service

            String finalDocument = null;
            // SAML results are written as a fixed declaration plus XMLUtil.toString of the root
            // element. All others are written by the library's outputDOM with UTF-8 decoding.
            if (doSAMLSignature)
                finalDocument = getXMLAsStringSAML(doc);
            else
                finalDocument = getXMLAsString(doc);


            // Stored in the top batch context before the outputs run, so tools later in the same
            // batch can read the signed text under this key.
            bc.getTopBatchContext().putLocal("TransformedXML", finalDocument);
            // out stays false whenever any exception is caught, because it is only assigned here.
            out = processOutputProvider(outputProvider, finalDocument, bc, context);

        }
        catch (IOException e) {
            Logger.getLogger().warn(e);
            String error = getErrorMsg(e.getMessage());
            String detail = getErrorDetail(e.getMessage());
            if (error != null)
                bc.report(new ExceptionError(new Exception(error), detail), true);
            else
                bc.report(new ExceptionError(e), true);
        }

        catch (ParserConfigurationException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), true);
        } catch (SAXException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), true);
        } catch (KeyStoreException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), true);
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), false);
        } catch (CertificateException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), false);
        } catch (TransformerException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), true);
        } catch (JCEException e) {
            Logger.getLogger().warn(e);
            bc.report(new ExceptionError(e), true);
        } catch (DetailedMessageException e) {
            // Already carries its own message and detail, so it is reported as is, without logging
            // or wrapping.
            bc.report(e, true);
        } catch (Exception e) {
            // The detail comes from the cause when there is one. For example, a wrapper whose
            // cause says "bad alias" is shown with the wrapper's message as the headline and "bad
            // alias" as the detail.
            Logger.getLogger().warn(e);
            Throwable cause = e.getCause();

            DetailedMessageException detailedException = new DetailedMessageException(e, e.getMessage(),
                    (cause != null) ? cause.getMessage() : e.getMessage());
            bc.report(new ExceptionError(detailedException), true);
        }
        return out;
    }

    /**
     * The true argument asks outputDOM to write the XML declaration. The bytes are then decoded as
     * UTF-8 to build the returned string.
     */
    private String getXMLAsString(Document doc) throws UnsupportedEncodingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLUtils.outputDOM(doc, baos, true);
        return baos.toString(NL_UTF_8);
    }

    /**
     * Only the document element is serialized, after a hand-built declaration that always names
     * version 1.0 and UTF-8.
     */
    private String getXMLAsStringSAML(Document doc) {
        StringBuilder buf = new StringBuilder(NL_XML_VERSION);
        buf.append('\"').append(NL_1_0).append('\"');
        buf.append(NL_ENCODING).append('\"').append(NL_UTF_8).append("\"?>").append('\n');

        buf.append(XMLUtil.toString(doc.getDocumentElement()));
        return buf.toString();
    }

    /**
     * Checks run in order: first a null or blank store type (after trimming, "  " counts as empty)
     * throws the need-private-key message, then a null path throws the invalid-store message. Only
     * after both pass is the store loaded with its password. The returned two-element array is
     * unpacked by index in doApply.
     */
    private Object[] getKeyStoreDataAndPrivateStoreInstances(String keyStoreDataName, BatchContext bc)
        throws IOException, CertificateException, KeyStoreException, JCEException, NoSuchProviderException, NoSuchAlgorithmException
    {
        KeyStoreData keyStoreData = getKeyStoreData(keyStoreDataName);

        String keyStoreType = keyStoreData.getPrivateStoreType(bc);
        if ( (keyStoreType == null) || (keyStoreType.trim().length() == 0) ) {
            throw new KeyStoreException(STR_NEED_PRIVATE_KEY_KEYSTORE);
        }

        RelativeLocation privateStorePath = keyStoreData.getPrivateStorePath(bc);
        if (privateStorePath == null) {
            throw new KeyStoreException(KeyStoreData.STR_KEYSTORE_INVALID);
        }

        KeyStore privateStore = SecurityProvider.getKeyStore(privateStorePath, keyStoreType,
                                                             keyStoreData.getPrivateStorePassword(bc));

        return new Object[]{ keyStoreData, privateStore };
    }

    /**
     * The first matching test wins. A null message gives null, and so does an unmatched one after
     * a warning is logged; in both cases doApply reports the original exception.
     */
    private String getErrorMsg(String msg) {
        String error = null;
        if (msg != null) {
            if (msg.indexOf(STR_GENERAL_SECURITY_ERROR) != -1) {
                error = STR_KEYSTORE_CERTIFICATE_ALIAS;
            } else if (msg.indexOf(STR_NO_UT) !=-1) {
                error = STR_NO_UT;
            } else if (msg.indexOf(NL_INVALID_KEY_EXCEPTION) != -1) {
                error = STR_UNABLE_TO_USE_PRIVATE_KEY;
            } else if (msg.indexOf(STR_SAML_TOKEN_SECURITY_FAILURE) != -1) {
                error = STR_SAML_TOKEN_SECURITY_FAILURE;
            }  else {
                Logger.getLogger().warn("NYI error for " + msg);
            }
        }
        return error;
    }

    /**
     * Runs the same ordered search as getErrorMsg, but its fourth test looks for the general
     * SAML-token error text instead of the failure text. The headline and the detail are therefore
     * chosen independently, and a message may get one without the other.
     */
    private String getErrorDetail(String msg) {
        String detail = null;
        if (msg != null) {
            if (msg.indexOf(STR_GENERAL_SECURITY_ERROR) != -1) {
                detail = STR_A_KEYSTORE_CONFIGURATION;
            }else if (msg.indexOf(STR_NO_UT) !=-1) {
                detail = STR_ADD_UT;
            }else if (msg.indexOf(NL_INVALID_KEY_EXCEPTION) != -1) {
                detail = SecurityProvider.STR_JCE_UNLIMITED_INSTRUCTIONS;
            }else if (msg.indexOf(STR_GENERAL_SECURITY_ERROR_SAML_TOKEN) != -1) {
                detail = STR_PLEASE_MAKE_SURE_THAT_SAML_STATEMENTS_AND_KEY_STORE_ARE_COMPLETE;
            }else {
                Logger.getLogger().warn("NYI details for " + msg);
            }
        }
        return detail;
    }


    /**
     * The issuer's private key password must be set before anything is signed. The document is
     * changed in place and the same instance is returned.
     */
    private Document signSamlEnveloped(Document doc, KeyStoreData issuerKeyStoreData, KeyStore issurePrivateStore,
                                       KeyStoreData userKeyStoreData, KeyStore userPrivateStore,
                                       BatchContext bc)
        throws Exception
    {


        if (issuerKeyStoreData.getPrivateKeyPassword(bc) == null) {
            throw new KeyStoreException(STR_PRIVATE_KEY_HAS_NO_PASSWORD);
        }

        // The signer handles one selection per perform call, until hasNext reports none left; the
        // caller's context must be an ErrorOutputBatchContext for the cast.
        if (!signAll) { // sign elements specified by XPaths
            Iterator<ElementSelection> it = elementData.selections();
            EnvelopedSAMLSigner signer = new EnvelopedSAMLSigner(
                new ElementSelectionInfoProvider(it, doc, this),
                doc,
                issuerKeyStoreData,
                issurePrivateStore,
                userKeyStoreData,
                userPrivateStore,
                currentCanon.getUri(),
                currentAlgorithm.getUri(),
                keyInfoForm
            );

            while (signer.hasNext()) {
                signer.perform((ErrorOutputBatchContext) bc);
            }
            return doc;
        }

        //issuerKeyStoreData.getPrivateKeyPassword() is checked above
        USAMLSignature.signAssertion(doc.getDocumentElement(), issurePrivateStore, issuerKeyStoreData,
                                     userPrivateStore, userKeyStoreData, bc, currentCanon.getUri(),
                                     currentAlgorithm.getUri(), keyInfoForm);

        return doc;
    }


    /**
     * The password check comes first because the password is later turned into a char array and
     * would fail on null. Both the whole-document path and the XPath path use the same
     * XMLSignature object and change doc in place.
     */
    private Document signPoxDocument(Document doc, KeyStoreData keyStoreData, KeyStore privateStore, BatchContext bc)
        throws GeneralSecurityException, XMLSecurityException, XMLSecurityPerformerException
    {
        if (keyStoreData.getPrivateKeyPassword(bc) == null) {
            throw new KeyStoreException(STR_PRIVATE_KEY_HAS_NO_PASSWORD);
        }

        // KeyStore.getCertificate and getKey return null when the alias is unknown. The casts fail
        // when the entry is of another type, and the generic handler in doApply then reports the
        // failure.
        X509Certificate cert = (X509Certificate) privateStore.getCertificate(keyStoreData.getCertificateAlias(bc));
        PrivateKey privateKey = (PrivateKey) privateStore.getKey(
            keyStoreData.getPrivateKeyAlias(bc),
            keyStoreData.getPrivateKeyPassword(bc).toCharArray()
        );

        // The null argument is the base URI. The algorithm and canonicalization URIs come from the
        // current enum values.
        XMLSignature sig = new XMLSignature(doc,
                                            null,
                                            currentAlgorithm.getUri(),
                                            currentCanon.getUri());
        if (!signAll) { // sign elements specified by XPaths
            Iterator<ElementSelection> iter = elementData.selections();
            POXDocumentSigner signer = new POXDocumentSigner(
                new ElementSelectionInfoProvider(iter, doc, this),
                doc,
                cert,
                sig,
                privateKey,
                currentCanon.getUri(),
                keyInfoForm
            );
            while (signer.hasNext()) {
                signer.perform((ErrorOutputBatchContext) bc);
            }
            return doc;
        }

        USigner.signElementEnveloped(doc,
                                     doc.getDocumentElement(),
                                     privateKey,
                                     cert,
                                     sig,
                                     currentCanon.getUri(),
                                     keyInfoForm);

        return doc;
    }

    /**
     * Sends the input text to the message outputs.
     * @param provider provider of output, one of several
     * @param text input text to respond to
     * @param batchContext batch context holding the contexts of the output tools
     * @param context context of tool's operation
     * @return Whether operation was successful.
     */
    protected boolean processOutputProvider(
        OutputProvider provider, String text,
        ErrorOutputBatchContext batchContext, Context context)
        throws InterruptedException {
        // Use general TextUsable - message output might be
        // looking for more than a message tool
        TextUsable usable = new TextUsable(text, MIMEType.TEXT_XML);
        // A generic TextUsable with the XML MIME type lets any output that accepts XML text take
        // the result; the identifier labels it as the signed document.
        usable.setIdentifier(STR_SIGNED_XML_DOCUMENT);

        // Outputs that do not accept the text are skipped and do not affect the result. Every
        // accepting tool is run even after one fails, and ret becomes false if any of them fails.
        // With no outputs the result is true.
        Iterator<?> it = provider.getOutputs();
        boolean ret = true;
        while (it.hasNext()) {
            Tool aTool = (Tool) it.next();
            if (aTool.accepts(usable)) {
                if (!ToolUtil.isSuccess(aTool, usable, batchContext.get(aTool), context)) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Loads this object.
     */
     protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {

        // The version is checked before the superclass reads its own data. The switch then reads
        // from the stored version downward by falling through, so a version 6 stream reads the
        // case 6, 5, 4 and 3 fields and stops at the break. Versions 1 and 2 use their own older
        // layout.
        final int version = in.readIntVersion();

        if ((version < 1) || (version > VERSION)) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);

        switch (version) {
            case 8:
                // The order of these reads has to match the order in which writeExternal writes
                // the fields.
                keyInfoForm = SignerKeyInfoForm.readFrom(in);
                currentCanon = SignerCanonicalization
                    .get(in.readUTF("canonicalization", SignerCanonicalization.EXCLUSIVE.getUri()));
            case 7:
                currentLayout = WssHeaderLayout
                    .get(in.readInt("currentLayout", WssHeaderLayout.LAX.getValue()));
            case 6:   
                // A missing value becomes "", so tokenWsuId is never null after loading, which
                // matches its initializer.
                tokenWsuId = FileUtil.readUTF(in, "tokenWsuId");
                if (tokenWsuId == null) {
                    tokenWsuId = "";
                }

                isPrimarySignature = in.readBoolean("isPrimarySignature");
            case 5:
                // Present only from version 5 on; older streams keep the defaults of false and
                // null.
                useSamlUserKeyStore = in.readBoolean("useSamlUserKeyStore");
                samlUserKeyStoreDataName = FileUtil.readUTF(in, "samlUserKeyStoreDataName");

            case 4: {
                // The stored flag is true when the options were null. In that case the freshly
                // initialized options object is kept.
                boolean isNull = in.readBoolean("wsSecurityOptions");
                if (!isNull) {
                    wsSecurityOptions = WSSecurityOptions.readFrom(in);

                    // In versions 4 to 7 the canonicalization lived inside the options. A SAML key
                    // info of SecurityTokenReference/KeyIdentifier is mapped to a subject key
                    // identifier reference in place of an embedded certificate.
                    if (version < 8) {   // handle deprecation
                        String depSamlKeyInfo = wsSecurityOptions.getKeyInfoTypeDeprecated();
                        if (wsSecurityOptions.getDoSAMLSignature() && depSamlKeyInfo.equals("SecurityTokenReference/KeyIdentifier")) {
                            keyInfoForm.setAddX509Certificate(false);
                            keyInfoForm.setAddStrKeyIdentifierX509SKI(true);
                        }
                        String depCanon = wsSecurityOptions.getCanonicalizerDeprecated();
                        currentCanon = SignerCanonicalization.get(depCanon);
                    }
                }

                // Defaults to signing everything when the value is absent.
                signAll = in.readBoolean("signAll", true);
                elementData = ElementSelectionData.readFrom(in);
            }
            case 3:
                keyStoreDataName = FileUtil.readUTF(in, "keyStoreDataName");
                showMessages = in.readBoolean("showMessages", true);
                currentAlgorithm = SignerAlgorithm
                    .get(in.readInt("currentAlgorithm", version < 8 ? SignerAlgorithm.DSA.getValue() : SignerAlgorithm.RSA.getValue()));
                outputProvider = ToolOutputProvider.readFrom(in, this);
                break;

            case 2:
                // Version 2 stored the algorithm without a default. Version 1 did not store it at
                // all, so the field keeps its initializer.
                currentAlgorithm = SignerAlgorithm.get(in.readInt("currentAlgorithm"));
            case 1:
                // Old streams embedded the key store configuration itself. It is registered under
                // the untitled name, and the tool then refers to it by that name.
                KeyStoreData data = KeyStoreData.readFrom(in, this);
                data.setName(STR_UNTITLED);
                addKeyStoreData(data);
                keyStoreDataName = data.getName();
                outputProvider = ToolOutputProvider.readFrom(in, this);
        }


        // Handle new keyInfo forms
        if (version < 8 && !wsSecurityOptions.getWSMode() && !wsSecurityOptions.getDoSAMLSignature()) {
            // For non-WS signatures, old versions always added the public key value
            keyInfoForm.setAddPublicKeyValue(true);
        }
    }

    /**
     * Saves this object.
     */
     protected void writeExternal(SerializationOutput out)
        throws IOException {

        // The fields are written in the same order that readExternal's version 8 path reads them,
        // from keyInfoForm down to outputProvider.
        out.writeIntVersion(VERSION);
        super.writeExternal(out);

        keyInfoForm.writeOn(out);

        out.writeUTF(currentCanon.getUri(), "canonicalization", SignerCanonicalization.EXCLUSIVE.getUri());
        out.writeInt(currentLayout.getValue(), "currentLayout", WssHeaderLayout.LAX.getValue());
        FileUtil.writeUTF(out, tokenWsuId, "tokenWsuId");
        out.writeBoolean(isPrimarySignature, "isPrimarySignature");
        out.writeBoolean(useSamlUserKeyStore, "useSamlUserKeyStore");
        FileUtil.writeUTF(out, samlUserKeyStoreDataName, "samlUserKeyStoreDataName");

        // The boolean stores whether the options were null, and readExternal interprets it the
        // same way.
        boolean isNull = wsSecurityOptions == null;
        out.writeBoolean(isNull, "wsSecurityOptions");
        if (!isNull) {
            wsSecurityOptions.writeOn(out);
        }

        out.writeBoolean(signAll, "signAll", true);
        // readExternal always expects selection data, so a null field is replaced by an empty set,
        // which is also stored back in the field.
        if (elementData == null) {
            elementData = new ElementSelectionData();
        }
        elementData.writeOn(out);

        FileUtil.writeUTF(out, keyStoreDataName, "keyStoreDataName");
        out.writeBoolean(showMessages, "showMessages", true);
        // The default RSA matches the default that readExternal uses for version 8 streams.
        out.writeInt(currentAlgorithm.getValue(), "currentAlgorithm", SignerAlgorithm.RSA.getValue());
        outputProvider.writeOn(out);
    }

    /**
     * Gets the default MIME type
     */
    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_XML;
    }
    /**
     * Returns a configuration dialog.
     */
    public ToolControl getNewControl() {
        return new SignerControl(this);
    }

    /**
     * Returns the output provider of messages
     */
    public com.ellelia.tool.OutputProvider getMessageOutputs() {
        // Message outputs and tool outputs are the same single provider.
        return getOutputProvider();
    }

    /**
     * To implement MessageProducer
     */
    public boolean getShowMessages() {
        return showMessages;
    }

    /**
     * To implement MessageProducer
     */
    public void setShowMessages(boolean b) {
        showMessages = b;
    }

    public void addSpecificPopupMenuItems(MenuElement menu) {
        // Delegates to the inherited two-argument overload, passing this tool as the owner.
        addSpecificPopupMenuItems(this, menu);
    }

    /**
    * Gets name of key store data object associated with this object.
    * Null if none currently associated.
    * @return the name or null if none
    */
    public String getKeyStoreDataName() {
        return keyStoreDataName;
    }

    /**
    * Sets name of key store data object associated with this object.
    * The default value is null, which indicates no existent key store.
    * @param name the name of the key store data object this object is associated with
    */
    public void setKeyStoreDataName(String name) {
        keyStoreDataName = name;
    }

    /**
    * Gets output providers contained by this message producer.
    * Should always return at least one message output provider.
    */
    public Iterator<OutputProvider> getOutputProviders() {
        // Always a single-element list holding the one output provider.
        List<OutputProvider> v = new ArrayList<OutputProvider>();
        v.add(outputProvider);
        return v.iterator();
    }

    public boolean usesKeyStoreData(String name) {
        // True when the name matches either the main key store or the SAML user key store. For
        // example, a name equal only to the SAML user store still returns true.
        if (!StringUtil.equals(keyStoreDataName, name)
            && !StringUtil.equals(samlUserKeyStoreDataName, name))
        {
            return false;
        }
        return true;
    }

    public void addElementData(String xPath) {
        // Duplicates, as judged by isDuplicate, are ignored. The selection set is created on first
        // use.
        if (elementData == null || !elementData.isDuplicate(xPath)) {
            if (elementData == null) {
                elementData = new ElementSelectionData();
            }

            ElementSelection selection = new ElementSelection(0, xPath);
            elementData.add(selection);
        }

    }

    public ElementSelectionData getElementData() {
        // Never returns null, so callers may iterate the result directly.
        if (elementData == null) {
            elementData = new ElementSelectionData();
        }
        return elementData;
    }

    public void setElementSelections(ElementSelectionData e) {
        elementData = e;
    }

    public boolean getSignAll()
    {
        return signAll;
    }

    public void setSignAll(boolean b)
    {
        signAll = b;
    }

    @Override
    public boolean getSelectAll()
    {
        return getSignAll();
    }

    @Override
    public void setSelectAll(boolean selectAll)
    {
        setSignAll(selectAll);
    }

    /**
     * Without selections the tool is ready only if it signs everything. With selections it is
     * ready whatever signAll says, provided the inherited checks pass.
     */
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }

        if (elementData == null || elementData.size() == 0) {
            return signAll;
        }
        return true;
    }

    public WSSecurityOptions getWSSecurityOptions()
    {
        // Created lazily so callers never receive null, even after setWSSecurityOptions(null).
        if (wsSecurityOptions == null) {
            wsSecurityOptions = new WSSecurityOptions();
        }
        return wsSecurityOptions;
    }

    public void setWSSecurityOptions(WSSecurityOptions options)
    {
        wsSecurityOptions = options;
    }

    // Tag generation helper methods

    protected String getElement(String tagName, String value) {
        return getElement(tagName, value, "");
    }

    protected String getElement(String tagName, String value, String attributes) {
        // Attributes get a leading space only when they are non-empty, and a blank value gives a
        // self-closing tag; both are inserted verbatim. For example, ("a", "x", "b=\"1\"") gives
        // <a b="1">x</a> and ("a", " ") gives <a/>.
        String str = (attributes != null && attributes.length() > 0) ? (" " + attributes) : "";
        String end = (value != null && value.trim().length() > 0) ? (">" + value + "</" + tagName + ">") : "/>";
        return "<" + tagName + str + end;
    }

    protected String getAttribute(String xmlnsPrefix, String uri) {
        // For example, ("xmlns:ds", "u") gives xmlns:ds="u", with no escaping of the URI.
        return xmlnsPrefix + "=\"" + uri + "\"";
    }

    /**
     * Writes configuration in XML format.
     */
    public void writeConfigurationAttributes(Writer out, WriteContext wc)
        throws IOException
    {
       // Four summary attributes are written: the key store name, the algorithm name, signAll and
       // the web service mode flag.
       out.write( XMLUtil.getAttribute(NL_KEY_STORE, keyStoreDataName) );
       out.write( XMLUtil.getAttribute(NL_ALGORITHM, currentAlgorithm.getName()) );
       out.write( XMLUtil.getAttribute(NL_SIGN_ALL, signAll) );
       out.write( XMLUtil.getAttribute(NL_WS_SECURITY_MODE, wsSecurityOptions.getWSMode()) );
    }

    /**
     * Writes auxiliary (non-configuration) data from active panels and other
     * sources as under "Other Configurations" of config trees.
     */
    public void writeAuxiliaryData(java.io.Writer out, WriteContext wc)
        throws IOException
    {
        wsSecurityOptions.writeXML(out);
        Iterator<ElementSelection> iter = getElementData().selections();
        // The XPath list is written only when selections are used and at least one exists. For
        // example, two selections with signAll false produce <XPaths> with two XPath elements
        // inside.
        if (!signAll && iter.hasNext()) {
            out.write(NL_XPATHS1);
            while (iter.hasNext()) {
                ElementSelection nextSelection = iter.next();
                out.write(XMLUtil.createElement(NL_XPATH, nextSelection.getXPath()));
            }
            out.write(NL_XPATHS2);
        }
    }

    public boolean getUseSamlUserKeyStore() {
        return useSamlUserKeyStore;
    }

    public void setUseSamlUserKeyStore(boolean useSamlUserKeyStore) {
        this.useSamlUserKeyStore = useSamlUserKeyStore;
    }

    public void setIsPrimarySignature(boolean isPrimarySignature) {
        this.isPrimarySignature = isPrimarySignature;
    }

    public boolean getIsPrimarySignature() {
        return isPrimarySignature;
    }

    public String getTokenWsuId() {
        return tokenWsuId;
    }

    public void setTokenWsuId(String tokenWsuId) {
        this.tokenWsuId = tokenWsuId;
    }

    /**
     * These fields are declared last, but their initializers still run before the constructor
     * body. tokenWsuId therefore starts as "" until it is set or loaded.
     */
    private boolean isPrimarySignature = false;
    private String tokenWsuId = "";

    /**
     * Created in the constructor and replaced by readExternal; writeExternal dereferences it
     * without a null check.
     */
    private ToolOutputProvider outputProvider;
    private boolean showMessages = true;
    private String keyStoreDataName;
    private String samlUserKeyStoreDataName;

    protected String getAlternateDataSourceName() {
        // The main key store's data source wins. The SAML user store is consulted only when the
        // main store has none.
        String ret = KeyStoreDataUtil.getDataSourceName(this, keyStoreDataName);
        if (ret == null) {
            ret = KeyStoreDataUtil.getDataSourceName(this, samlUserKeyStoreDataName);
        }
        return ret;
    }

    protected boolean isUsingDataSource(Set<String> columnsSet) {
        // A null column set is reported as unused. Beyond that, only the XPath selections are
        // checked against the columns.
        if (columnsSet == null) {
            return false;
        }

        if (elementData != null && elementData.isUsingDataSource(columnsSet) ) {
            return true;
        }

        return false;
    }

    
}
