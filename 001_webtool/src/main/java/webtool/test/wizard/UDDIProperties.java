/*
 * Holds one UDDI test source setup: endpoint, a name query, a key query, result options, an XML
 * input and the query mode (0 name, 1 key, 2 XML). Each child part gets this object as its parent
 * branch, both when it is built and when it is read back. The convenience getters pick the name or
 * key query from the mode. Binary serialization writes the parts in a fixed order that
 * readExternal must read back in the same order. writeXML renders the active query as a
 * QueryMethod element, followed by the test input.
 */
package webtool.test.wizard;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;

import webtool.data.MultiValue;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.StructureReportUtil;
import webtool.tool.InputUsable;

/**
 * This class acts as a container for the user-specified UDDI information.
 *
 */
public class UDDIProperties implements RelocatableBranch, UDDIConstants {
  
  //
  // Constants
  //
  private static final int VERSION = 1;

  /**
   * The first three values are written as the mode attribute by writeXML. The others are the
   * element opening and attribute names.
   */
  private static final String NL_BY_NAME = "Name";
  private static final String NL_BY_KEY = "Key";
  private static final String NL_BY_XML = "XML";
  private static final String NL_MODE = "mode";
  private static final String NL_QUERY_METHOD1 = "<QueryMethod";
  private static final String NL_QUERY_TYPE = "queryType";
  private static final String NL_QUERY = "query";

  //
  // Members
  //
  private UDDIEndpointProperties endpointProperties;
  private UDDIQueryProperties nameProperties;
  private UDDIQueryProperties keyProperties;
  private UDDIOptionsProperties options;
  private InputUsable inputUsable;
  /**
   * 0 selects the name query and 1 the key query; any other value is treated as XML by writeXML
   * and as the key query by getQuery and getQueryType.
   */
  private int queryMode;
  
  /**
   * Transient, so the parent link is not serialized; readFrom restores it from its parent
   * argument.
   */
  private transient Branch parentBranch;
  

  //
  // Implementation
  //

  /** Constructs a default form. */
  public UDDIProperties() {
    // The no-argument constructor is what readFrom uses through reflection, so it must stay
    // public.
    this(null);
  }


  public UDDIProperties(Branch parent) {
    this.parentBranch = parent;
    endpointProperties = new UDDIEndpointProperties(this);
    nameProperties = new UDDIQueryProperties(this);
    keyProperties = new UDDIQueryProperties(this);
    options = new UDDIOptionsProperties(this);
    // The XML input starts as empty text with the XML MIME type, so writeXML and writeExternal
    // have a value to write before any edit.
    inputUsable = new InputUsable(new TextUsable("", MIMEType.TEXT_XML));
    inputUsable.setParentBranch(this);
    queryMode = 0;
  }
  

  public UDDIEndpointProperties getEndpointProperties() {
    return endpointProperties;
  }


  public UDDIQueryProperties getKeyProperties() {
    return keyProperties;
  }


  public UDDIQueryProperties getNameProperties() {
    return nameProperties;
  }


  public UDDIOptionsProperties getOptionsProperties() {
    return options;
  }
  
  
  public InputUsable getInputUsable() {
    return inputUsable;
  }
  
  
  public void setInputUsable(InputUsable inputUsable) {
    this.inputUsable = inputUsable;
  }
  
  
  public int getQueryMode() {
    return queryMode;
  }
  
  
  public void setQueryMode(int queryMode) {
    this.queryMode = queryMode;
  }


  // Immediate accessors
  public String getRegistryEndpoint() { return endpointProperties.getRegistryEndpoint(); }
  /**
   * Mode 0 returns the name query; every other mode, including 2, returns the key query.
   */
  public MultiValue getQuery() { 
    if (queryMode == 0) {
      return nameProperties.getQuery();
    }
    else {
      return keyProperties.getQuery();
    }
  }
  /**
   * Uses the same mode split as getQuery, so a mode of 2 reports the key panel's type.
   */
  public int getQueryType() {
    if (queryMode == 0) {
      return nameProperties.getQueryType();
    }
    else {
      return keyProperties.getQueryType();
    }
  }
  public int getMaxResults() { return options.getMaxResults(); }
  public int getSortType() { return options.getSortType(); }
  
  
  //
  // RelocatableBranch interface
  //
  
