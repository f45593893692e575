package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Configuration representing the list of available remote stub servers that can be used to deploy a stub.
 * @see com.ellelia.stub.deployment.RemoteStubServer RemoteStubServer
 */
public class RemoteStubServersConfiguration
{

  /**
   * Version of this class.
   */
  private static final int VERSION = 1;
  
  private static final String NL_REMOTE_STUB_SERVERS_CONFIG = "remoteStubServersConfigurations";

  private static final String NL_REMOTE_STUB_SERVERS_COUNT = "remoteStubServersCount";

  /**
   * Never null: both the constructor and the setter guarantee a list.
   */
  private List<RemoteStubServer> _servers = null;

  /**
   * Create a a new empty remote stub server configruation.
   */
  public RemoteStubServersConfiguration()
  {
    _servers = new LinkedList<RemoteStubServer>();
  }

  /**
   * Set the list of {@link RemoteStubServer}s.
   * @param servers the {@link RemoteStubServer}s to use
   */
  public void setRemoteStubServers(List<RemoteStubServer> servers)
  {
    // A null argument becomes an empty list, so writeExternal can always call size().
    if ( servers == null ) {
      servers = new LinkedList<RemoteStubServer>();
    }
    
    // The list is stored as given, not copied, so the caller's later changes show up here.
    this._servers = servers;
  }

  /**
   * Get the list of {@link RemoteStubServer}s.
   * @return the {@link RemoteStubServer}s to use
   */
  public List<RemoteStubServer> getRemoteStubServers()
  {
    return _servers;
  }

  protected void writeExternal(SerializationOutput out) throws IOException 
  {
    out.writeByteVersion(VERSION);
    // The count is written as a short, so the list size must fit in one. readExternal reads
    // exactly this many servers.
    out.writeShort(this._servers.size(), NL_REMOTE_STUB_SERVERS_COUNT, 0);
    for (RemoteStubServer server : this._servers) {
      // Each server writes its own version and class-name frame, which RemoteStubServer.readFrom
      // expects.
      server.writeOn(out);
    }
  }
  
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();
  }

  /**
   * Export this configuration object as raw XML.
   * @return the object as XML without a prolog
   */
  public String toXML() 
  {
    SerializationOutput out = null;
    String productVersion = "0", spVersion = "0";
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    SerializationOutputContext soc = new SerializationOutputContext(productVersion, spVersion,
        new XMLSerializationOutputCreator(), NL_REMOTE_STUB_SERVERS_CONFIG);
    try {
      out = new XMLSerializationOutput(os, soc);
      this.writeOn(out);
      out.flush();
      // The closing tag for the root element named in the context is appended by hand before the
      // prolog is stripped.
      String xml = os.toString() + XMLUtil.closeElement(NL_REMOTE_STUB_SERVERS_CONFIG);
      return (XMLUtil.stripXMLProlog(xml));
    } catch (IOException e) {
      ParasoftLogger.getLogger().error("Failed to serialize " + Util.debug(this), e);
      // Serialization errors are logged, and an empty root element is returned instead of
      // throwing.
      return XMLUtil.createElement(NL_REMOTE_STUB_SERVERS_CONFIG, null);
    }
  }

  /**
   * The deserialization constructor.
   * 
   * @throws IOException if there is an IO problem
   * @throws ClassNotFoundException if class not found
   */
  public static RemoteStubServersConfiguration readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    RemoteStubServersConfiguration pc = null;
    in.startClass();

    int tver = in.readIntVersion();
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }

    String name = in.readClassName();
    try {
      @SuppressWarnings({"rawtypes", "unchecked"})
      Class<RemoteStubServersConfiguration> clazz = (Class<RemoteStubServersConfiguration>) Class.forName(name);
      pc = clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    pc.readExternal(in);

    in.endClass();
    return pc;

  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
    case VERSION: {
      int serverCount = in.readShort(NL_REMOTE_STUB_SERVERS_COUNT, 0);
      for(int i = 0; i < serverCount; ++i)
      {
        // Servers are appended to the existing list. readFrom always starts from a fresh, empty
        // instance.
        this._servers.add(RemoteStubServer.readFrom(in));
      }
    }
    }
  }
}
