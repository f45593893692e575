/*
 * Holds the WS-Security settings for one signing, verifying, encrypting or decrypting action and
 * turns them into three forms: a versioned binary stream (writeOn and readFrom wrapping
 * writeExternal and readExternal), a WSSecurityOptions XML element (writeXML) and a panel
 * (createControl). An emulation mode code plus a version index choose the namespace URIs and which
 * of three statically loaded security providers applies. The static getWsseNS and geWsuNS map the
 * same codes to namespaces, and their EMULATION_OASIS results become the default wsse and wsu URIs
 * of new instances. readExternal accepts each stream version from 1 up to VERSION by falling
 * through from the newest layout to older ones, so fields an old stream lacks keep their initial
 * values.
 */
package webtool.xml.encryption;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;

import webtool.xml.XMLConstants;

/**
 * General options for WS-Security.
 */
public class WSSecurityOptions {

  /**
   * Namespace URIs returned by getWsseNS and geWsuNS for the non-OASIS emulation codes; each
   * NL_WSS_NS_ constant pairs with the NL_WSU_NS_ constant of the same suffix.
   */
  private static final String  NL_WSS_NS_2004_01   = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  private static final String  NL_WSS_NS_2003_06   = "http://schemas.xmlsoap.org/ws/2003/06/secext";

  private static final String  NL_WSS_NS_2002_07   = "http://schemas.xmlsoap.org/ws/2002/07/secext";

  private static final String  NL_WSU_NS_2004_01   = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

  private static final String  NL_WSU_NS_2003_06   = "http://schemas.xmlsoap.org/ws/2003/06/utility";

  private static final String  NL_WSU_NS_2002_07   = "http://schemas.xmlsoap.org/ws/2002/07/utility";

  private static final String  STR_EMULATION_MODE_CUSTOM = XMLConstants.get("custom");

  private static final String  NL_EMULATION_MODE_OASIS = "OASIS";

  private static final String  NL_EMULATION_MODE_WSS4J = "WSS4J";

  private static final String  NL_EMULATION_MODE_WEBLOGIC = "BEA WebLogic";

  private static final String  NL_EMULATION_MODE_WEBSPHERE = "IBM WebSphere";

  private static final String  NL_EMULATION_MODE_DOTNET = "Microsoft .NET";

  /**
   * Version labels grouped per mode in the *_VERSIONS arrays below; a stored emulationVersion is
   * an index into the array of the current mode.
   */
  private static final String  NL_VERSIONS_OASIS_1_0 = "1.0 (Standard 200401, March 2004)";

  private static final String  NL_VERSIONS_OASIS_1_1 = "1.1 (Standard, February 2006)";

  private static final String  NL_VERSIONS_WSS4J_1_0 = "1.0/1.1";

  private static final String  NL_VERSIONS_WSS4J_1_5_1 = "1.5.1";

  private static final String  NL_VERSIONS_WSS4J_1_6_7 = "1.6.7";

  private static final String  NL_VERSIONS_WEBLOGIC_8_1_SP2 = "8.1 SP2";

  private static final String  NL_VERSIONS_WEBLOGIC_8_1_SP3 = "8.1 SP3";

  private static final String  NL_VERSIONS_WEBSPHERE_5_1 = "5.1";

  private static final String  NL_VERSIONS_WSE_1_0_SP1 = "WSE 1.0 SP1";

  private static final String  NL_VERSIONS_WSE_2_0_SP1 = "WSE 2.0 SP1/SP2/SP3";

  /**
   * Attribute names and the opening tag written by writeXML.
   */
  private static final String  NL_FORM             = "form";

  private static final String  NL_ACTOR            = "actor";

  private static final String  NL_MUST_UNDERSTAND1 = "addMustUnderstand1";

  private static final String  NL_ADD_TIMESTAMP    = "addTimestamp";

  private static final String  NL_SIGN_TIMESTAMP   = "signTimestamp";

