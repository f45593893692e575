/*
 * Checks XML signatures in tool inputs and reports each failure as a located error through the
 * batch's error context. doApply picks one of three paths from the security options: plain XML
 * Signature checking of every signature element, SAML assertion checking, or WS-Security checking
 * through the configured provider. The last two return a principals string that is sent to the
 * principal outputs as plain text. A failed check is mapped to a source line by re-reading the
 * input with a SAX parser. Settings such as the key store name, the key store flag, the options
 * and both output providers are saved and restored through a versioned stream layout.
 */
package webtool.xml.signature;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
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
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.MenuElement;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.ExceptionError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataOwner;
import webtool.security.KeyStoreDataProvider;
import webtool.security.KeyStoreDataUser;
import webtool.security.KeyStoreDataUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.MIMESpecificNamedToolOutputProvider;
import webtool.tool.WebTool;
import webtool.xml.encryption.JCEException;
import webtool.xml.encryption.SecurityProvider;
import webtool.xml.encryption.WSSecurityOptions;

/**
 * Verifies an XML signature.
 */
public class Verifier extends WebTool
   implements DefaultMIMETypeProvider, ErrorViewUser, ErrorProducer, OutputProviderProvider, KeyStoreDataProvider
{
   /**
    * Name used as the default icon; the other NL_ constants are XML names, attribute names or
    * parser feature names, while STR_ constants are localized messages.
    */
   private static final String NL_XMLSIGNATURE_VERIFIER = "XMLSignatureVerifier";
   private static final String STR_XML_SIGNATURE_VERIFIER = WebtoolConstants.get("xml.signature.verifier");
   private static final String NL_SIGNATURE = "Signature";
   private static final String STR_NO_SIGNATURE_ELEMENTS = WebtoolConstants.get("no.signature.elements");
   private static final String STR_NO_VALID_WS_SIGNATURE = WebtoolConstants.get("no.valid.ws.signature");
   private static final String STR_NO_KEY_INFO = WebtoolConstants.get("no.key.info.for");
   private static final String STR_NO_CERTIFICATE_SIGNATURE = WebtoolConstants.get("no.certificate.for.signature");
   private static final String STR_SIGNATURE_ELEMENT_INVALID = WebtoolConstants.get("signature.element.is.invalid");
   private static final String STR_MESSAGES = WebtoolConstants.get("messages");
   private static final String STR_PRINCIPAL_OUTPUT = WebtoolConstants.get("principal.output");
   /**
    * Standard SAX feature that turns DTD validation on or off; createSAXParser sets it.
    */
   private static final String NL_HTTP_XML_ORG = "http://xml.org/sax/features/validation";
   private static final String NL_KEY_STORE = "keyStore";
   private static final String NL_WS_SECURITY_MODE = "wsSecurityMode";
   private static final String NL_ASSERTION = "Assertion";
   /**
    * Layout version written by writeExternal; readExternal accepts 1 through this value.
    */
   private static final int VERSION = 6;

   /* initialize xml security lib */
   static{
      // Runs once when the class loads, so the XML Security library is set up before any
      // XMLSignature is built in verify.
      Init.init();
   }

   /**
    * Defines the name of the default icon 
    * for XMLSignature Verifier tool.
    */
   public static final String DEFAULT_ICON = NL_XMLSIGNATURE_VERIFIER;

   /**
    * When false and message outputs exist, hasErrorOutput returns 1 instead of 2.
    */
   protected boolean showMessages = false;

   /**
    * Receives the principals string from SAML or WS-Security checking; plain signature checking
    * never writes to it.
    */
   private ToolOutputProvider principalOutputs;
   private ErrorViewOutputProvider messageOutputs;
   /**
    * Name passed to getKeyStoreData; it is used only when useKeyStore is true, and it is renamed
    * by keyStoreDataNameChanged.
    */
   private String keyStoreDataName;
   private boolean useKeyStore = false;
   /**
    * Holds WS mode, SAML mode and the WS-Security provider; doApply reads these to choose the
    * checking path.
    */
   private WSSecurityOptions options;
   /**
    * Index of the signature verify was last working on; it lets report find the failing
    * signature's line, because the index in doApply is passed by value and stays 0 there.
    */
   private int lastSignatureIndex;

   /**
    * Construct a new Verifier.
    */
   public Verifier()
   {
      this(STR_XML_SIGNATURE_VERIFIER);
   }

   /**
    * Construct a new Verifier.
    * @param name the name of the tool.
    */
   public Verifier(String name)
   {
      super(name, DEFAULT_ICON);
      // Sets the log4j category named after Reference to OFF, which silences that class's logging
      // for the whole process, not just for this tool.
      Category cat = org.apache.log4j.Category.getInstance(Reference.class.getName());
      cat.setLevel(Level.OFF);

      // Creating both providers here means equals, getOutputProviders and writeExternal never see
      // null outputs on a new tool.
      messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
      principalOutputs = new MIMESpecificNamedToolOutputProvider(STR_PRINCIPAL_OUTPUT, MIMEType.TEXT_PLAIN, this);
      principalOutputs.setParentBranch(this);
      
      // The default options; readExternal replaces them for version 6 streams and keeps them for
      // older ones.
      options = new WSSecurityOptions(2);
   }

   /**
    * Compare this tool to the specified object.
    * The result is <code>true</code> if and only if the argument is not 
    * <code>null</code> and is a <code>Verifier</code> object that has the same values as this object.
    *
    * @param obj
    *            the object to compare with.
    * @return <code>true</code> if the objects have the same values; <code>false</code>
    *         otherwise.
    */
   public boolean equals(Object obj)
   {
      // A null argument fails this instanceof test, so it returns false without a separate null
      // check.
      if (!(obj instanceof Verifier))
         return false;

      Verifier other = (Verifier) obj;

      // Compares the outputs, the showMessages flag and the base tool state; the options, the key
      // store name and the key store flag are not compared.
      if (!principalOutputs.equals(other.principalOutputs)
          || !messageOutputs.equals(other.messageOutputs)
          || showMessages != other.showMessages
          || !toolEquals(obj))
         return false;

      return true;
   }

   public ResultWindow createResultWindow(Console console)
   {
      // The result window is the error view, because this tool's visible result is its list of
      // signature errors.
      return createErrorView(console);
   }

   protected BatchContext createBatchContext(
      BatchUsable batch,
      boolean isRecursive,
      int setupFlags,
      Context context,
      Test test,
      BatchContext parent)
      throws InterruptedException
   {
      // Passes this tool twice, as the error-producing tool and as the error-view user, so every
      // doApply call gets an ErrorOutputBatchContext to report into.
      return new ErrorOutputBatchContext(isRecursive, context, test, parent, this, this);
   }

   /**
    * @return <code>false</code>.
    */
   public boolean hasNonErrorOutput()
   {
      return false;
   }

   public int hasErrorOutput()
   {
      // Returns 1 only when messages are hidden and at least one message output is configured;
      // every other case returns 2.
      if (!showMessages && getMessageOutputs().getOutputs().hasNext())
         return 1;
      return 2;
   }

   public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException
   {
      // The cast is safe only because createBatchContext always builds an ErrorOutputBatchContext.
      ErrorOutputBatchContext errContext = (ErrorOutputBatchContext) b;
      // Success is combined in order: the context's own finish, then writing the collected
      // messages, then ending child batches; any false step makes the result false.
      success &= errContext.finish();
      success = messageOutputs.writeToOutputs(errContext, context, success);
      if (!errContext.endBatches(context, success))
         success = false;
      return success;
   }

   public boolean isSuccessIndicator()
   {
      return true;
   }

   public int hashCode()
   {
      // A constant per class keeps hashCode consistent with equals, since any two equal Verifiers
      // share it.
      return Verifier.class.hashCode();
   }

   /* accepts */

   /**
    * @return all keys of the mime managers that accepts this tool.
    */
   public ActionKey[] getManagerKeys()
   {
      MIMEManager manager = (MIMEManager) App.getApp().getFeature(MIMEManager.class);
      // The matcher delegates to accepts(MIMEType), so the manager keys returned are exactly those
      // for XML types.
      return manager.getManagerKeys(new MIMEMatcher() {
         public boolean accept(MIMEType type)
         {
            return Verifier.this.accepts(type);
         }
      });
   }

   /**
    * Check wether the <code>MIMEType</code> is of type XML.  
    * 
    * @param type
    *            a <code>MimeType</code> object.
    * @return <code>true</code> if the type is XML, <code>false</code>
    *         otherwise.
    */
   public boolean accepts(MIMEType type)
   {
      // A null type counts as not XML, so input whose type cannot be found is rejected.
      if (type == null || !type.isXML())
         return false;

      return true;
   }

   public boolean accepts(ToolUsable input)
   {
      // getType may return null, which the overload above treats as not accepted.
      return accepts(getType(input));
   }

   /**
    * Synchronized because each call resets and updates the shared lastSignatureIndex field, which
    * report later reads.
    */
   public synchronized boolean doApply(
      ToolUsable input,
      BatchContext batchContext,
      Context context)
      throws InterruptedException
   {
      ErrorOutputBatchContext errContext = (ErrorOutputBatchContext) batchContext;
      boolean ret = false;
      boolean fatal = false;
      int currentSignatureIndex = 0;
      // Reset so that a failure on this input never points at a signature index left over from a
      // previous input.
      lastSignatureIndex = 0;
      Object specific = input.getSpecific();
      boolean doPrincipalOutputs = false;
      TextUsable usable = null;

      try {
         // SAML checking takes priority over WS mode when both are set; plain checking runs only
         // when neither is set.
         if (!options.getWSMode() && !options.getDoSAMLSignature()) {
            ret = verify(input, errContext, currentSignatureIndex);
         }
         else {
            String principals;
            if (options.getDoSAMLSignature())
               principals = verifySAML(input, errContext, currentSignatureIndex);
            else
               principals = verifyWS(input, errContext);
            // A null or empty principals string counts as failure and is reported at line -1; the
            // message names WS-Security only in WS mode.
            if (principals == null || principals.length() == 0) {
               String message = options.getWSMode() ? STR_NO_VALID_WS_SIGNATURE : STR_NO_SIGNATURE_ELEMENTS;
               errContext.report(SignatureError.createSignatureError(specific, -1, message));
               ret = false;
            }
            else {
               // The text is queued for output only when at least one principal output is
               // configured; ret is true either way.
               if (!principalOutputs.isEmpty()) {
                  usable = new TextUsable(principals, MIMEType.TEXT_PLAIN);
                  doPrincipalOutputs = true;
               }
               ret = true;
            }
         }
      }
      catch (KeyStoreException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = true;
      }
      catch (XMLSignatureException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = false;
      }
      catch (XMLSecurityException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = false;
      }
      catch (IOException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = false;
      }
      catch (ParserConfigurationException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = true;
      }
      catch (SAXException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = true;
      }
      catch (NoSuchAlgorithmException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = true;
      }
      catch (CertificateException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = false;
      }
      catch (JCEException e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = true;
      }
      catch (InterruptedException e) {
         throw e;
      }
      catch (Exception e) {
         this.report(errContext, e, currentSignatureIndex, input);
         ret = false;
         fatal = false;
      }
      finally {
         // doPrincipalOutputs becomes true only after the principals have been produced, so
         // outputs are written only when checking succeeded; their result replaces ret.
         if (doPrincipalOutputs){
            ret = errContext.doFileOutputs(principalOutputs, usable, context, ret);
         }
      }

      // The final result also takes in the outputs, the fatal flag and the errors collected so
      // far, so a true ret can still turn false here.
      ret = errContext.isSuccess(principalOutputs.getOutputs(), messageOutputs.getOutputs(), ret, fatal, errContext.getErrors());
      return ret;
   }

   private void report(ErrorOutputBatchContext errContext, Throwable e, int currentSignatureIndex, ToolUsable input){
      // JCE errors are reported as they are, with no line lookup; every other exception is logged
      // and given the line of the signature that was being checked.
      if (e instanceof JCEException) {
         errContext.report(new ExceptionError((JCEException) e), true);
      }
      else {
         Logger.getLogger().warn(e);
         String message = Util.getMessage(e);
         // For example, if the third signature threw, lastSignatureIndex is 2 while the argument
         // is 0, so line lookup searches for the signature at index 2.
         int line = getLineForSignature(Math.max(currentSignatureIndex, lastSignatureIndex), input, errContext);
         errContext.report(SignatureError.createSignatureError(input.getSpecific(), line, message));
      }
   }

   /**
    * Returns true only when every signature element has key information, a certificate and a valid
    * value; each failing signature is reported and the loop goes on to the next one.
    */
   private boolean verify(ToolUsable input, ErrorOutputBatchContext errContext, int currentSignatureIndex) throws InterruptedException,
         XMLSignatureException, XMLSecurityException, IOException, ParserConfigurationException, SAXException,
         GeneralSecurityException, JCEException {
      boolean ret = true;
      Object specific = input.getSpecific();
      InputSource source = WebTool.getInputSource(input, errContext);
      
      Document doc = XMLUtil.buildDocument(source);
      Element rootElement = doc.getDocumentElement();

      // Finds signature elements in the XML Signature namespace among the root's descendants.
      NodeList sigs = rootElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", NL_SIGNATURE);
      int sigCount = sigs.getLength();
      if (sigCount == 0) {
         String message = STR_NO_SIGNATURE_ELEMENTS;
         errContext.report(SignatureError.createSignatureError(specific, 0, message));
         return false;
      }
      for (; currentSignatureIndex < sigCount; currentSignatureIndex++) {
         // Written before any step that can throw, so report can find the line of the signature
         // that failed.
         lastSignatureIndex = currentSignatureIndex;
         // The system id of the input is passed as the base URI used to resolve the signature's
         // references.
         XMLSignature signature = new XMLSignature((Element) sigs.item(currentSignatureIndex), source.getSystemId());
         KeyInfo keyInfo = signature.getKeyInfo();
         if (keyInfo == null) {
            int line = getLineForSignature(currentSignatureIndex, input, errContext);
            String message = STR_NO_KEY_INFO;
            errContext.report(SignatureError.createSignatureError(specific, line, message));
            ret = false;
         }
         else {
            X509Certificate cert = keyInfo.getX509Certificate();
            // When the key store is enabled and data is found under the stored name, the aliased
            // certificate from that store replaces the one from KeyInfo; when no data is found,
            // the KeyInfo certificate is kept.
            KeyStoreData keyStoreData = useKeyStore ? getKeyStoreData(keyStoreDataName) : null;
            if (keyStoreData != null) {
               cert = (X509Certificate) SecurityProvider.getKeyStore(keyStoreData.getCertificateStorePath(errContext),
                  keyStoreData.getCertificateStoreType(errContext), keyStoreData.getCertificateStorePassword(errContext))
                  .getCertificate(keyStoreData.getCertificateAlias(errContext));
            }
            if (cert == null) {
               String message = STR_NO_CERTIFICATE_SIGNATURE;
               int line = getLineForSignature(currentSignatureIndex, input, errContext);
               errContext.report(SignatureError.createSignatureError(specific, line, message));
               ret = false;
            }
            else {
               // Registered on each signature before its value is checked.
               signature.addResourceResolver(new ResourceResolverSpi(){
                  public boolean engineCanResolve(Attr uri, String baseURI)
                  {
                     // this resolver never resolves any reference
                     return false;
                  }

                  public XMLSignatureInput engineResolve(Attr uri, String baseURI)
                  {
                     return null;
                  }
               }
               );
               // The value is checked against the chosen certificate; a false result is reported
               // at that signature's line.
               if (!signature.checkSignatureValue(cert)) {
                  String message = STR_SIGNATURE_ELEMENT_INVALID;
                  int line = getLineForSignature(currentSignatureIndex, input, errContext);
                  errContext.report(SignatureError.createSignatureError(specific, line, message));
                  ret = false;
               }
            }
         }
      }
      return ret;
   }

   /**
    * Returns whatever principals string the provider produces; a missing provider is raised as an
    * exception, which doApply reports as non-fatal.
    */
   private String verifyWS(ToolUsable input, BatchContext errContext) throws Exception {
      InputSource source = WebTool.getInputSource(input, errContext);

      Document doc = XMLUtil.buildDocument(source);
      // Key store data is looked up even when the key store is off, but it is passed to the
      // provider only when useKeyStore is true.
      KeyStoreData keyStoreData = getKeyStoreData(keyStoreDataName);
      
      SecurityProvider wssProvider = options.getWSSProvider();
      if (wssProvider == null)
         throw new Exception(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);

      return wssProvider.verify(doc, useKeyStore ? keyStoreData : null, options, errContext);
   }

   private String verifySAML(ToolUsable input, ErrorOutputBatchContext errContext, int currentSignatureIndex) throws Exception {
      InputSource source = WebTool.getInputSource(input, errContext);
      
      Document doc = XMLUtil.buildDocument(source);
      Element elem = doc.getDocumentElement();
      
      // Only a document whose root local name is Assertion is checked; any other root returns
      // null, which doApply reports as no signature elements.
      if (!NL_ASSERTION.equals(elem.getLocalName()))
         return null;
      
      // A WS-Security provider must be configured even for SAML checking, or an exception is
      // thrown.
      SecurityProvider wssProvider = options.getWSSProvider();
      if (wssProvider == null)
         throw new Exception(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);

      return USAMLSignature.verifyAssertion(doc.getDocumentElement(), useKeyStore ? getKeyStoreData(keyStoreDataName) : null, errContext);
   }

   public boolean getWsMode()
   {
      return options.getWSMode();
   }

   /**
    * Changes the shared options object, so getOptions callers see the new mode too.
    */
   public void setWsMode(boolean wsMode)
   {
      options.setWSMode(wsMode);
   }

   public boolean getUseKeyStore()
   {
      return useKeyStore;
   }

   public void setUseKeyStore(boolean useKeyStore)
   {
      this.useKeyStore = useKeyStore;
   }

   /**
    * Returns the live options object, not a copy; changes made through it change how doApply
    * behaves.
    */
   public WSSecurityOptions getOptions()
   {
      return options;
   }

   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      // The version is checked before super.readExternal, so an unknown layout fails before
      // anything is read.
      int version = in.readIntVersion();
      if (version < 1 || version > VERSION)
         throw new UnsupportedVersion(version);
      
      super.readExternal(in);
      // Cases fall through on purpose: each newer version reads its extra fields first and then
      // the older fields below. For example, a version 4 stream reads wsMode, then both output
      // providers, then showMessages.
      switch (version) {
         case 6:
            options = WSSecurityOptions.readFrom(in);            
         case 5:
            useKeyStore = in.readBoolean("useKeyStore");
            keyStoreDataName = FileUtil.readUTF(in, "keyStoreDataName");
         case 4:
            // Before version 6 only the WS flag was stored, so the action is set to the same value
            // the constructor passes to the options.
            if (version < 6) {
               options.setWSMode(in.readBoolean("wsMode"));
               options.setAction(2);
            }
            messageOutputs = (ErrorViewOutputProvider) ToolOutputProvider.readFrom(in, this);
            principalOutputs = ToolOutputProvider.readFrom(in, this);

         case 3:
            showMessages = in.readBoolean("showMessages");
            // Versions 3 and earlier stored message outputs as a count followed by that many
            // tools, which are added to the current provider.
            if (version < 4){
               int numOutputs = in.readInt("messageOutputsSize");
                for (int i = 0; i < numOutputs; i++) {
                   messageOutputs.addOutput(Tool.readFrom(in, this)); 
                }
            }
            break;
         // Version 2 adds nothing to the base tool data.
         case 2:
            break;
         case 1:
            // Version 1 carried one extra tool, which is read so that the stream stays aligned and
            // then dropped.
            Tool.readFrom(in, this);
            break;

        default :
            throw new UnsupportedVersion(version);
      }
   }

   protected void writeExternal(SerializationOutput out) throws IOException{
     // Always writes the version 6 layout; the write order must match the order readExternal reads
     // in case 6 and the cases it falls into.
     out.writeIntVersion(VERSION);
     super.writeExternal(out);
     options.writeOn(out);
     out.writeBoolean(useKeyStore, "useKeyStore");
     FileUtil.writeUTF(out, keyStoreDataName, "keyStoreDataName");
     messageOutputs.writeOn(out);
     principalOutputs.writeOn(out);
     out.writeBoolean(showMessages, "showMessages");
   }

   public MIMEType getDefaultMIMEType()
   {
      return MIMEType.TEXT_XML;
   }

   /**
    * @see webtool.errview.ErrorViewUser#createErrorView(Console)
    */
   public ErrorView createErrorView(Console console)
   {
      // The error view comes from the application-wide factory and is named after this tool.
      ErrorOutputFactory factory =
         (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
      return factory.createErrorView(name);
   }

   public OutputProvider getMessageOutputs()
   {
      return messageOutputs;
   }

   /**
    * @see webtool.errview.ErrorViewUser#getShowMessages()
    */
   public boolean getShowMessages()
   {
      return showMessages;
   }

   /**
    * @see webtool.errview.ErrorViewUser#setShowMessages(boolean)
    */
   public void setShowMessages(boolean showMessages)
   {
      this.showMessages = showMessages;
   }

   public void addSpecificPopupMenuItems(MenuElement menu)
   {
      addSpecificPopupMenuItems(this, menu);
   }

   public String getOutputProviderName()
   {
      return STR_MESSAGES;
   }

   /**
    * @see KeyStoreDataProvider#keyStoreDataNameChanged(String, String)
    */
   public void keyStoreDataNameChanged(String oldName, String newName)
   {
      // The stored name is updated only when it matches the old name, but the change is passed to
      // every key store user among the outputs either way.
      if (StringUtil.equals(oldName, keyStoreDataName))
         keyStoreDataName = newName;

      Iterator<KeyStoreDataUser> it = getKeyStoreDataUsers();
      while (it.hasNext()) {
         KeyStoreDataUser user = (KeyStoreDataUser) it.next();
         user.keyStoreDataNameChanged(oldName, newName);
      }
   }

   /**
    * @see KeyStoreDataProvider#usesKeyStoreData(String)
    */
   public boolean usesKeyStoreData(String name)
   {
      // Two null names count as a match, assuming StringUtil.equals treats two nulls as equal, so
      // a tool with no name set would use the null data name.
      if (StringUtil.equals(keyStoreDataName, name))
         return true;
      return false;
   }

   public void addKeyStoreData(KeyStoreData data)
   {
      // Key store data is kept by the nearest KeyStoreDataOwner branch above this tool; with no
      // such owner the data is dropped.
      KeyStoreDataOwner owner = (KeyStoreDataOwner) BranchUtil.getBranch(this, KeyStoreDataOwner.class);
      if (owner != null)
         owner.addKeyStoreData(data);
   }

   public SortedSet<String> getKeyStoreDatas()
   {
      // Null, not an empty set, when no owner branch exists; isKeyStoreAvailable handles both.
      SortedSet<String> result = null;
      KeyStoreDataOwner owner = (KeyStoreDataOwner) BranchUtil.getBranch(this, KeyStoreDataOwner.class);
      if (owner != null)
         result = owner.getKeyStoreDataNames();
      return result;
   }

   public KeyStoreData getKeyStoreData(String name) throws KeyStoreException
   {
      KeyStoreData data = null;
      KeyStoreDataOwner owner = (KeyStoreDataOwner) BranchUtil.getBranch(this, KeyStoreDataOwner.class);
      // Returns null when no owner exists or the owner finds no match; verify then keeps the
      // KeyInfo certificate.
      if (owner != null)
         data = owner.findBestKeyStoreData(name);
      return data;
   }

   public boolean isKeyStoreAvailable()
   {
      Set<String> set = getKeyStoreDatas();
      if (set != null && set.size() > 0) {
         return true;
      }
      return false;
   }

   private Iterator<KeyStoreDataUser> getKeyStoreDataUsers()
   {
      // A set, so an output that appears in both providers is told about a rename only once.
      HashSet<KeyStoreDataUser> set = new HashSet<KeyStoreDataUser>();
      for (Iterator<OutputProvider> ops = getOutputProviders(); ops.hasNext();) {
         OutputProvider op = (OutputProvider) ops.next();
         for (Iterator<?> it = op.getOutputs(); it.hasNext();) {
            Object output = (Object) it.next();
            if (output instanceof KeyStoreDataUser){
               set.add((KeyStoreDataUser) output);
            }
         }
      }
      return set.iterator();
   }

   public void setKeyStoreDataName(String name)
   {
      keyStoreDataName = name;
   }

   public String getKeyStoreDataName()
   {
      return keyStoreDataName;
   }

   /**
    * 
    * @see webtool.tool.WebTool#getNewControl()
    */
   public ToolControl getNewControl()
   {
      // Each call returns a new control bound to this tool.
      return new VerifierControl(this);
   }

   /**
    * Find the line with the signature that the application failed to verify.
    * @param signatureIndex
    * @param input
    * @param errContext
    * @return the line number of the signature with index <code>signatureIndex</code>.
    */
   public int getLineForSignature(int signatureIndex, ToolUsable input, BatchContext errContext)
   {
      // Zero is returned whenever the input cannot be reopened or parsed, so line lookup never
      // throws into the error-reporting path.
      int line = 0;
      InputSource source = null;
      try {
         // The input is opened again here, separately from the document used for checking.
         source = WebTool.getInputSource(input, errContext);
      }
      catch (InterruptedException in) {
         Logger.getLogger().warn(in);
         return line;
      }
      catch (IOException io) {
         Logger.getLogger().warn(io);
         return line;
      }

      // The finder takes every parser role so that it can count signature elements and record the
      // line of the one at signatureIndex.
      SignatureFinder finder = new SignatureFinder(signatureIndex);

      try {
         XMLReader findSignature = createSAXParser(false);

         findSignature.setEntityResolver(finder);
         findSignature.setDTDHandler(finder);
         findSignature.setContentHandler(finder);
         findSignature.setErrorHandler(finder);
         // Uses a non-validating parser so that a missing DTD or a validity error does not stop
         // the search.
         findSignature.parse(source);
         line = finder.getLine();
      }
      catch (SAXException e) {
         Exception exception = e.getException();
         // A SAX error that wraps an interruption is dropped without logging; line stays 0.
         if (!(exception instanceof InterruptedException))
            Logger.getLogger().warn(e);
      }
      catch (ParserConfigurationException pc) {
         Logger.getLogger().warn(pc);
      }
      catch (IOException ie) {
         Logger.getLogger().warn(ie);
      }
      return line;
   }

   public XMLReader createSAXParser(boolean isValidate) throws SAXException, ParserConfigurationException
   {
      XMLReader reader;
      reader = XMLReaderFactory.createXMLReader();
      // isValidate turns DTD validation on or off; getLineForSignature always passes false.
      reader.setFeature(NL_HTTP_XML_ORG, isValidate);
      return reader;
   }

   public Iterator<OutputProvider> getOutputProviders()
   {
      // Principal outputs come first and message outputs second; getKeyStoreDataUsers walks them
      // in this order.
      List<OutputProvider> vec = new ArrayList<OutputProvider>(2);
      vec.add(principalOutputs);
      vec.add(messageOutputs);
      return vec.iterator();
   }

   public void writeConfigurationAttributes(Writer out, WriteContext wc) throws IOException{
      // The key store attribute is written only when the key store is in use, while the WS mode
      // attribute is always written.
      if(useKeyStore) out.write(XMLUtil.getAttribute(NL_KEY_STORE, keyStoreDataName));
      out.write(XMLUtil.getAttribute(NL_WS_SECURITY_MODE, options.getWSMode()));
   }
   
   public void writeAuxiliaryData(Writer out, WriteContext wc) throws IOException{
      // The security options are written as extra XML data after the configuration attributes.
      options.writeXML(out);
   }
   
   public boolean canAcceptDataSource(){
      return true;
   }
   
   public void addDataSources( TopBatchContext context){
      // The key store data sources are added before those of the base tool.
      KeyStoreDataUtil.addDataSources( this, context);
      super.addDataSources( context);
   }
   
   protected String getAlternateDataSourceName(){
      // The alternate name comes from the stored key store data name, even when useKeyStore is
      // false.
      return KeyStoreDataUtil.getDataSourceName( this, keyStoreDataName); 
   }
   

}
