package com.ellelia.stub.deployment;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Class to represent a Stub Server that is available with the given connection information.
 */
public class RemoteStubServer {

  /**
   * Version of this class.
   */
  private static final int VERSION = 1;

  private String _protocol;

  private String _host;

  private int _port;

  private String _user;

  private String _password;

  /**
   * Initialize this instance with default values. Its intended for use with the serialization framework.
   */
  public RemoteStubServer()
  {
  }

  /**
   * @param protocol the server protocol, path, context
   * @param host the hostname or ip address for the server
   * @param port the port for the server
   * @param user the user name for the server
   * @param password the password for the server
   */
  public RemoteStubServer(String protocol, String host, int port, String user, String password)
  {
    _protocol = protocol;
    _host = host;
    _port = port;
    _user = user;
    _password = password;
  }

  /**
   * @return protocol the server protocol, path, context
   */
  public String getProtocol()
  {
    return _protocol;
  }

  /**
   * @param protocol the server protocol, path, context
   */
  public void setProtocol(String protocol)
  {
    this._protocol = protocol;
  }

  /**
   * @return the hostname or ip address for the server
   */
  public String getHost()
  {
    return _host;
  }

  /**
   * @param host the hostname or ip address for the server
   */
  public void setHost(String host)
  {
    this._host = host;
  }

  /**
   * @return the port for the server
   */
  public int getPort()
  {
    return _port;
  }

  /**
   * @param port the port for the server
   */
  public void setPort(int port)
  {
    this._port = port;
  }

  /**
   * @return the user name for the server
   */
  public String getUser()
  {
    return _user;
  }

  /**
   * @param user the user name for the server
   */
  public void setUser(String user)
  {
    this._user = user;
  }

  /**
   * @return the password for the server
   */
  public String getPassword()
  {
    return _password;
  }

  /**
   * @param password the password for the server
   */
  public void setPassword(String password)
  {
    this._password = password;
  }

  /**
   * The frame is an int class version, the class name, then the body with its own byte version.
   * readFrom reads these in the same order.
   */
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);

    // The field order here must match readExternal exactly.
    out.writeUTF(this._protocol, "protocol", "");
    out.writeUTF(this._host, "host", "");
    out.writeInt(this._port, "port", 0);
    // The user name and password go through the encrypted-string methods, and readExternal must
    // read them back the same way.
    out.writeEncryptedString(this._user, "user", "");
    out.writeEncryptedString(this._password, "password", "");
  }

  /**
   * The deserialization constructor.
   * 
   * @throws IOException if there is an IO problem
   * @throws ClassNotFoundException if class not found
   */
  public static RemoteStubServer readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    RemoteStubServer server = null;
    in.startClass();

    // The frame version is checked here, and the body version is checked separately in
    // readExternal.
    int tver = in.readIntVersion();
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }

    String name = in.readClassName();
    try {
      @SuppressWarnings({"rawtypes", "unchecked"})
      Class<RemoteStubServer> clazz = (Class<RemoteStubServer>) Class.forName(name);
      // The class is created reflectively from the stored name, so it needs an accessible
      // no-argument constructor. Reflection failures surface as IOException carrying only the
      // message.
      server = clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    server.readExternal(in);

    in.endClass();
    return server;

  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
     int version = in.readByteVersion();
     // Equivalent to version != VERSION, so only version 1 bodies are accepted.
     if(version > VERSION || version < VERSION) throw new UnsupportedVersion(version);

     switch(version)
     {
       case VERSION:
       {
         // Missing values fall back to "" and port 0.
         _protocol = in.readUTF("protocol", "");
         _host = in.readUTF("host", "");
         _port = in.readInt("port", 0);
         _user = in.readEncryptedString("user", "");
         _password = in.readEncryptedString("password", "");
       }
       
     }
  }
}
