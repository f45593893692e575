package webtool.xml.encryption;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.xml.xpath.LocalXPathExpression;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.environment.StaticVariableResolver;
import webtool.environment.StaticVariableResolverUtil;
import webtool.security.KeyStoreData;
import webtool.security.SSLUtil;

/**
 * Security provider used for Web Services encryption/signing.
 * 
 */

public abstract class SecurityProvider {
	 public static final String NL_BST_DIRECT_REFERECE =
	      "X509 BinarySecurityToken";
	   
	   protected static final String NL_ISSUER_SERIAL      = "X509 IssuerSerial";
	   protected static final String NL_X509_KEY_IDENTIFIER = "X509 KeyIdentifier";
	   protected static final String NL_SKI_KEY_IDENTIFIER = "SKI KeyIdentifier";
	   protected static final String NL_THUMBPRINT_KEY_IDENTIFIER = "Thumbprint KeyIdentifier";
	   
	   /**
	    * Key identifier choices offered for signing and encryption, in this order; the thumbprint
	    * constant is defined above but not listed.
	    */
	   public static final String[] KEY_IDENTIFIER_TYPES = {
	      NL_BST_DIRECT_REFERECE,
	      NL_ISSUER_SERIAL,
	      NL_X509_KEY_IDENTIFIER,
	      NL_SKI_KEY_IDENTIFIER
	   };
	   
	   public static final String STR_WS_MODE_NOT_SUPPORTED =
	      WebtoolConstants.get("ws.mode.not.supported");
	   public static final String STR_JCE_UNLIMITED_INSTRUCTIONS =
		      WebtoolConstants.get("jce.unlimited.instructions");

		/**
		 * default XPATH for assertion element use in WS signing - SAML
		 */
		private static final String NL_ASSERTION_XPATH="/*/*/*/*:Assertion";
		/**
		 * Matches an Assertion element exactly four levels deep under any namespace prefix, e.g.
		 * Envelope/Header/Security/Assertion.
		 */
		private static final LocalXPathExpression ASSERTION_XPATH =  new LocalXPathExpression(NL_ASSERTION_XPATH);
		
  public abstract Document encrypt(Document results, ElementSelectionData targets, 
		  boolean bodyAlso, Encryption encryption, 
		  KeyStoreData recipient,
		  WSSecurityOptions wsSecurityOptions,	
          BatchContext bc, Branch parent) throws Exception;
  
  public abstract Document encrypt(Document results, ElementSelectionData targets, 
		  boolean bodyAlso, Encryption encryption, KeyStoreData recipient,
          WSSecurityOptions wsSecurityOptions,
          String keyidentifier,  BatchContext bc, Branch parent) throws Exception;
  
  public abstract Document decrypt(Document results,  ElementSelectionData targets,
		  KeyStoreData privateData,
		  WSSecurityOptions wsSecurityOptions, BatchContext bc) throws Exception;
  
  public abstract Document decrypt(Document results,  ElementSelectionData targets,
		  KeyStoreData privateData,KeyStoreData elementData,
		  WSSecurityOptions wsSecurityOptions,  BatchContext bc) throws Exception;
  
  
  /**
   * Do the signing integration point.
   */
  public abstract  Document sign(Document results, ElementSelectionData targets,
          boolean bodyAlso,KeyStoreData keyStoreData, KeyStore pks,
          String signMethodUri, String canonicalizationUri,
          WSSecurityOptions wsSecurityOptions,
          String signatureKeyIdentifier, boolean doMsUsernameToken,
	      BatchContext bc, Branch parent) throws Exception;
  
  
  
	/**
	 * Transport binding signing; returns null unless a subclass overrides it.
	 */
	public Document signTransportBindingCommonCase(Document doc, ElementSelectionData target, boolean bodyAlso,
			KeyStoreData pks,
			KeyStore server, String algorithmURI, WSSecurityOptions wsso, boolean doMsUsernameToken,
			int selectNo,BatchContext bc)
	throws Exception
	{
		return null;
	}

   /**
    * Default does not sign: it logs a firewall message and hands back the document unchanged.
    */
   public Document signDK(Document doc, ElementSelectionData target,
		   boolean bodyAlso,
           KeyStoreData pks,KeyStore server, KeyStoreData clientData,
           KeyStore client,
           String ks, String algorithmURI, WSSecurityOptions wsso, BatchContext bc, Branch parent) throws Exception
   {
	   AppLogger.firewall("NYI - should override");
      return doc;
   }
   
   public abstract Document signUT(Document doc, ElementSelectionData selectionData,
		   boolean bodyAlso,String user, String password, WSSecurityOptions wsso,
           BatchContext bc, Branch parent)  throws Exception;

   public abstract Document signSA(Document doc, ElementSelectionData target,
		   boolean bodyAlso, KeyStoreData serverData,
           KeyStore serverStore, KeyStoreData clientData,
           KeyStore clientStore, String algorithmURI,String canonicalizationUri,  WSSecurityOptions wsso,
           BatchContext bc,  Branch parent)  throws Exception;
   

   public abstract  String verify(Document document,
		  KeyStoreData keyStoreData,
		  WSSecurityOptions wsso,  BatchContext bc) throws Exception;

   public abstract String getDefaultWsseNS();  
   public abstract String getDefaultWsuNS();
   public abstract String[] getAllWsseURIs();
   public abstract String[] getAllWsuURIs();

   // convenience method for factory use
   public static SecurityProvider getWSS4J11Provider()
   {
	   final String NL_CLASS_NAME="webtool.soap.security.WSS4J11Provider";
      return getWSS4JProvider(NL_CLASS_NAME);
   }
   
