package com.ellelia.xml;

import static org.junit.Assert.assertEquals;

import com.ellelia.file.FileUtil;
import java.io.StringReader;
import org.junit.Test;

public class XMLUtilTest {

  @Test
  public void attemptBeautifyGivesBackTextThatIsNotXml() throws Exception {
    assertEquals("not xml", FileUtil.getContents(XMLUtil.attemptBeautify(new StringReader("not xml"))));
  }
}