  private static final String  NL_EMULATE_MODE     = "emulateMode";

  private static final String  NL_EMULATE_VERSION  = "emulateVersion";

  private static final String  NL_WSSE_URI_ATTR    = "wsseURI";

  private static final String  NL_WSU_URI_ATTR     = "wsuURI";

  private static final String  NL_STRICT           = "strictCompliance";

  private static final String  NL_WS_SECURITY_OPTIONS = "<WSSecurityOptions";

  /**
   * Byte version written first by writeExternal and the highest that readExternal accepts; raising
   * it needs a matching case at the top of readExternal's switch.
   */
  private static final int     VERSION             = 10;

  /**
   * Action codes kept in the action field; this class only stores and serializes them.
   */
  public static final int      ACTION_SIGNATURE    = 1;

  public static final int      ACTION_VERIFICATION = 2;

  public static final int      ACTION_ENCRYPTION   = 3;

  public static final int      ACTION_DECRYPTION   = 4;

  private static final int     DEFAULT_ACTION      = ACTION_SIGNATURE;

  /**
   * Emulation codes double as indexes into EMULATION_MODES and select the branch in getWsseNS,
   * geWsuNS, getVersionItems and getWSSProvider.
   */
  public static final int      EMULATION_CUSTOM    = 0;

  public static final int      EMULATION_OASIS     = 1;

  public static final int      EMULATION_WSS4J     = 2;

  public static final int      EMULATION_BEA       = 3;

  public static final int      EMULATION_IBM       = 4;

  public static final int      EMULATION_DOTNET    = 5;

  private static final int     DEFAULT_EMULATION_MODE = EMULATION_OASIS;

  /**
   * Order must match the EMULATION_ codes 0 to 5, because getEmulationModeAsString indexes this
   * array directly; only the custom label comes from XMLConstants instead of a literal.
   */
  public static final String[] EMULATION_MODES = {
    STR_EMULATION_MODE_CUSTOM,
    NL_EMULATION_MODE_OASIS,
    NL_EMULATION_MODE_WSS4J,
    NL_EMULATION_MODE_WEBLOGIC,
    NL_EMULATION_MODE_WEBSPHERE,
    NL_EMULATION_MODE_DOTNET
  };

  /**
   * Index 1 of OASIS_VERSIONS, and indexes 1 and 2 of WSS4J_VERSIONS, are the ones getWSSProvider
   * tests to pick a newer provider.
   */
  protected static final String[] OASIS_VERSIONS = {NL_VERSIONS_OASIS_1_0, NL_VERSIONS_OASIS_1_1};

  protected static final String[] WSS4J_VERSIONS = {NL_VERSIONS_WSS4J_1_0, NL_VERSIONS_WSS4J_1_5_1, NL_VERSIONS_WSS4J_1_6_7};

  protected static final String[] BEA_VERSIONS = {NL_VERSIONS_WEBLOGIC_8_1_SP2, NL_VERSIONS_WEBLOGIC_8_1_SP3};

  protected static final String[] IBM_VERSIONS = {NL_VERSIONS_WEBSPHERE_5_1};

  protected static final String[] MS_VERSIONS = {NL_VERSIONS_WSE_1_0_SP1, NL_VERSIONS_WSE_2_0_SP1};

  /**
   * Loaded once at class initialization; a null wss4j11 makes isWSModeAvailable false and both
   * namespace lookups return empty strings.
   */
  private static final SecurityProvider wss4j11 = SecurityProvider
          .getWSS4J11Provider();

  private static final SecurityProvider wss4j15 = SecurityProvider
          .getWSS4J15Provider();

  private static final SecurityProvider wss4j16 = SecurityProvider
          .getWSS4J16Provider();

