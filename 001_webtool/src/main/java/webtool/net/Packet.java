/*
 * Holds one captured TCP segment with its timestamp, direction, ack and seq; matches compares all
 * of these plus every payload byte with another packet.
 */
package webtool.net;

class Packet {

  long time;

  boolean request;

  byte[] data;

  long ack;

  long seq;

  Packet(long time, boolean request, byte[] data, long ack, long seq) {
    this.time = time;
    this.request = request;
    this.data = data;
    this.ack = ack;
    this.seq = seq;
  }

  boolean matches(Packet p) {
    if (p.time == time && p.request != request && p.ack == ack && p.seq == seq && p.data.length == data.length) {
      // Lengths were checked equal above, so p.data[i] stays in range.
      for (int i = 0; i < data.length; i++) {
        if (p.data[i] != data[i])
          return false;
      }
      return true;
    } else {
      return false;
    }
  }

}
