package com.ellelia.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.xerces.xs.XSModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class SchemaUtilTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void anonymousSimpleTypeGetsItsNamedBaseTypeValue() throws Exception {
    File xsd = folder.newFile("a.xsd");
    Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='n'>"
        + "<xs:simpleType><xs:restriction base='xs:int'/></xs:simpleType></xs:element></xs:schema>").getBytes("UTF-8"));
    XSModel model = SchemaUtil.createXSModelBySchemaLocation(xsd.toURI().toString());
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(doc.createElement("root"));
    assertEquals("0", SchemaUtil.createElement(model.getElementDeclaration("n", null), doc.getDocumentElement()).getTextContent());
  }
}