  /**
   * For EMULATION_BEA and EMULATION_DOTNET, version 0 selects the older secext namespace and any
   * other value the newer one, so getWsseNS(EMULATION_BEA, 1) gives the newer URI. The version is
   * ignored for the other codes, and EMULATION_OASIS, custom and unknown codes all get the wss4j11
   * default.
   */
  public static String getWsseNS(int vendor, int version) {
    // Without the base provider no namespace is offered, so callers get an empty string instead of
    // a URI.
    if (wss4j11 == null) {
      return "";
    }
    if (vendor == EMULATION_OASIS) {
      return wss4j11.getDefaultWsseNS();
    } else if (vendor == EMULATION_BEA) {
      if (version == 0) {
        return NL_WSS_NS_2002_07;
      } else {
        return NL_WSS_NS_2004_01;
      }
    } else if (vendor == EMULATION_DOTNET) {
      if (version == 0) {
        return NL_WSS_NS_2002_07;
      } else {
        return NL_WSS_NS_2004_01;
      }
    } else if (vendor == EMULATION_IBM) {
      return NL_WSS_NS_2003_06;
    } else if (vendor == EMULATION_WSS4J) {
      return NL_WSS_NS_2004_01;
    } else {
      return wss4j11.getDefaultWsseNS();
    }
  }

  /**
   * Mirrors getWsseNS branch for branch, returning the utility namespace paired with each secext
   * one, so the two lookups must change together.
   */
  public static String geWsuNS(int vendor, int version) {
    if (wss4j11 == null) {
      return "";
    }
    if (vendor == EMULATION_OASIS) {
      return wss4j11.getDefaultWsuNS();
    } else if (vendor == EMULATION_BEA) {
      if (version == 0) {
        return NL_WSU_NS_2002_07;
      } else {
        return NL_WSU_NS_2004_01;
      }
    } else if (vendor == EMULATION_DOTNET) {
      if (version == 0) {
        return NL_WSU_NS_2002_07;
      } else {
        return NL_WSU_NS_2004_01;
      }
    } else if (vendor == EMULATION_IBM) {
      return NL_WSU_NS_2003_06;
    } else if (vendor == EMULATION_WSS4J) {
      return NL_WSU_NS_2004_01;
    } else {
      return wss4j11.getDefaultWsuNS();
    }
  }

  /**
   * Returns the base provider whatever the emulation settings; getWSSProvider makes the
   * per-instance choice.
   */
  public static SecurityProvider getWSS10Provider() {

    return wss4j11;
  }

  /**
   * Returns the shared static arrays themselves, so writing into a result changes the labels for
   * every caller. Custom has no versions and gets null, as does an unknown code after it is
   * reported through AppLogger.firewall.
   */
  public static String[] getVersionItems(int emulation) {
    switch (emulation) {
    case EMULATION_OASIS:
      return OASIS_VERSIONS;
    case EMULATION_WSS4J:
      return WSS4J_VERSIONS;
    case EMULATION_BEA:
      return BEA_VERSIONS;
    case EMULATION_IBM:
      return IBM_VERSIONS;
    case EMULATION_DOTNET:
      return MS_VERSIONS;
    case EMULATION_CUSTOM:
      return null;
    default:
      AppLogger.firewall("Unknown emulation code " + emulation);
      return null;
    }
  }

  /**
   * Public no-argument constructor that readFrom relies on to create the instance it then fills
   * through readExternal.
   */
  public WSSecurityOptions() {
    this(DEFAULT_ACTION);
  }

  public WSSecurityOptions(int action) {
    this.action = action;
  }

  public WSSecurityPanel createControl() {
    return new WSSecurityPanel(this);
  }

  public void setWSMode(boolean arg) {
    wsMode = arg;
  }

  public boolean getWSMode() {
    return wsMode;
  }

  public int getEmulationMode() {
    return emulationMode;
  }

