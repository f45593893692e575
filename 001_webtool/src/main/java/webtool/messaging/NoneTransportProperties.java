package webtool.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * None Messaging API for bullet proof.
 * 
 */
public class NoneTransportProperties extends ProtocolProperties {

  /** The first version of the NoneTransportProperties */
  private static final int VERSION = 1;

  /**
   * The constructor for class, which simply calls the constructor for {@link ProtocolProperties} with an argument
   * of <code>null</code>.
   */
  public NoneTransportProperties() {
    this(null);
  }

  /**
   * The constructor for class, which simply calls the constructor for {@link ProtocolProperties}.
   * 
   * @param parentBranch The group branch that this instance of properties will be written to.
   */
  public NoneTransportProperties(Branch parentBranch) {
    super(parentBranch);
  }

  @Override
  public boolean isUsingDataSource(Set<String> dataSourceIdentifiers) {
    return false;
  }

  @Override
  public void writeXML(Writer out) throws IOException {
    // This transport has no settings, so its configuration is always the empty element
    // <Configuration/>.
    out.write("<Configuration");
    out.write("/>");
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Only version 1 is read; any other value, including 0, throws UnsupportedVersion. No fields
    // follow the version, matching writeExternal.
    int version = in.readByteVersion();
    switch (version) {
    case 1:
      break;

    // version 0 is unsupported

    default:
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
  }

  @Override
  public Protocol getProtocol() {
    return Protocol.NONETRANSPORT;
  }

  @Override
  public boolean isReady() {
    // There is nothing to configure, so it is always ready.
    return true;
  }

  @Override
  public List<String> getSearchFieldNames() {
    return Collections.emptyList();
  }

  @Override
  public List<SearchField> getSearchFields() {
    return Collections.emptyList();
  }
}
