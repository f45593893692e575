package com.ellelia.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The XMLGenerator command line writes a well-formed SOAP response with the asked number of
 * records.
 */
public class XMLGeneratorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesWellFormedDocumentWithTheAskedRecords() throws Exception {
    File file = new File(folder.getRoot(), "big.xml");
    XMLGenerator.main(new String[] {"3", file.getAbsolutePath()});
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(file);
    assertEquals("Envelope", doc.getDocumentElement().getLocalName());
    assertEquals(3, doc.getElementsByTagName("location").getLength());
  }
}