  /**
   * emulationMode must be 0 to 5, since any other value indexes past EMULATION_MODES and throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getEmulationModeAsString() {
    return EMULATION_MODES[emulationMode];
  }

  public String getEmulationVersionAsString() {
    // Looks up emulationVersion in the array of the current mode, so the index must fit that
    // array: EMULATION_IBM accepts only 0 because IBM_VERSIONS has one entry.
    switch (emulationMode) {
    case EMULATION_CUSTOM:
      return "";
    case EMULATION_OASIS:
      return OASIS_VERSIONS[emulationVersion].toString();
    case EMULATION_WSS4J:
      return WSS4J_VERSIONS[emulationVersion].toString();
    case EMULATION_BEA:
      return BEA_VERSIONS[emulationVersion].toString();
    case EMULATION_IBM:
      return IBM_VERSIONS[emulationVersion].toString();
    case EMULATION_DOTNET:
      return MS_VERSIONS[emulationVersion].toString();
    default:
      AppLogger.firewall("Unknown emulation code " + emulationMode);
      return "";
    }
  }

  /**
   * Stores the code unchecked and leaves emulationVersion as it was, so the caller must keep the
   * pair valid for getEmulationModeAsString and getEmulationVersionAsString.
   */
  public void setEmulationMode(int emulation) {
    emulationMode = emulation;
  }

  public int getEmulationVersion() {
    return emulationVersion;
  }

  public void setEmulationVersion(int version) {
    emulationVersion = version;
  }

  public String getWsseUri() {
    return wsseURI;
  }

  public void setWsseURI(String uri) {
    wsseURI = uri;
  }

  public String getWsuUri() {
    return wsuURI;
  }

  public void setWsuURI(String uri) {
    wsuURI = uri;
  }

  /**
   * @deprecated only filled in when reading older serialized options
   */
  @Deprecated
  public String getCanonicalizerDeprecated() {
    return deprecatedCanon;
  }

  public void setMustUnderstand(boolean arg) {
    mustUnderstand = arg;
  }

  public boolean getMustUnderstand() {
    return mustUnderstand;
  }

  public int getKeyIdentifierType() {
    return keyIdentifierType;
  }

  public void setKeyIndentifierType(int keyType) {
    keyIdentifierType = keyType;
  }

  public String getActor() {
    return actor;
  }

  public void setActor(String act) {
    // Null is stored as an empty string; readExternal also goes through this setter, so actor
    // stays non-null after a read.
    if (act == null) {
      actor = "";
    } else {
      actor = act;
    }
  }

  public boolean getAddTimeStamp() {
    return addTimeStamp;
  }

  public void setAddTimeStamp(boolean timeStamp) {
    addTimeStamp = timeStamp;
  }

  public boolean getAddExpires() {
    return addExpires;
  }

  public void setAddExpires(boolean addExpiresElement) {
    addExpires = addExpiresElement;
  }

  public int getTimeToLive() {
    return ttl;
  }

  public void setTimeToLive(int timeToLive) {
    ttl = timeToLive;
  }

  public int getTimestampLocation() {
    return timestampLocation;
  }

  public void setTimestampLocation(int timeStampLocation) {
    timestampLocation = timeStampLocation;
  }

  public boolean getSignTimestamp() {
    return signTimestamp;
  }

  public void setSignTimestamp(boolean signTheTimestamp) {
    signTimestamp = signTheTimestamp;
  }

  public boolean getStrictCompliance() {
    return strictCompliance;
  }

  public void setStrictCompliance(boolean strict) {
    strictCompliance = strict;
  }

  public boolean getQualifyTargetIdAttribute() {
    return qualifyTargetIdAttribute;
  }

  public void setQualifyTargetIdAttribute(boolean qualify) {
    this.qualifyTargetIdAttribute = qualify;
  }

  public boolean getPrefixBSTAttributeValues() {
    return prefixBSTAttributeValues;
  }

  public void setPrefixBSTAttributeValues(boolean prefix) {
    this.prefixBSTAttributeValues = prefix;
  }

  public boolean getQualifyBSTAttributes() {
    return qualifyBSTAttributes;
  }

  public void setQualifyBSTAttributes(boolean qualify) {
    this.qualifyBSTAttributes = qualify;
  }

