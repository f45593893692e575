package com.ellelia.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The DOMtreeBeautifier command line rewrites a file in place, indented, with the same content.
 */
public class DOMtreeBeautifierTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rewritesTheFileIndentedWithTheSameContent() throws Exception {
    File file = folder.newFile("doc.xml");
    Files.write(file.toPath(), "<a><b>  text  </b>   <c><d/></c></a>".getBytes(StandardCharsets.UTF_8));
    PrintStream old = System.out;
    System.setOut(new PrintStream(new ByteArrayOutputStream()));
    try {
      DOMtreeBeautifier.main(new String[] {file.getAbsolutePath()});
    } finally {
      System.setOut(old);
    }
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("\n <b>text</b>\n <c>\n  <d/>\n </c>\n</a>"));
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    assertEquals("text", doc.getElementsByTagName("b").item(0).getTextContent());
  }
}
