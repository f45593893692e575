package webtool.security;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * The SPNEGO NegTokenInit message (RFC 4178) that carries the first token of a mechanism, e.g.
 * a Kerberos ticket in an HTTP "Negotiate" header. {@link #toByteArray} gives its DER encoding
 * inside the GSS-API initial context token.
 */
public class NegTokenInit
{
  private static final String NL_SPNEGO_OID = "1.3.6.1.5.5.2"; //$NON-NLS-1$

  private final String[] mechTypes;

  private final int reqFlags;

  private final byte[] mechToken;

  private final byte[] mechListMIC;

  /**
   * @param mechTypes the OIDs of the offered mechanisms, most preferred first
   * @param reqFlags the context flags (0 for none)
   * @param mechToken the first token of the preferred mechanism, may be null
   * @param mechListMIC the MIC of the mechanism list, may be null
   */
  public NegTokenInit(String[] mechTypes, int reqFlags, byte[] mechToken, byte[] mechListMIC)
  {
    this.mechTypes = mechTypes;
    this.reqFlags = reqFlags;
    this.mechToken = mechToken;
    this.mechListMIC = mechListMIC;
  }

  public byte[] toByteArray()
  {
    ByteArrayOutputStream mechs = new ByteArrayOutputStream();
    for (int i = 0; i < mechTypes.length; i++) {
      write(mechs, encodeOID(mechTypes[i]));
    }
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    write(fields, tlv(0xA0, tlv(0x30, mechs.toByteArray())));
    if (reqFlags != 0) {
      // the flags as a BIT STRING: one byte of flags, no unused bits
      byte[] bits = { 0, (byte)reqFlags };
      write(fields, tlv(0xA1, tlv(0x03, bits)));
    }
    if (mechToken != null) {
      write(fields, tlv(0xA2, tlv(0x04, mechToken)));
    }
    if (mechListMIC != null) {
      write(fields, tlv(0xA3, tlv(0x04, mechListMIC)));
    }
    byte[] negTokenInit = tlv(0xA0, tlv(0x30, fields.toByteArray()));
    ByteArrayOutputStream token = new ByteArrayOutputStream();
    write(token, encodeOID(NL_SPNEGO_OID));
    write(token, negTokenInit);
    return tlv(0x60, token.toByteArray());
  }

  private static void write(ByteArrayOutputStream out, byte[] data)
  {
    out.write(data, 0, data.length);
  }

  /**
   * DER type-length-value.
   */
  private static byte[] tlv(int tag, byte[] value)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int len = value.length;
    if (len < 0x80) {
      out.write(len);
    } else if (len < 0x100) {
      out.write(0x81);
      out.write(len);
    } else if (len < 0x10000) {
      out.write(0x82);
      out.write(len >> 8);
      out.write(len);
    } else {
      out.write(0x83);
      out.write(len >> 16);
      out.write(len >> 8);
      out.write(len);
    }
    write(out, value);
    return out.toByteArray();
  }

  private static byte[] encodeOID(String oid)
  {
    StringTokenizer st = new StringTokenizer(oid, "."); //$NON-NLS-1$
    long first = Long.parseLong(st.nextToken());
    long second = Long.parseLong(st.nextToken());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeBase128(out, first * 40 + second);
    while (st.hasMoreTokens()) {
      writeBase128(out, Long.parseLong(st.nextToken()));
    }
    return tlv(0x06, out.toByteArray());
  }

  private static void writeBase128(ByteArrayOutputStream out, long value)
  {
    int groups = 1;
    for (long v = value >> 7; v > 0; v >>= 7) {
      groups++;
    }
    for (int i = groups - 1; i >= 0; i--) {
      int b = (int)((value >> (7 * i)) & 0x7f);
      out.write(i > 0 ? b | 0x80 : b);
    }
  }
}
