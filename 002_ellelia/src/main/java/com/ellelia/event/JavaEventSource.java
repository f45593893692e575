/*
 * Holds the host and port of an instrumented Java application to monitor; JavaEventProducer
 * resolves both through variables before connecting. The source counts as ready once the host has
 * content, and the port starts as "5050". Serialization writes format version 1 followed by host
 * and port, and reading restores them and sets the pattern again.
 */
package com.ellelia.event;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class JavaEventSource
extends EventSource
{
  private static final int VERSION = 1;

  private static final String NL_LABEL = "Java Event Monitor";
  private static final String NL_DESC = "Instrumented Java Application";

  private String _host;
  /**
   * Stored as text; the producer resolves variables in it and parses it to an int only at start,
   * so a non-numeric value fails then.
   */
  private String _port = "5050";

  public JavaEventSource() {
    super();
    setPattern(1);
  }
  
  @Override
  public String getDescription() {
    return NL_DESC;
  }
  
  @Override
  public String getLabel() {
    return NL_LABEL;
  }
  
  @Override
  public boolean isReady() {
    // Only the host is checked; the port is validated when the producer starts.
    return StringUtil.hasContent(_host);
  }

  public String getHost() {
    return _host;
  }

  public void setHost(String _host) {
    this._host = _host;
  }

  public String getPort() {
    return _port;
  }

  public void setPort(String _port) {
    this._port = _port;
  }
  
  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);
    
    switch (version) {
      case 1:
        _host = in.readString("host");
        _port = in.readString("port");
        // Sets pattern 1 again, as the constructor does, after the superclass state has been read.
        setPattern(1);
        break;
        
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeString(_host, "host");
    out.writeString(_port, "port");
  }
}
