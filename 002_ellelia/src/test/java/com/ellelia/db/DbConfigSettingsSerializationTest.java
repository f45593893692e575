package com.ellelia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/**
 * Saved secrets: database settings written through the XML serialization the program saves with
 * read back equal, and the saved text does not hold the password or driver in the clear.
 */
public class DbConfigSettingsSerializationTest {

  @Test
  public void savedSettingsReadBackEqualWithoutPlainSecrets() throws Exception {
    DbConfigSettings settings = new DbConfigSettings();
    settings.setDriver("org.example.SecretDriver");
    settings.setUrl("jdbc:example://127.0.0.1/db");
    settings.setUsername("tester");
    settings.setPassword("Pa55-w0rd!");

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "dbSettings"));
    settings.writeOn(out);
    out.flush();
    String xml = bytes.toString("UTF-8") + XMLUtil.closeElement("dbSettings");

    assertFalse(xml, xml.contains("Pa55-w0rd!"));
    assertFalse(xml, xml.contains("SecretDriver"));
    assertTrue(xml, xml.contains("tester"));

    XMLSerializationInput in = new XMLSerializationInput(
        new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
    DbConfigSettings read = (DbConfigSettings) ConnectionSettings.readFrom(in);
    assertEquals(settings, read);
    assertEquals("Pa55-w0rd!", read.getPassword());
    assertEquals("org.example.SecretDriver", read.getDriver());
  }
}
