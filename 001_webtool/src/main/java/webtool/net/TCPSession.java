package webtool.net;

import java.util.Iterator;
import java.util.Vector;

/**
 * Tracks one TCP conversation between two endpoints in either direction and splits its payload
 * into request and response connections.
 */
public class TCPSession {

  public static final int REQUEST = 0;

  public static final int RESPONSE = 1;

  private long ip1;

  int port1;

  long ip2;

  int port2;

  long lastAccess = 0;

  Vector<TCPConnection> connections = new Vector<TCPConnection>();

  Vector<Packet> packets = new Vector<Packet>();

  private boolean pushingRequest = false;

  private boolean pushingResponse = false;

  /**
   * Static, so one inactivity limit is shared by all sessions, in the same units as the times
   * passed to isExpired.
   */
  public static long timeout = 15;

  /**
   * This TCP session corresponds to the given connection.
   *
   * @param srcIP
   *      The source IP address.
   * @param srcPort
   *      The source IP port.
   * @param dstIP
   *      The destination IP address.
   * @param dstPort
   *      The destination IP port.
   * @param sec
   *      The time of the last access.
   */
  public TCPSession(long srcIP, int srcPort, long dstIP, int dstPort, long sec) {
    this.ip1 = srcIP;
    this.port1 = srcPort;
    this.ip2 = dstIP;
    this.port2 = dstPort;
    lastAccess = sec;
  }

  public void setLastAccessed(long sec) {
    lastAccess = sec;
  }

  public long getLastAccessed() {
    return lastAccess;
  }

  public boolean isExpired(long sec) {
    // Strictly greater: with lastAccess 100 and timeout 15, a session expires at 116, not 115.
    if (sec - lastAccess > timeout) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This TCP session corresponds to the pair of IP addresses.
   *
   * @param srcIP
   *      The source IP address.
   * @param srcPort
   *      The source IP port.
   * @param dstIP
   *      The destination IP address.
   * @param dstPort
   *      The destination IP port.
   *
   * @return The value <code>true</code> if the session matches;
   *         otherwise, <code>false</code>.
   */
  public boolean matches(long srcIP, int srcPort, long dstIP, long dstPort) {
    // Matches either direction, so a response with swapped addresses finds the same session.
    if (ip1 == srcIP && port1 == srcPort && ip2 == dstIP && port2 == dstPort
        || ip1 == dstIP && port1 == dstPort && ip2 == srcIP && port2 == srcPort) {
      return true;
    } else {
      return false;
    }
  }

  public long getSrcIP() {
    return ip1;
  }

  public int getSrcPort() {
    return port1;
  }

  public long getDstIP() {
    return ip2;
  }

  public int getDstPort() {
    return port2;
  }

  /**
   * Adds the given data block.
   *
   * @param time
   *      The timestamp.
   * @param request
   *      The value <code>true</code> if the given data block
   *      is a client request;
   *      otherwise, <code>false</code>.
   * @param data
   *      The data block.
   * @param ack
   *      The acknowledge.
   * @param seq
   *      The segment sequence number.
   * @param isPush
   *      The value <code>true</code> if the segment carries the push flag.
   * @return The value <code>true</code> if processing was successful;
   *         otherwise, <code>false</code>.
   */
  public boolean addData(long time, boolean request, byte[] data, long ack, long seq, boolean isPush) {

    // Data of a direction is only collected once a push has been seen in that direction.
    if (isPush) {
      if (request) {
        pushingRequest = true;
      } else {
        pushingResponse = true;
      }
    }
    if (request && !pushingRequest || !request && !pushingResponse) {
      return false;
    }

    Packet packet = new Packet(time, request, data, ack, seq);
    // Every earlier packet is compared, so each duplicate check grows with the session's packet
    // count.
    if (isDuplicatePacket(packet)) {
      return false;
    }

    boolean newConnection = false;
    // A request starting with GET or POST always opens a new connection; only the first 4 bytes
    // are inspected.
    if (request && data.length >= 4) {
      String s = new String(data, 0, 4);
      if (s.startsWith("GET") || s.startsWith("POST")) {
        newConnection = true;
      }
    }

    if (!newConnection) {
      Iterator<TCPConnection> it = connections.iterator();
      while (it.hasNext()) {
        TCPConnection conn = it.next();
        long id = conn.id(request);

        // A segment continues a connection when ack equals its id, or when ack and seq both line
        // up with the data already seen in each direction.
        if (id == ack || ack > 0 && ack == conn.getOffset(!request) && seq > 0 && seq == conn.getOffset(request)) {
          conn.addData(time, request, data, seq);
          packets.add(packet);
          return true;
        } else if (!request && id < 0 && conn.id(true) == seq) {
          conn.setResp(ack);
          conn.addData(time, false, data, seq);
          packets.add(packet);
          return true;
        }
      }
    }

    if (request) {
      // The new connection's id is the request segment's ack number.
      TCPConnection conn = new TCPConnection(ack, ip1, port1, ip2, port2);
      connections.add(conn);
      conn.addData(time, true, data, seq);
      packets.add(packet);
      return true;
    }

    // Unmatched response data is still stored for duplicate detection but reported as not
    // processed.
    packets.add(packet);
    return false;
  }

  public Iterator<TCPConnection> getConnections() {
    return connections.iterator();
  }

  public long getIP1() {
    return ip1;
  }

  boolean isDuplicatePacket(Packet packet) {
    Iterator<Packet> it = packets.iterator();
    while (it.hasNext()) {
      Packet p = it.next();
      if (p.matches(packet)) {
        return true;
      }
    }
    return false;
  }

}