   // convenience method for factory use
   public static SecurityProvider getWSS4J15Provider()
   {
	   final String NL_CLASS_NAME="webtool.soap.security.WSS4J15Provider";
      return getWSS4JProvider(NL_CLASS_NAME);
   }
   
   // convenience method for factory use
   public static SecurityProvider getWSS4J16Provider()
   {
	   final String NL_CLASS_NAME="webtool.soap.security.WSS4JProvider";
      return getWSS4JProvider(NL_CLASS_NAME);
   }
   
   /**
    * Loads the implementation by name so this package compiles without the WSS4J classes.
    */
   private static SecurityProvider getWSS4JProvider(
         String className)
   {
      // Stays null when the class cannot be loaded or instantiated, so every factory method can
      // return null.
      SecurityProvider security = null;
      try
      {
         Class implClass = Class.forName(className);
         security = (SecurityProvider) implClass.newInstance();
      }
      catch (Exception e)
      {
         WebtoolApp app = WebtoolApp.getWebtoolApp();
         // The failure is logged except when the application is named "MelriRix" or runs as the
         // rule wizard.
         if (!("MelriRix".equals(app.getName()) || app.isRuleWizard()))
         {
            AppLogger.logException(e);
         }
      }
      return security;
   }
   
   public  abstract int getKeyIdentifierType(Object o);
   public abstract String getKeyIdentifierType(int i);
   
  
   
   /**
    * Get the available aliases from the store at the specified location.
    * @param storePath the key store file path.  Can handle relative paths
    *                  (relative to the baseline location).
    * @param storeType the key store type.
    * @param storePass the key store password.
    * @param keyEntriesOnly true to return only aliases of key entries.
    * @return a vector of aliases in the specified key store.
    */
   public static Vector<String> getAvailableAliases(RelativeLocation storePath,
                                          String storeType, String storePass,boolean keyEntriesOnly)
      throws NoSuchAlgorithmException, CertificateException, IOException,
         KeyStoreException, NoSuchProviderException, JCEException
   {
      Vector<String> ret = new Vector<String>();
      // A null store path yields a null store, which gives an empty alias list rather than an
      // error.
      KeyStore store = getKeyStore(storePath, storeType, storePass);
      if (store == null)
      {
         return ret;
      }
      Enumeration<String> enumr = store.aliases();
      while (enumr.hasMoreElements())
      {
         String alias = (String) enumr.nextElement();
         if (keyEntriesOnly)
         {
            // With keyEntriesOnly, certificate-only entries are skipped and only aliases that hold
            // a key are returned.
            if (! store.isKeyEntry(alias))
            {
               continue;
            }
         }
         ret.add(alias);
      }
      return ret;
   }

   /**
    * Get the specified key store.
    * @param storePath the key store file path.  Can handle relative paths
    *                  (relative to the baseline location).
    * @param storeType the key store type.
    * @param storePass the key store password.
    * @return the key store.
    */
   public static KeyStore getKeyStore(RelativeLocation storePath,
                                            String storeType, String storePass)
      throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
         CertificateException, IOException, JCEException
   {
      // No path means no store; callers must handle a null result.
      if (storePath == null)
      {
         return null;
      }
      KeyStore ks = SSLUtil.getKeyStoreInstance(storeType);

      InputStream storeStream = null;
      BaseLocation location = storePath.getFile(
         StaticVariableResolver.getInstance());
      storeStream = location.openInputStream();

      try
      {
         // If password is null substitute an empty string.
         storePass = (storePass == null) ? "" :
            StaticVariableResolverUtil.resolve(
              storePass, true, storePath);
         ks.load(storeStream, storePass.toCharArray());
      }
      catch (SecurityException ioe)
      {
         // JCE-related failures are rewrapped as JCEException so callers can tell them apart;
         // others are rethrown unchanged.
         if (JCEException.isJceRelated(ioe))
         {
            throw new JCEException(ioe);
         }
         else
         {
            throw ioe;
         }
      }
      catch (IOException ioe)
      {
         if (JCEException.isJceRelated(ioe))
         {
            throw new JCEException(ioe);
         }
         else
         {
            throw ioe;
         }
      }
      catch (ClassCastException e)
      {
         // A ClassCastException during load is reported as an IOException carrying its message.
         throw new IOException(WebtoolConstants.get(
                 "key.store.error.compound", e.getMessage()));
      }
      finally
      {
         if (storeStream != null)
         {
            storeStream.close();
         }
      }
      return ks;
   }

   /**
    * When signing SAML, find the Assertion element in the envelope.
    * Domain-specific, to be used in concrete subclass of SecurityProvider.
    * @param envelope the document to search.
    * @return the first Assertion element.
    * @throws IOException if no Assertion element is found.
    */
   public static Element getAssertionElement(Document envelope) throws IOException
   {
       XPathExpression expression = ASSERTION_XPATH.get();
       try
       {
           NodeList nodeList = (NodeList) expression.evaluate(envelope,
                   XPathConstants.NODESET);
           // Only the first match is used; a first node that is not an Element counts as not
           // found.
           if (nodeList.getLength() > 0)
           {
               Node firstNode = nodeList.item(0);
               if (firstNode instanceof Element)
                  {
                  return (Element) firstNode;
               }
           }
       }
       catch (XPathExpressionException e)
       {
           // Only log here; an evaluation failure ends in the
           // missing assertion exception below.
           Logger.getLogger().warn(e);
       }
       // Reached both on no match and after an evaluation error, so callers see a single failure
       // type.
       throw new IOException(
               "missing SAML assertion: " + NL_ASSERTION_XPATH);
   }
}
