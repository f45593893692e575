/*
 * A fixed set of five diff modes, each with a display label. Because the constructor is private,
 * modes are compared by identity. A mode is serialized as its position in MODES_SOAP, with a
 * version byte before it. MODES_GENERAL lists the first three entries of MODES_SOAP in the same
 * order, so a mode has the same index in both arrays.
 */
package webtool.diff;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

public final class DiffMode {
  private static final String STR_BINARY = WebtoolConstants.get("binary");
  private static final String NL_TEXT = "Text";
  private static final String NL_XML = "XML";
  private static final String NL_FORM_XML = "Form XML";
  private static final String NL_SOAP_RESPONSE = "SOAP Response";
  private static final String NL_BAD_DIFF_MODE = "Bad DiffMode: ";
  private static final int VERSION = 1;

  public static final DiffMode BINARY = new DiffMode(STR_BINARY);
  public static final DiffMode TEXT = new DiffMode(NL_TEXT);
  public static final DiffMode XML = new DiffMode(NL_XML);
  public static final DiffMode FORM_XML = new DiffMode(NL_FORM_XML);
  public static final DiffMode SOAP = new DiffMode(NL_SOAP_RESPONSE);

  /**
   * The order of MODES_SOAP defines the serialized form. Reordering it or inserting into it would
   * make stored indices read back as different modes.
   */
  public static final DiffMode[] MODES_GENERAL = {BINARY, TEXT, XML,};
  public static final DiffMode[] MODES_SOAP = {BINARY, TEXT, XML, SOAP, FORM_XML};

  /**
   * Index 1 in MODES_SOAP is TEXT. It is the default mode and also the fallback in getIndex().
   */
  private static final int defaultIndex = 1;

  private String description;

  private DiffMode(String description) {
    this.description = description;
  }

  public String toString() {
    return description;
  }

  /**
   * Scans MODES_SOAP by identity. If a mode is not found, it is logged and written as the default
   * index.
   */
  private int getIndex() {
    for(int i = 0; i < MODES_SOAP.length; i++) {
      if(MODES_SOAP[i] == this) {
        return i;
      }
    }
    AppLogger.firewall(NL_BAD_DIFF_MODE + this);
    return defaultIndex;
  }

  public static DiffMode getDefault() {
    return MODES_SOAP[defaultIndex];
  }

  public static DiffMode readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int version = in.readByteVersion();
    // Only version 1 is accepted; any other version throws UnsupportedVersion.
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    int index = in.readByte("index");
    in.endClass();
    // Indices 0 to 4 map back to the shared instances, and anything outside that range fails with
    // an IOException.
    if (index >= 0 && index < MODES_SOAP.length) {
      return MODES_SOAP[index];
    } else {
      throw new IOException(WebtoolConstants.get("unsupported.index.compound",
                                                 Integer.toString(index)));
    }
  }

  /**
   * Must mirror readFrom: class start, version byte, one index byte, class end.
   */
  public void writeOn(SerializationOutput out) throws IOException {
      out.startClass(this);
      out.writeByteVersion(VERSION);
      out.writeByte(getIndex(), "index");
      out.endClass();
  }
}
