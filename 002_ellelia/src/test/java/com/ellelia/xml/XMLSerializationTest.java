package com.ellelia.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellelia.snmp.SNMPData;
import com.ellelia.util.SerializationOutputContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/**
 * Rules of the XML form the program saves its files in: values equal to their defaults are left
 * out, list items are told apart by index, and a null string differs from the text "null".
 */
public class XMLSerializationTest {

  private static XMLSerializationInput roundTrip(ByteArrayOutputStream bytes) throws Exception {
    return new XMLSerializationInput(new ByteArrayInputStream(bytes.toByteArray()), null);
  }

  private static XMLSerializationOutput output(ByteArrayOutputStream bytes) throws Exception {
    return new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "root"));
  }

  @Test
  public void listItemsWithValuesLeftOutReadBackIntoTheirOwnItems() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = output(bytes);
    out.startList("item", 2);
    out.prepareForListItem();
    out.writeInt(1, "a");
    out.writeInt(0, "b");
    out.prepareForListItem();
    out.writeInt(3, "a");
    out.writeInt(2, "b");
    out.endList();
    out.writeInt(9, "after");
    out.close();

    XMLSerializationInput in = roundTrip(bytes);
    assertEquals(2, in.startList("item"));
    in.prepareForListItem();
    assertEquals(1, in.readInt("a"));
    assertEquals(0, in.readInt("b"));
    in.prepareForListItem();
    assertEquals(3, in.readInt("a"));
    assertEquals(2, in.readInt("b"));
    in.endList();
    assertEquals(9, in.readInt("after"));
  }

  @Test
  public void nullStringAndTheTextNullStayApart() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = output(bytes);
    out.writeString((String) null, "missing");
    out.writeString("null", "text");
    out.writeString("a <b> & \"c\"\n", "markup");
    out.close();

    XMLSerializationInput in = roundTrip(bytes);
    assertNull(in.readString("missing"));
    assertEquals("null", in.readString("text"));
    assertEquals("a <b> & \"c\"\n", in.readString("markup"));
  }

  private static class SNMPEntry extends SNMPData {
    SNMPEntry(String oid) {
      oidString = oid;
    }

    String oid() {
      return oidString;
    }
  }

  @Test
  public void snmpEntryKeepsItsObjectIdWhenSaved() throws Exception {
    SNMPEntry saved = new SNMPEntry(".1.3.6.1.2.1.1.3.0");
    saved.setID("sysUpTime");
    saved.setTitle("Up time");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = output(bytes);
    out.startClass(saved);
    saved.writeExternal(out);
    out.endClass();
    out.close();

    SNMPEntry read = new SNMPEntry(null);
    XMLSerializationInput in = roundTrip(bytes);
    in.startClass();
    read.readExternal(in);
    assertEquals(".1.3.6.1.2.1.1.3.0", read.oid());
    assertEquals("Up time", read.getTitle());
  }
}
