package webtool.test.wizard;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.MultiValue;

/**
 * This class acts as a container for the user-specified UDDI query information.
 *
 * <p>Accessor methods are provided to synchronize with various components and gather the data.</p>
 *
 * <i>Properties</i>
 *
 * <dl>
 *   <dt>QueryType <dd>Depending on the type to mark querying categories. Default is Business type.
 *   <dt>Query <dd>the detail info.
 * </dl>
 *
 */
public class UDDIQueryProperties implements RelocatableBranch, UDDIConstants {
  
  //
  // Constants
  //
  private static final int VERSION = 1;

  private static final String NL_BUSINESS = "Business";
  private static final String NL_SERVICE = "Service";
  private static final String NL_TMODEL = "TModel";
  private static final String NL_BINDING_TEMPLATE = "Binding Template";
  private static final String NL_OTHER = "Other";

  //
  // Members
  //
  private int queryType;
  private MultiValue query;
  
  private transient Branch parentBranch;
  

  //
  // Implementation
  //

  /** Constructs a default form. */
  public UDDIQueryProperties() {
    this(null);
  }


  public UDDIQueryProperties(Branch parent) {
    this.parentBranch = parent;
    // Type 0 is Business, the documented default.
    queryType = 0;
    query = new MultiValue();
  }

  
  //
  // Accessors
  //
  public int getQueryType() {
    return queryType;
  }
  
  
  /**
   * These names are written as the queryType attribute by UDDIProperties.writeXML, so renaming
   * them changes that output. Values outside 0 to 3 give "Other".
   */
  public String getQueryTypeAsString() {
    switch (queryType) {
      case 0:
        return NL_BUSINESS;
      case 1:
        return NL_SERVICE;
      case 2:
        return NL_BINDING_TEMPLATE;
      case 3:
        return NL_TMODEL;
      default:
        return NL_OTHER;
    }
  }


  public void setQueryType(int queryType) {
    this.queryType = queryType;
  }
  
  
  public MultiValue getQuery() {
    return query;
  }
  
  
  public void setQuery(MultiValue query) {
    this.query = query;
  }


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
  public static UDDIQueryProperties readFrom(SerializationInput in, Branch parent)
  throws IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    try  {
      // Same reflective restore as UDDIProperties.readFrom: it needs an accessible no-arg
      // constructor, and failures become IOException.
      UDDIQueryProperties properties = (UDDIQueryProperties) Class.forName(className).newInstance();
      properties.setParentBranch(parent);
      properties.readExternal(in);
      in.endClass();
      return properties;
    }
    catch (InstantiationException e) {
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
    // Only version 1 is accepted; anything else throws UnsupportedVersion.
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    else {
      switch (version) {
        case 1:
          // queryType first, then query, matching writeExternal.
          queryType = in.readInt("queryType");
          query = MultiValue.readFrom(in, this);
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    }
  }


  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeInt(queryType, "queryType");
    // The query must be non-null here; setQuery does not check.
    query.writeOn(out);
  }
}
