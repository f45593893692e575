package webtool.xml.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.TopBatchContext;
import com.ellelia.xml.XMLUtil;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import webtool.security.KeyStoreDataProvider;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.sort.XMLSort;

/**
 * XML encryption, one level below EncryptionTool: the tool's options class needs the
 * running application, so the symmetric encryption it delegates to is driven directly. An element
 * encrypted with the user's key is decrypted with the same key.
 */
public class EncryptionToolTest {

  @Test
  public void elementEncryptedWithAUserKeyDecryptsWithIt() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(
        new InputSource(new StringReader("<order><card>4111-2222</card></order>")));
    // The batch context of an XML tool, where errors of the encryption are reported.
    ErrorOutputBatchContext bc = (ErrorOutputBatchContext)
        new XMLSort().beginBatch(null, false, 0, null, null, TopBatchContext.create());

    Element card = (Element) doc.getElementsByTagName("card").item(0);
    assertTrue(encryption().encryptElementAndReplace(doc, card, bc));
    String encrypted = XMLUtil.toString(doc.getDocumentElement());
    assertTrue(encrypted, encrypted.contains("EncryptedData"));
    assertFalse(encrypted, encrypted.contains("4111-2222"));

    Element data = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);
    assertTrue(encryption().decryptAndReplace(doc, data, bc));
    assertEquals("4111-2222", doc.getElementsByTagName("card").item(0).getTextContent());
  }

  @Test
  public void elementEncryptedWithAGeneratedKeyIsEncrypted() throws Exception {
    Document doc = parse("<order><card>4111-2222</card></order>");
    AES128Encryption aes = new AES128Encryption();
    aes.setKeySource(3);
    assertTrue(aes.encryptElementAndReplace(doc, (Element) doc.getElementsByTagName("card").item(0), context()));
    assertFalse(XMLUtil.toString(doc.getDocumentElement()).contains("4111-2222"));
  }

  @Test
  public void contentDecryptionDecryptsEveryEncryptedChild() throws Exception {
    Document doc = parse("<order><a>1</a><b>2</b><c>3</c></order>");
    ErrorOutputBatchContext bc = context();
    for (String name : new String[] {"a", "b", "c"}) {
      encryption().encryptElementAndReplace(doc, (Element) doc.getElementsByTagName(name).item(0), bc);
    }
    // Target 1 decrypts the content of the selected element: here all three children.
    new Decrypter(new ElementSelectionInfoProvider(Collections.singletonList(new ElementSelection(1, "/order"))
        .iterator(), doc, null), encryption(), doc).perform(bc);
    assertEquals("<order><a>1</a><b>2</b><c>3</c></order>", XMLUtil.toString(doc.getDocumentElement()));
  }

  @Test
  public void changingTheKeyTransportKeepsTheBlockAlgorithm() {
    EncryptionMethod method = new EncryptionMethod((KeyStoreDataProvider) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {KeyStoreDataProvider.class}, (proxy, m, args) -> null));
    AsymmetricEncryption rsa = (AsymmetricEncryption) method.getEncryption();
    rsa.setBlockEncryption(new AES128Encryption(rsa.getKeyStoreDataProvider()));
    AsymmetricAlgorithmPanel panel = (AsymmetricAlgorithmPanel) rsa.createControl();
    panel.setEncryptionMethod(method);
    panel.symEncryptionControl.setEncryptionMethod(method);
    panel.keyTransportAlgorithmsBox.setSelectedItem("RSA-OAEP");
    panel.apply();
    assertEquals("RSA-OAEP AES 128", method.getEncryption().getAlgorithmName() + " " + method.getEncryption().getBlockAlgorithmName());
  }

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  private static ErrorOutputBatchContext context() throws Exception {
    return (ErrorOutputBatchContext) new XMLSort().beginBatch(null, false, 0, null, null, TopBatchContext.create());
  }

  private static Encryption encryption() {
    AES128Encryption aes = new AES128Encryption();
    aes.setKeySource(Encryption.EXPLICIT_KEY);
    // AES 128 takes the bytes of the user's key as they are, so the key is 16 characters long.
    aes.setUserKey("sixteen-byte-key");
    return aes;
  }
}