  public int getAction() {
    return action;
  }

  public void setAction(int action) {
    this.action = action;
  }

  public boolean isWSModeAvailable() {
    // WS mode is offered only when the base provider was loaded.
    if (wss4j11 != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Wraps the byte-versioned body from writeExternal in an outer int version 1 and the class name,
   * so readFrom can recreate the same subclass and let its override of readExternal read the body.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public SecurityProvider getWSSProvider() {
    // WSS4J index 2 picks wss4j16, and index 1 under OASIS or WSS4J picks wss4j15; every other
    // combination, including the BEA, IBM, .NET and custom codes, gets wss4j11. For example, OASIS
    // with emulationVersion 0 gives wss4j11, and with 1 it gives wss4j15.
    if (emulationMode == EMULATION_WSS4J && emulationVersion == 2) {
      return wss4j16;
    } else if ((emulationMode == EMULATION_OASIS && emulationVersion == 1)
            || (emulationMode == EMULATION_WSS4J && emulationVersion == 1)) {
      return wss4j15;
    } else {
      return wss4j11;
    }
  }

  public boolean getDoSAMLSignature() {
    return doSAMLSignature;
  }

  public void setDoSAMLSignature(boolean doSamlSig) {
    doSAMLSignature = doSamlSig;
  }

  /**
   * @deprecated only filled in when reading older serialized options
   */
  @Deprecated
  public String getKeyInfoTypeDeprecated() {
    return deprecatedKeyInfoType;
  }

  public static WSSecurityOptions readFrom(SerializationInput in)
          throws IOException, ClassNotFoundException {
    in.startClass();
    int tver = in.readIntVersion();
    // Only outer version 1 exists; the body carries its own version, which readExternal checks.
    if (tver != 1) {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    WSSecurityOptions options;
    try {
      // The named class must be WSSecurityOptions or a subclass with an accessible no-argument
      // constructor. An unknown name throws ClassNotFoundException, a wrong type throws
      // ClassCastException, and instantiation failures are rethrown as IOException keeping only
      // the message.
      Class<?> optionsClass = Class.forName(name);
      options = (WSSecurityOptions) optionsClass.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());

    }
    options.readExternal(in);
    in.endClass();
    return options;
  }

  /**
   * Writes fields in the order readExternal reads them for the newest version, starting at its
   * case 7. The deprecated key info type and canonicalizer are not written, which is why
   * readExternal reads them only below version 10; the third arguments match the defaults
   * readExternal uses for versions 9 and 10.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeBoolean(doSAMLSignature, "doSAMLSignature");
    out.writeInt(action, "action", DEFAULT_ACTION);
    out.writeBoolean(addTimeStamp, "addTimeStamp");
    out.writeInt(timestampLocation, "timestampLocation",
            DEFAULT_TIMESTAMP_LOCATION);
    out.writeBoolean(signTimestamp, "signTimestamp");
    out.writeBoolean(addExpires, "addExpires");
    out.writeInt(ttl, "ttl", DEFAULT_TTL);
    out.writeInt(emulationMode, "emulationMode", DEFAULT_EMULATION_MODE);
    out.writeInt(emulationVersion, "emulationVersion");
    out.writeUTF(wsuURI, "wsuURI", NL_WSU_URI);
    out.writeBoolean(strictCompliance, "strictCompliance", true);
    out.writeBoolean(qualifyTargetIdAttribute, "qualifyTargetIdAttribute", true);
    out.writeBoolean(prefixBSTAttributeValues, "prefixBSTAttributeValues");
    out.writeBoolean(qualifyBSTAttributes, "qualifyBSTAttributes");
    out.writeInt(keyIdentifierType, "keyIdentifierType", DEFAULT_KEY_IDENTIFIER_TYPE);
    // Written through FileUtil rather than out.writeUTF, mirroring the FileUtil.readUTF call in
    // readExternal.
    FileUtil.writeUTF(out, actor, "actor");
    out.writeBoolean(mustUnderstand, "mustUnderstand");
    out.writeUTF(wsseURI, "wsseURI", NL_WSSE_URI);
    out.writeBoolean(wsMode, "wsMode", true);
  }

  protected void readExternal(SerializationInput in) throws IOException,
          ClassNotFoundException {
    int version = in.readByteVersion();
    // Versions outside 1 to VERSION are rejected before any field is read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    // Each case reads what that version added and then falls into the older cases, so a version 10
    // stream runs from case 10 down to the break after case 2. For version 4, a leftover boolean
    // is read and dropped, then mustUnderstand, wsseURI and the canonicalizer (both defaulting to
    // empty strings), then wsMode; all other fields keep their initial values.
    switch (version) {
    // Fall throughs are all compatible updating old versions.
    case 10:
    case 9:
    case 8:
      // Versions 8 and 9 still carry the key info type string ahead of the SAML flag.
      if (version < 10) {
        deprecatedKeyInfoType = FileUtil.readUTF(in, "keyInfoType", "X509Data/X509Certificate");
      }
    case 7:
      doSAMLSignature = in.readBoolean("doSAMLSignature");
    case 6:
      // Streams below version 9 fall back to older defaults when a value is absent (0, custom
      // emulation, empty URIs), while versions 9 and 10 use the current constants.
      action = in.readInt("action", version < 9 ? 0 : DEFAULT_ACTION);
      addTimeStamp = in.readBoolean("addTimeStamp");
      timestampLocation = in.readInt("timestampLocation", DEFAULT_TIMESTAMP_LOCATION);
      signTimestamp = in.readBoolean("signTimestamp");
      addExpires = in.readBoolean("addExpires");
      ttl = in.readInt("ttl", DEFAULT_TTL);
      emulationMode = in.readInt("emulationMode",
              version < 9 ? EMULATION_CUSTOM : DEFAULT_EMULATION_MODE);
      emulationVersion = in.readInt("emulationVersion");
      wsuURI = in.readUTF("wsuURI", version < 9 ? "" : NL_WSU_URI);
      strictCompliance = in.readBoolean("strictCompliance", true);
      qualifyTargetIdAttribute = in.readBoolean("qualifyTargetIdAttribute", true);
      prefixBSTAttributeValues = in.readBoolean("prefixBSTAttributeValues");
      qualifyBSTAttributes = in.readBoolean("qualifyBSTAttributes");
    case 5:
      keyIdentifierType = in.readInt("keyIdentifierType",
              version < 9 ? 0 : DEFAULT_KEY_IDENTIFIER_TYPE);
      // Routed through setActor so a null read becomes an empty string.
      setActor(FileUtil.readUTF(in, "actor"));
    case 4:
      if (version < 5) {
        in.readBoolean(""); // value no longer used
      }
      mustUnderstand = in.readBoolean("mustUnderstand");
    case 3:
      wsseURI = in.readUTF("wsseURI", version < 9 ? "" : NL_WSSE_URI);
      if (version < 10) {
        // Version 9 falls back to the same URI deprecatedCanon starts with, and older versions to
        // an empty string.
        deprecatedCanon = in.readUTF("canonicalizer", version < 9 ? "" : "http://www.w3.org/2001/10/xml-exc-c14n#");
      }
    case 2:
      if (version < 3) {
        // Streams older than version 3 hold no canonicalizer, so a fixed URI is assumed for them.
        deprecatedCanon = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
      }
      wsMode = in.readBoolean("wsMode", true);
      break;
    // Version 1 has its own layout and does not share the fall-through: wsMode first, then a
    // string that is read and discarded.
    case 1:
      wsMode = in.readBoolean("wsMode", true);
      FileUtil.readUTF(in, "");
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Writes nothing when wsMode is off; otherwise it writes one self-closing element whose form
   * attribute is keyIdentifierType translated by wss4j11, so the base provider must be present.
   * signTimestamp is written only when addTimeStamp is set.
   */
  public void writeXML(Writer out) throws IOException {
    if (wsMode) {
      out.write(NL_WS_SECURITY_OPTIONS);
      out.write(XMLUtil.getAttribute(NL_FORM, wss4j11.getKeyIdentifierType(keyIdentifierType)));
      if (actor != null) {
        out.write(XMLUtil.getAttribute(NL_ACTOR, actor));
      }
      out.write(XMLUtil.getAttribute(NL_EMULATE_MODE, getEmulationModeAsString()));
      out.write(XMLUtil.getAttribute(NL_EMULATE_VERSION, getEmulationVersionAsString()));
      out.write(XMLUtil.getAttribute(NL_WSSE_URI_ATTR, getWsseUri()));
      out.write(XMLUtil.getAttribute(NL_WSU_URI_ATTR, getWsuUri()));
      out.write(XMLUtil.getAttribute(NL_ADD_TIMESTAMP, addTimeStamp));
      out.write(XMLUtil.getAttribute(NL_MUST_UNDERSTAND1, mustUnderstand));
      out.write(XMLUtil.getAttribute(NL_STRICT, getStrictCompliance()));
      if (addTimeStamp) {
        out.write(XMLUtil.getAttribute(NL_SIGN_TIMESTAMP, signTimestamp));
      }
      out.write("/>");
    }
  }

  /**
   * These initial values are what readExternal leaves in place for any field an older stream
   * lacks.
   */
  private boolean                     wsMode = true;

  private int                         emulationMode = DEFAULT_EMULATION_MODE;

  /**
   * Index into the version array of emulationMode; 0 fits each mode that has versions.
   */
  private int                         emulationVersion = 0;

  /**
   * Instance initializers run at construction, after the static NL_WSSE_URI and NL_WSU_URI are
   * set, so these get the OASIS defaults, or empty strings when no provider loaded.
   */
  private String                      wsseURI = NL_WSSE_URI;

  private String                      wsuURI = NL_WSU_URI;

  private boolean                     mustUnderstand = false;

  private int                         keyIdentifierType = DEFAULT_KEY_IDENTIFIER_TYPE;

  private String                      actor = "";

  private boolean                     addTimeStamp = false;

  private boolean                     addExpires = false;

  private int                         ttl = DEFAULT_TTL;

  private int                         timestampLocation = DEFAULT_TIMESTAMP_LOCATION;

  private boolean                     signTimestamp = false;

  private int                         action = DEFAULT_ACTION;

  private boolean                     strictCompliance = true;

  private boolean                     qualifyTargetIdAttribute = true;

  private boolean                     qualifyBSTAttributes = false;

  private boolean 		      prefixBSTAttributeValues = false;

  private boolean                     doSAMLSignature = false;

  /**
   * Kept only to expose values from older streams through the deprecated getters; writeExternal
   * never writes them.
   */
  private String                      deprecatedCanon = "http://www.w3.org/2001/10/xml-exc-c14n#";

  private String                      deprecatedKeyInfoType = "X509Data/X509Certificate";

  public static final int             DEFAULT_KEY_IDENTIFIER_TYPE = 1;

  /**
   * Initial ttl, also the fallback passed for ttl by writeExternal and readExternal.
   */
  private static final int            DEFAULT_TTL = 300;

  /**
   * Values for timestampLocation.
   */
  public static final int             TIMESTAMP_IN_SECURITY  = 0;

  public static final int             TIMESTAMP_IN_HEADER    = 1;

  private static final int            DEFAULT_TIMESTAMP_LOCATION = TIMESTAMP_IN_SECURITY;

  /**
   * Static fields initialize in declaration order and wss4j11 is declared earlier, so this lookup
   * sees the loaded provider.
   */
  private static final String         NL_WSSE_URI = getWsseNS(EMULATION_OASIS, 0);

  private static final String         NL_WSU_URI = geWsuNS(EMULATION_OASIS, 0);

}
