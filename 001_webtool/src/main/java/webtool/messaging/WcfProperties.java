/*
 * Holds the settings for a WCF-style messaging protocol: an optional service configuration file,
 * nine username, password and domain values for basic, HTTP digest, Windows and peer mesh
 * security, and the selected protocol. getApplyableConfigurations builds two editing views over
 * this same object, and the security view hands out these very MultiValue objects, so edits made
 * through it land in these fields. readExternal and writeExternal share a versioned layout that
 * writes the newest fields first, so readers of older versions enter the read switch lower down
 * and fall through. Readiness, data source use and search fields are all derived from these same
 * fields.
 */
package webtool.messaging;

import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;

import webtool.data.MultiValue;

public class WcfProperties extends ProtocolProperties
    implements RelocatableBranch, ReadyProvider, ParasoftExternalizable {

  /**
   * Format version written by writeExternal; readExternal accepts 1 up to this value, so adding a
   * field needs a bump here, a new case at the top of the read switch and a matching write in the
   * same position.
   */
  private static final int VERSION = 5;

  private RelativeLocation serviceConfigFile; // general (not security)

  // Security
  private MultiValue basicUserName = new MultiValue(this);
  /**
   * Password values come from the password factory rather than the plain constructor, and
   * readExternal passes them through convertToPasswordFixedValue again after loading.
   */
  private MultiValue basicPassword = MultiValue.createPasswordValue(this);
  private MultiValue httpDigestUserName = new MultiValue(this);
  private MultiValue httpDigestPassword = MultiValue.createPasswordValue(this);
  private MultiValue httpDigestDomain = new MultiValue(this);
  private MultiValue windowsUserName = new MultiValue(this);
  private MultiValue windowsPassword = MultiValue.createPasswordValue(this);
  private MultiValue windowsDomain = new MultiValue(this);
  private MultiValue peerMeshPassword = MultiValue.createPasswordValue(this);

  /**
   * Defaults to HTTP; getSearchFields includes the digest username and domain only while the
   * protocol is NETWCFHTTP.
   */
  private Protocol _protocol = Protocol.NETWCFHTTP;

  public WcfProperties() {
  }

  public WcfProperties(Branch parentBranch) {
    this(parentBranch, Protocol.NETWCFHTTP);
  }

  public WcfProperties(Branch parentBranch, Protocol protocolType) {
    super(parentBranch);
    _protocol = protocolType;
  }

  public RelativeLocation getServiceConfigFile() {
    return serviceConfigFile;
  }

  /**
   * The new location is re-parented to this object; passing null clears the file, which makes
   * isReady return false unless useBindingFromWsdl returns true.
   */
  public void setServiceConfigFile(RelativeLocation serviceConfigFile) {
    this.serviceConfigFile = serviceConfigFile;
    if(this.serviceConfigFile != null) {
      this.serviceConfigFile.setParentBranch(this);
    }
  }

  /**
   * Resolves the location with a variable resolver over the batch context and returns the file's
   * canonical path; returns an empty string when no file is set, the location does not resolve, is
   * not a FileProvider, or yields no File.
   */
  public String getServiceConfigFileName(IBatchContext eobc) {
    String ret = "";
    if(this.serviceConfigFile != null) {
      BaseLocation location = this.serviceConfigFile.getFile(new BatchVariableResolver(eobc));
      if (location != null && location instanceof FileProvider) {
        File configFile = ((FileProvider)location).getFile();
        if(configFile != null){
          ret = FileUtil.attemptCanonicalPath(configFile);
        }
      }
    }
    return ret;
  }

  public MultiValue getBasicUserName() {
    return basicUserName;
  }

  public MultiValue getBasicPassword() {
    return basicPassword;
  }

  public MultiValue getHttpDigestUserName() {
    return httpDigestUserName;
  }

  public MultiValue getHttpDigestPassword() {
    return httpDigestPassword;
  }

  public MultiValue getHttpDigestDomain() {
    return httpDigestDomain;
  }

  public MultiValue getWindowsUserName() {
    return windowsUserName;
  }

  public MultiValue getWindowsPassword() {
    return windowsPassword;
  }

  public MultiValue getWindowsDomain() {
    return windowsDomain;
  }

  public MultiValue getPeerMeshPassword() {
    return peerMeshPassword;
  }

  /**
   * In this class the endpoint and WSDL URIs are empty and useBindingFromWsdl is false, so isReady
   * here depends only on whether a service config file is set.
   */
  public String getEndpointUri(){
    return "";
  }

  public String getWsdlUri(){
    return "";
  }

  public boolean useBindingFromWsdl(){
    // Delegates to the overload with this object as the branch, so an override of the overload
    // also changes isReady.
    return useBindingFromWsdl(this);
  }

  public boolean useBindingFromWsdl(Branch parentBranch){
    return false;
  }

  public void wsdlUpdated(String wsdlUrl){
  }

  @Override
  public boolean isReady() {
    // a service config file is required unless the binding comes from the WSDL
    if(!useBindingFromWsdl() && serviceConfigFile == null){
      return false;
    }
    return true;
  }

  @Override
  public void writeXML(Writer out) throws IOException{
    out.write("<Configuration");
    out.write(">");
    out.write("</Configuration>");
  }

  @Override
  public boolean isUsingDataSource(Set<String> columns) {
    // True when any of the nine security values, or the config file when one is set, refers to one
    // of the given columns.
    if (basicUserName.isUsingDataSource(columns) ||
        basicPassword.isUsingDataSource(columns) ||
        httpDigestUserName.isUsingDataSource(columns) ||
        httpDigestPassword.isUsingDataSource(columns) ||
        httpDigestDomain.isUsingDataSource(columns) ||
        windowsUserName.isUsingDataSource(columns) ||
        windowsPassword.isUsingDataSource(columns) ||
        windowsDomain.isUsingDataSource(columns) ||
        peerMeshPassword.isUsingDataSource(columns) ||
        (serviceConfigFile != null && serviceConfigFile.isUsingDataSource(columns))) {
      return true;
    }
    return false;
  }

  public JComponent createControl(Branch parent) {
    return new WcfPropertiesControl(this, parent);
  }

  /**
   * Builds a new vector on each call: file settings first, then security, both backed by this
   * object.
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    Vector<ApplyableConfiguration> ret = new Vector<ApplyableConfiguration>();
    ret.add(new WcfConfigurationFileProperties(this));
    ret.add(new WcfSecurityProperties(this));

    return ret;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // A version outside 1 to VERSION throws UnsupportedVersion before anything else is read.
    int version = in.readByteVersion();
    if (version <= VERSION && version >= 1) {
      switch(version){
        // Version 5 reads the protocol, then falls through to the nine security values and the
        // config file, in the same order writeExternal writes them; version 4 starts at the
        // security values and leaves _protocol as the constructor set it, and version 1 reads
        // nothing.
        case 5: {
          int protocol = in.readInt("protocol");
          _protocol = Protocol.toProtocol(protocol);
        }
        // falls through
        case 4:
          basicUserName = MultiValue.readFrom(in, this);
          basicPassword = MultiValue.readFrom(in, this);
          httpDigestUserName = MultiValue.readFrom(in, this);
          httpDigestPassword = MultiValue.readFrom(in, this);
          httpDigestDomain = MultiValue.readFrom(in, this);
          windowsUserName = MultiValue.readFrom(in, this);
          windowsPassword = MultiValue.readFrom(in, this);
          windowsDomain = MultiValue.readFrom(in, this);
          peerMeshPassword = MultiValue.readFrom(in, this);
        // falls through
        case 3:
        // Versions 2 and 3 carry no security values, so those fields keep their constructed
        // values; a version 2 stream has one extra value before the file flag, which is read and
        // dropped to keep the stream aligned.
        case 2: {
          if(version < 3){
            // value stored only by older versions; read and discarded
            MultiValue.readFrom(in, this);
          }

          // When the flag is false serviceConfigFile is not reset, so it keeps whatever it held
          // before reading.
          boolean useServiceConfigFile = in.readBoolean("serviceConfigFile");
          if (useServiceConfigFile) {
            serviceConfigFile = RelativeLocation.readFrom(in, this);
          }
        } break;
        case 1:
          break;
        default:
          throw new UnsupportedVersion(version);
        }

        // Runs after every accepted version, including 1, on each password value whether just read
        // or left from construction.
        MultiValue.convertToPasswordFixedValue(basicPassword);
        MultiValue.convertToPasswordFixedValue(httpDigestPassword);
        MultiValue.convertToPasswordFixedValue(windowsPassword);
        MultiValue.convertToPasswordFixedValue(peerMeshPassword);
    } else {
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // The order must mirror the version 5 path of readExternal: byte version, protocol int, the
    // nine MultiValues in fixed order, then the file flag and the location only if present.
    out.writeByteVersion(VERSION);

    // version 5:
    out.writeInt(_protocol.getType(), "protocol");

    // version 4:
    basicUserName.writeOn(out);
    basicPassword.writeOn(out);
    httpDigestUserName.writeOn(out);
    httpDigestPassword.writeOn(out);
    httpDigestDomain.writeOn(out);
    windowsUserName.writeOn(out);
    windowsPassword.writeOn(out);
    windowsDomain.writeOn(out);
    peerMeshPassword.writeOn(out);

    // version 2:
    out.writeBoolean(serviceConfigFile != null, "serviceConfigFile");
    if (serviceConfigFile != null) {
      serviceConfigFile.writeOn(out);
    }
  }

  public void setProtocol(Protocol protocol) {
    _protocol = protocol;
  }

  @Override
  public Protocol getProtocol() {
    return _protocol;
  }

  @Override
  public List<String> getSearchFieldNames(){
    // Always lists the digest names regardless of protocol, unlike getSearchFields, and lists no
    // password names.
    return Arrays.asList(
      IReplaceableConstants.BASIC_USERNAME,
      IReplaceableConstants.HTTP_DIGEST_USERNAME,
      IReplaceableConstants.HTTP_DIGEST_DOMAIN,
      IReplaceableConstants.WINDOWS_USERNAME,
      IReplaceableConstants.WINDOWS_DOMAIN
    );
  }

  @Override
  public List<SearchField> getSearchFields(){
    // For example, with a protocol other than NETWCFHTTP the result holds only fields from the
    // basic username and the Windows username and domain; password values are never searched.
    List<SearchField> fields = new ArrayList<SearchField>();

    fields.addAll(MultiValue.getSearchFields(basicUserName, IReplaceableConstants.BASIC_USERNAME));
    if(_protocol == Protocol.NETWCFHTTP){
      fields.addAll(MultiValue.getSearchFields(httpDigestUserName, IReplaceableConstants.HTTP_DIGEST_USERNAME));
      fields.addAll(MultiValue.getSearchFields(httpDigestDomain, IReplaceableConstants.HTTP_DIGEST_DOMAIN));
    }
    fields.addAll(MultiValue.getSearchFields(windowsUserName, IReplaceableConstants.WINDOWS_USERNAME));
    fields.addAll(MultiValue.getSearchFields(windowsDomain, IReplaceableConstants.WINDOWS_DOMAIN));
    return fields;
  }



}
