package com.ellelia.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.file.FileUtil;
import java.io.StringReader;
import org.junit.Test;

public class XMLUtilTest {

  @Test
  public void attemptBeautifyGivesBackTextThatIsNotXml() throws Exception {
    assertEquals("not xml", FileUtil.getContents(XMLUtil.attemptBeautify(new StringReader("not xml"))));
  }

  @Test
  public void isGoodXMLTakesADoctypeOnlyWhenDTDsAreAllowed() {
    String xml = "<!DOCTYPE a [<!ELEMENT a (#PCDATA)>]><a>x</a>";
    assertTrue(XMLUtil.isGoodXML(xml, true));
    assertFalse(XMLUtil.isGoodXML(xml, false));
  }
}
