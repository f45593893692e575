package com.ellelia.util;

import java.util.Random;

public class UUIDUtil
{
	private static final String NL_HEX_CHARS = "0123456789abcdef";
    private static final String NL_INIT_CHAR = "_abcdef";
	private static final byte INDEX_TYPE      = 6;
	private static final byte INDEX_VARIATION = 8;
	private static final byte TYPE_RANDOM_BASED = 4;
    private static final Random rnd = new Random();

	/**
	 * Generate a random-based UUID using java.util.Random.
	 */
	public static String generateUUID() {
		byte[] uuid = new byte[16];
		// Sixteen random bytes from java.util.Random. Byte 8 then gets the variant bits and byte 6
		// the version bits.
		rnd.nextBytes(uuid);
	    // first set variation:
	    // top 2 bits must be set to value 2, i.e. range of 0x80 to 0xBF
	    uuid[INDEX_VARIATION] &= 0x3F;
	    // The int constant narrows back to a byte and sets only bit 0x80. Together with the mask
	    // above, this leaves the top two bits as binary 10, so the byte is 0x80 to 0xBF.
	    uuid[INDEX_VARIATION] |= 0xFFFFFF80;
	    // then RFC version; high 4 bits of second 16 bits
	    uuid[INDEX_TYPE] &= 0x0f;
	    // The high nibble becomes 4, so this byte is 0x40 to 0x4F.
	    uuid[INDEX_TYPE] |= (TYPE_RANDOM_BASED << 4);
		// Build a string representation
		StringBuilder b = new StringBuilder(36);
		for (int i = 0; i < 16; i++) {
			// Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 layout of 36 characters.
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				b.append('-');
			}
			int hex = uuid[i] & 0xff;
			b.append(NL_HEX_CHARS.charAt(hex >> 4));
			b.append(NL_HEX_CHARS.charAt(hex & 0xf));
		}
		return b.toString();
	}

	/**
     * Generate a UUID-like identifier using java.util.Random that does not start with a digit.
     * The first character is randomly chosen from "_abcdef", followed by the high
     * four bits of the first byte; the low four bits of the first byte are dropped.
	 */
	public static String generateID() {
        final byte INITIAL_CHAR_INDEX = 0;
		byte[] uuid = new byte[16];
		rnd.nextBytes(uuid);
	    // first set variation:
	    // top 2 bits must be set to value 2, i.e. range of 0x80 to 0xBF
	    uuid[INDEX_VARIATION] &= 0x3F;
	    uuid[INDEX_VARIATION] |= 0xFFFFFF80;
	    // then RFC version; high 4 bits of second 16 bits
	    uuid[INDEX_TYPE] &= 0x0f;
	    uuid[INDEX_TYPE] |= (TYPE_RANDOM_BASED << 4);
		// Build a string representation
		StringBuilder b = new StringBuilder(36);
		for (int i = 0; i < 16; i++) {
            int hex = uuid[i] & 0xff;
			// Byte 0 becomes one letter from NL_INIT_CHAR plus its high hex digit, so the ID never
			// starts with a digit. The result is 36 characters long.
			if (i == INITIAL_CHAR_INDEX) {
                // This also draws from rnd, so the byte values and the first letter come from one
                // shared sequence.
                int index = rnd.nextInt(NL_INIT_CHAR.length());
                b.append(NL_INIT_CHAR.charAt(index));
                b.append(NL_HEX_CHARS.charAt(hex >> 4));
            } else {
                if (i == 4 || i == 6 || i == 8 || i == 10) {
                    b.append('-');
                }
                b.append(NL_HEX_CHARS.charAt(hex >> 4));
			    b.append(NL_HEX_CHARS.charAt(hex & 0xf));
            }
		}

		return b.toString();
	}

    public static void main(String[] args) {
        System.out.println(generateID());
    }
}