  public Branch getParentBranch() {
    return parentBranch;
  }

  public void setParentBranch(Branch parent) {
    this.parentBranch = parent;
  }

  
  //
  // Serialization.
  //

  /**
   * Read self from input stream.
   *
   * @param in Serialization input stream.
   * @param parent Parent branch for the object.
   * @exception IOException Unknown class or input cannot be read.
   * @exception ClassNotFoundException Unknown class.
   * @see #writeOn
   * @see #writeExternal
   * @see #readExternal
   */
  public static UDDIProperties readFrom(SerializationInput in, Branch parent)
  throws IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    try  {
      // The class name read from the stream picks the class to create, so a subclass written by
      // writeOn comes back as that subclass; it needs a public no-argument constructor.
      UDDIProperties properties = (UDDIProperties) Class.forName(className).newInstance();
      // The parent is set before readExternal runs, so it is already in place while the child
      // parts are read.
      properties.setParentBranch(parent);
      properties.readExternal(in);
      in.endClass();
      return properties;
    }
    catch (InstantiationException e) {
      // Reflection failures become IOException carrying only the original message.
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }


  /**
   * Write self to output stream.
   *
   * @param out Serialization output stream.
   * @exception IOException cannot be written.
   * @see #readFrom
   * @see #writeExternal
   * @see #readExternal
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }


  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Only version 1 is accepted; both older and newer versions throw UnsupportedVersion before
    // any field is read.
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    else {
      switch (version) {
        case 1:
          // The read order of endpoint, name, key, options, input and mode must match
          // writeExternal exactly, or later parts will read the wrong bytes.
          endpointProperties = UDDIEndpointProperties.readFrom(in, this);
          nameProperties = UDDIQueryProperties.readFrom(in, this);
          keyProperties = UDDIQueryProperties.readFrom(in, this);
          options = UDDIOptionsProperties.readFrom(in, this);
          inputUsable = InputUsable.readFrom(in, this);
          queryMode = in.readInt("queryMode");
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    }
  }


  protected void writeExternal(SerializationOutput out) throws IOException {
    // The version byte comes first so readExternal can reject unknown formats before parsing
    // anything.
    out.writeByteVersion(VERSION);
    endpointProperties.writeOn(out);
    nameProperties.writeOn(out);
    keyProperties.writeOn(out);
    options.writeOn(out);
    inputUsable.writeOn(out);
    out.writeInt(queryMode, "queryMode");
  }
  
  public void writeXML(Writer out) throws IOException {
    // The element is left open here so the branches below can add attributes and close it with
    // "/>".
    out.write(NL_QUERY_METHOD1);
    // For example, mode 1 with key query type 3 writes mode Key, queryType TModel and the key
    // query's stubbed value.
    if (queryMode == 1) {
      out.write(XMLUtil.getAttribute(NL_MODE, NL_BY_KEY));
      out.write(XMLUtil.getAttribute(NL_QUERY_TYPE, keyProperties.getQueryTypeAsString()));
      out.write(XMLUtil.getAttribute(NL_QUERY, keyProperties.getQuery().getStubbedValue()));
      out.write("/>");
    }
    else if (queryMode == 0) {
      out.write(XMLUtil.getAttribute(NL_MODE, NL_BY_NAME));
      out.write(XMLUtil.getAttribute(NL_QUERY_TYPE, nameProperties.getQueryTypeAsString()));
      out.write(XMLUtil.getAttribute(NL_QUERY, nameProperties.getQuery().getStubbedValue()));
      out.write("/>");
    }
    else {
      // Any mode other than 0 or 1 writes only the mode attribute, with no query type or query.
      out.write(XMLUtil.getAttribute(NL_MODE, NL_BY_XML));
      out.write("/>");
    }
    // The test input is written after the closed QueryMethod element in every mode, even when the
    // mode is not XML.
    StructureReportUtil.writeTestInput(out, inputUsable);
  }
}
