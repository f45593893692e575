package webtool.packet;

/**
 * Implemented by outputs of a {@link CharPacketizingStream}: each complete packet is handed to
 * them.
 */
public interface CharPacketConsumer
{
  /**
   * Takes one packet.
   * @param packet the packet
   */
  void consumeCharPacket(CharPacket packet) throws InterruptedException;
}
