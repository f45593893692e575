package com.ellelia.reporting.grt;

import com.ellelia.reporting.GRTLoggerException;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.TestGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * A report logger that sends each group, when it ends, to a report server:
 * one TCP connection per group, carrying the group as an XML document
 * (UTF-8) whose root element names the product, its version and the machine.
 */
public class GrtLogger extends StandardReportLogger {

  private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
  private static final String NL_NO_SERVER = ": no server location"; //$NON-NLS-1$
  private static final String NL_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
  private static final int CONNECT_TIMEOUT = 10000;

  private final String product;
  private final String version;
  private final String machine;
  private String host;
  private int port = -1;

  public GrtLogger(String product, String version) {
    this(product, version, getLocalHostName());
  }

  public GrtLogger(String product, String version, String machine) {
    this.product = product;
    this.version = version;
    this.machine = machine;
  }

  /**
   * Returns the name of this machine, or "localhost" if it cannot be found.
   */
  public static String getLocalHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return NL_LOCALHOST;
    }
  }

  /**
   * Sets where the report server listens.
   */
  public void setGrtServerLocation(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  /**
   * Returns true if the report server accepts a connection.
   */
  public boolean testConnection() {
    try {
      return testConnection(false);
    } catch (GrtConnectionTesterException e) {
      return false;
    }
  }

  /**
   * Returns true if the report server accepts a connection, false if no server
   * is set.
   *
   * @param throwErrors if true, a failed connection throws rather than giving false
   */
  public boolean testConnection(boolean throwErrors) throws GrtConnectionTesterException {
    if (host == null || host.trim().length() == 0 || port <= 0) {
      return false;
    }
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host.trim(), port), CONNECT_TIMEOUT);
      return true;
    } catch (IOException e) {
      if (throwErrors) {
        throw new GrtConnectionTesterException(host + ":" + port + ": " + e.getMessage(), e);
      }
      return false;
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // nothing more to do
      }
    }
  }

  /**
   * Sends the ended group to the report server.
   */
  protected void groupEnded(TestGroup group) throws GRTLoggerException {
    super.groupEnded(group);
    if (host == null || port <= 0) {
      throw new GRTLoggerException(getClass().getName() + NL_NO_SERVER);
    }
    StringBuilder sb = new StringBuilder();
    sb.append(NL_XML_HEADER);
    sb.append("<report product=\"").append(escape(product)).append("\" version=\"")
      .append(escape(version)).append("\" machine=\"").append(escape(machine)).append("\">");
    sb.append(group.toXML());
    sb.append("</report>");
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host.trim(), port), CONNECT_TIMEOUT);
      OutputStream out = socket.getOutputStream();
      out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
      out.flush();
      socket.shutdownOutput();
    } catch (IOException e) {
      throw new GRTLoggerException(host + ":" + port + ": " + e.getMessage(), e);
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // nothing more to do
      }
    }
  }

  private static String escape(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
