/*
 * Pairs a segment's bytes with its TCP sequence number; getOffset gives the next expected
 * sequence.
 */
package webtool.net;

class MessagePart {

  byte[] data;

  long seq;

  MessagePart(byte[] data, long seq) {
    this.data = data;
    this.seq = seq;
  }

  long getOffset() {
    return seq + data.length;
  }

}
