/*
 * Holds the five settings of an RMI call (host, port, binding, remote interface and method name),
 * each as a NameValuePair. It answers the framework's readiness and data-source checks, supplies
 * search fields, and handles binary serialization and XML export. Every one of these methods
 * visits the five pairs in the same fixed order. A new setting therefore has to be added to each
 * of them, and at the same position in both readExternal and writeExternal, or stored data will no
 * longer read back.
 */
package webtool.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;

public class RMIProperties extends ProtocolProperties implements ReadyProvider
{
  /**
   * Format byte written first by writeExternal. readExternal accepts only this exact value, so any
   * change to the field layout needs a new number and a new case in the switch.
   */
  private static final int VERSION = 1;

  /**
   * Display labels. Each serves as its pair's name and initial value, and getSearchFieldNames
   * returns them. The *_ATTR constants below are the XML attribute names written by writeXML
   * instead.
   */
  private static final String NL_HOST = "Host"; //$NON-NLS-1$
  private static final String NL_PORT = "Port"; //$NON-NLS-1$
  private static final String NL_BINDING = "Binding"; //$NON-NLS-1$
  private static final String NL_REMOTE_INTERFACE = "Remote Interface"; //$NON-NLS-1$
  private static final String NL_METHOD_NAME = "Method Name"; //$NON-NLS-1$
  private static final String NL_HOST_ATTR = "host"; //$NON-NLS-1$
  private static final String NL_PORT_ATTR = "port"; //$NON-NLS-1$
  private static final String NL_BINDING_ATTR = "binding"; //$NON-NLS-1$
  private static final String NL_REMOTE_INTERFACE_ATTR = "remoteInterface"; //$NON-NLS-1$
  private static final String NL_METHOD_NAME_ATTR = "methodName"; //$NON-NLS-1$

  /**
   * Each pair starts with its own label as its value, so a fresh instance holds placeholder text
   * rather than empty values.
   */
  private NameValuePair hostName = new NameValuePair(NL_HOST,NL_HOST);
  private NameValuePair portNumber = new NameValuePair(NL_PORT,NL_PORT);
  private NameValuePair bindingName = new NameValuePair(NL_BINDING,NL_BINDING);
  private NameValuePair remoteInterface = new NameValuePair(NL_REMOTE_INTERFACE,NL_REMOTE_INTERFACE);
  private NameValuePair methodName = new NameValuePair(NL_METHOD_NAME,NL_METHOD_NAME);

  public RMIProperties() {
    super();
  }

  public RMIProperties(Branch parent) {
    super(parent);
  }

  public NameValuePair getHostName() {
    return hostName;
  }

  /**
   * A null argument is ignored and the current pair kept; all five setters follow this rule.
   */
  public void setHostName(NameValuePair pair) {
    if (pair != null) {
      hostName = pair;
    }
  }

  public NameValuePair getPortNumber() {
    return portNumber;
  }

  public void setPortNumber(NameValuePair pair) {
    if (pair != null) {
      portNumber = pair;
    }
  }

  public NameValuePair getBindingName() {
    return bindingName;
  }

  public void setBindingName(NameValuePair pair) {
    if (pair != null) {
      bindingName = pair;
    }
  }

  public NameValuePair getRemoteInterface() {
    return remoteInterface;
  }

  public void setRemoteInteface(NameValuePair pair) {
    if (pair != null) {
      remoteInterface = pair;
    }
  }

  public NameValuePair getMethodName() {
    return methodName;
  }

  public void setMethodName(NameValuePair pair) {
    if (pair != null) {
      methodName = pair;
    }
  }

  /**
   * True as soon as any of the five pairs reports use of one of the given columns. The || chain
   * short-circuits, so later pairs are not asked once one matches.
   */
  public boolean isUsingDataSource(Set columns) {
    if (hostName.isUsingDataSource(columns)
      || portNumber.isUsingDataSource(columns)
      || bindingName.isUsingDataSource(columns)
      || remoteInterface.isUsingDataSource(columns)
      || methodName.isUsingDataSource(columns)) {
        return true;
    }
    return false;
  }

  /**
   * Ready only when all five pairs are ready; a single unready pair makes the whole configuration
   * unready.
   */
  public boolean isReady() {
    if (hostName.isReady()
      && portNumber.isReady()
      && bindingName.isReady()
      && remoteInterface.isReady()
      && methodName.isReady()) {
        return true;
    }
    return false;
  }

  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // Only version 1 passes this check. Any other value raises UnsupportedVersion before a field
    // is replaced.
    int version = in.readByteVersion();
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
      case 1:
        // Pairs are read in exactly the order writeExternal writes them, and this instance is
        // passed to readFrom for each restored pair.
        hostName = NameValuePair.readFrom(in,this);
        portNumber = NameValuePair.readFrom(in,this);
        bindingName = NameValuePair.readFrom(in,this);
        remoteInterface = NameValuePair.readFrom(in,this);
        methodName = NameValuePair.readFrom(in,this);
        break;
    }
  }

  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    // The version byte comes first so that readExternal can reject a stream it cannot parse before
    // reading any pair.
    out.writeByteVersion(VERSION);
    hostName.writeOn(out);
    portNumber.writeOn(out);
    bindingName.writeOn(out);
    remoteInterface.writeOn(out);
    methodName.writeOn(out);
  }

  /**
   * Writes one self-closing Configuration element whose five attributes carry the stubbed values.
   * For example, a host value of localhost becomes the attribute host with that value.
   */
  public void writeXML(Writer out) throws IOException
  {
    out.write("<Configuration"); //$NON-NLS-1$
    out.write(XMLUtil.getAttribute(NL_HOST_ATTR,hostName.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_PORT_ATTR,portNumber.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_BINDING_ATTR,bindingName.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_REMOTE_INTERFACE_ATTR,remoteInterface.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_METHOD_NAME_ATTR,methodName.getStubbedValue()));
    out.write("/>");//$NON-NLS-1$
  }

  public Protocol getProtocol() {
    return Protocol.RMI;
  }

  public List<String> getSearchFieldNames() {
    // Arrays.asList gives a fixed-size list, so callers cannot add or remove names from it.
    return Arrays.asList(new String[] { NL_HOST, NL_PORT, NL_BINDING, NL_REMOTE_INTERFACE, NL_METHOD_NAME });
  }

  /**
   * Collects each pair's own search fields, in host, port, binding, interface, method order.
   */
  public List<SearchField> getSearchFields() {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(hostName.getSearchFields());
    fields.addAll(portNumber.getSearchFields());
    fields.addAll(bindingName.getSearchFields());
    fields.addAll(remoteInterface.getSearchFields());
    fields.addAll(methodName.getSearchFields());
    return fields;
  }
}
