/*
 * Keeps two lists of output streams, one for outgoing and one for incoming traffic. It attaches
 * them to logging sockets, plain or SSL, or writes logged request and response messages to each
 * stream directly. When a stream is a TimedOutputStream, it also records first and last byte
 * times. Streams are added one at a time. The remove methods flush and forget them without closing
 * them, so the caller keeps ownership.
 */
package webtool.messaging;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.InetAddressProvider;
import com.ellelia.net.TimedOutputStream;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

import webtool.editor.EditorStream;
import webtool.net.LoggingSSLSocket;
import webtool.net.LoggingSocket;

public class SoapLogConfiguration
{
  /**
   * Streams that receive request traffic; incoming below receives responses. Duplicates are
   * allowed and would each receive every message.
   */
  private final Vector<OutputStream> outgoing
    = new Vector<OutputStream>();
  private final Vector<OutputStream> incoming
    = new Vector<OutputStream>();

  public SoapLogConfiguration() {
  }

  public Iterator<OutputStream> getIncomingLogs() {
    return incoming.iterator();
  }

  public Iterator<OutputStream> getOutgoingLogs() {
    return outgoing.iterator();
  }

  public void removeIncomingLogs() {
    remove(incoming);
  }

  public void addIncomingLog(OutputStream log) {
    incoming.add(log);
  }

  /**
   * Flushes each stream, logging and skipping any IOException so that one failing stream does not
   * stop the rest, then empties the list. The streams are never closed here.
   */
  private void remove(Vector<OutputStream> streams) {
    Iterator<OutputStream> it = streams.iterator();
    while (it.hasNext()) {
      try {
        it.next().flush();
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
    streams.clear();
  }

  public void removeOutgoingLogs() {
    remove(outgoing);
  }

  public void addOutgoingLog(OutputStream log) {
    outgoing.addElement(log);
  }

  /**
   * Callers can use this to skip building logging sockets when no stream is registered in either
   * list.
   */
  public boolean doLog() {
    //only do the logging if we have either incoming or
    //outgoing logs
    if (outgoing.isEmpty() && incoming.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Only a LoggingSSLSocket gets both lists of streams attached and is returned. Any other socket,
   * including null, yields null.
   */
  public Socket addSSLLogs(Socket s) {
    Socket ret = null;
    if (s instanceof LoggingSSLSocket) {
      LoggingSSLSocket lss = (LoggingSSLSocket)s;

      //add the incomming logs
      {
        Iterator<OutputStream> incomingLogs = this.getIncomingLogs();
        OutputStream inLog;
        while (incomingLogs.hasNext()) {
          inLog = incomingLogs.next();
          lss.addIncomingLog(inLog);
        }
      }

      //add the outgoing logs
      {
        Iterator<OutputStream> outgoingLogs = this.getOutgoingLogs();
        OutputStream outLog;
        while (outgoingLogs.hasNext()) {
          outLog = outgoingLogs.next();
          lss.addOutgoingLog(outLog);
        }
      }

      ret = lss;
    }
    return ret;
  }

  /**
   * Opens a new LoggingSocket to the given host and port, whose creation may throw
   * UnknownHostException or IOException, then attaches every current incoming and outgoing stream.
   * Streams added later do not reach this socket.
   */
  public Socket addLogs(String host,int port,InetAddressProvider inetAddressProvider) throws UnknownHostException, IOException {
    LoggingSocket ls = LoggingSocket.createLoggingSocket(host, port, inetAddressProvider);

    //get the incomming logs
    {
        Iterator<OutputStream> incomingLogs = this.getIncomingLogs();
        OutputStream inLog;
        while (incomingLogs.hasNext())
        {
          inLog = incomingLogs.next();
          ls.addIncomingLog(inLog);
        }
    }

    //get the outgoing logs
    {
        Iterator<OutputStream> outgoingLogs = this.getOutgoingLogs();
        OutputStream outLog;
        while (outgoingLogs.hasNext())
        {
          outLog = outgoingLogs.next();
          ls.addOutgoingLog(outLog);
        }
    }

    return ls;
  }

  /**
   * Wraps the given SSL socket in a LoggingSSLSocket but attaches no streams; addSSLLogs does
   * that.
   */
  public SSLSocket createLoggingSSLSocket(SSLSocket sslSocket, String host, int port)
    throws UnknownHostException, IOException
  {
    return new LoggingSSLSocket(sslSocket, host, port);
  }

  /**
   * Joins the header and body into one message in the body's character encoding, so the header is
   * written before the body in one write per stream.
   */
  public void logOutgoing(String requestHeader, ByteStringWrapper requestBody,
  long firstByteTime, long lastByteTime) throws IOException {
    ArrayList<Object> args = new ArrayList<Object>();
    args.add(requestHeader);
    args.add(requestBody);
    logOutgoing(ByteStringWrapper.concat(requestBody.getCharacterEncoding(), args), firstByteTime, lastByteTime);
  }

  public void logOutgoing(ByteStringWrapper request,
    long firstByteTime, long lastByteTime) throws IOException {
    log(getOutgoingLogs(),request,firstByteTime,lastByteTime);
  }

  public void logIncoming(String responseHeader, ByteStringWrapper responseBody,
  long firstByteTime, long lastByteTime) throws IOException {
    ArrayList<Object> args = new ArrayList<Object>();
    args.add(responseHeader);
    args.add(responseBody);
    // With a null body, the joined message uses UTF-8, since there is no body encoding to borrow.
    logIncoming(ByteStringWrapper.concat(responseBody==null?"UTF-8":responseBody.getCharacterEncoding(), args), firstByteTime, lastByteTime);
  }

  public void logIncoming(ByteStringWrapper response,
    long firstByteTime, long lastByteTime) throws IOException {
    log(getIncomingLogs(),response,firstByteTime,lastByteTime);
  }

  protected void log(Iterator<OutputStream> logs, ByteStringWrapper message,
                     long firstByteTime, long lastByteTime) throws IOException {
    while (logs.hasNext()) {
      OutputStream os = logs.next();
      ByteStringWrapper text = message;
      // EditorStream targets get two CRLF pairs ahead of the message, separating it from earlier
      // text; other streams get the message unchanged.
      if (os instanceof EditorStream) {
        ArrayList<Object> args = new ArrayList<Object>();
        args.add("\r\n\r\n");
        args.add(message);
        text = ByteStringWrapper.concat(message.getCharacterEncoding(), args);
      }
      os.write(text.getBytes());
      if (os instanceof TimedOutputStream) {
        // Times are set only while still -1, which marks them unset. The first logged message
        // therefore fixes both values, and later messages do not overwrite them.
        if (((TimedOutputStream)os).getFirstByteTime() == -1) {
          ((TimedOutputStream)os).setFirstByteTime(firstByteTime);
        }
        if (((TimedOutputStream)os).getLastByteTime() == -1) {
          ((TimedOutputStream)os).setLastByteTime(lastByteTime);
        }
      }
    }
  }
}
