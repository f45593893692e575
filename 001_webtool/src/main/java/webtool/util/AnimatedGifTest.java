package webtool.util;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Tests GIFs to see if they have been animated.
 */
@SuppressWarnings("cast")
public class AnimatedGifTest {

  private static final String NL_GIF = "GIF"; //$NON-NLS-1$

  private static final String NL_FILE = "File"; //$NON-NLS-1$

  /**
   * @param gif URL of a GIF file
   * @return true if it is animated (multiple frames). false otherwise.
   * @throws IOException
   */
  public static boolean isAnimated(URL gif) throws IOException {
    URLConnectionHandle connection = URLUtil.openConnection(gif);
    return isAnimated(connection);
  }

  /**
   * @param connection connection to a GIF file
   * @return true if it is animated (multiple frames). false otherwise.
   * @throws IOException
   */
  public static boolean isAnimated(URLConnectionHandle connection) throws IOException {

    // The finally closes the stream even when the header check throws or the frame scan returns
    // early.
    BufferedInputStream in = null;
    try {
      in = new BufferedInputStream(connection.getInputStream());
      readHeader(in, connection.getURL().toString());
      return hasMultipleFrames(in);
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * @param in stream of GIF data; it is closed when done
   * @return the number of frames
   * @throws IOException
   */
  public static int getFrameCount(InputStream in) throws IOException {
    // This closes the caller's stream even though this method did not open it.
    try {
      readHeader(in, null);
      boolean done = false;
      int frameCount = 0;
      while (!done) {
        // At end of stream without a trailer, read() returns -1 and the default case throws.
        int code = in.read();
        switch (code) {
        case 44: { // ,
          skip(in, 8);
          int packed = in.read();
          if ((packed & 0x80) != 0) { // 1 : local color table present 1 bit
            skip(in, 3 * (2 << (packed & 7)));
          } // 3 * (2 ^ (N + 1))
          in.read(); // LZW minimum code size (1)

          skip(in); // Process sub-blocks (data blocks)

          // found a frame
          frameCount++;

          break;
        }
        case 59: { // ;
          done = true; // found the trailer
          break;
        }
        case 33: { // !
          in.read(); // extension type
          skip(in); // Process sub-blocks (data)
          break;
        }
        default: {
          throw new IOException("Unexpected code: " + code); //$NON-NLS-1$
        }
        }
      }
      return frameCount;
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Reads the 6-byte signature and version, then the 7-byte logical screen descriptor and any
   * global color table. Only the "GIF" prefix is checked, so any version string is accepted. A
   * null url is reported as "File" in the message.
   */
  private static void readHeader(InputStream in, String url) throws IOException {
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      id.append((char) in.read());
    }
    if (!id.toString().startsWith(NL_GIF)) {
      if (url == null) {
        url = NL_FILE;
      }
      throw new IOException(url + " is not a GIF file."); //$NON-NLS-1$
    }
    // Leaves the stream positioned at the first block after the global color table.
    skip(in, 4); // screen width and height
    int packed = in.read();
    if ((packed & 0x80) != 0) {
      // The low 3 bits N give 2^(N+1) RGB entries of 3 bytes. For example, N=7 gives 2<<7 = 256
      // entries, which is 768 bytes; N=0 gives 6 bytes.
      skip(in, 3 * (2 << (packed & 7))); // global color table
    }
    skip(in, 2); // background color index and pixel aspect ratio
  }

  /**
   * Expects the stream just past the header. It stops reading at the second image descriptor, so a
   * one-frame file is read through to its trailer and returns false.
   */
  private static boolean hasMultipleFrames(InputStream in) throws IOException {

    boolean done = false;
    int frameCount = 0;
    while (!done) {
      int code = in.read();
      switch (code) {
      case 44: { // ,
        skip(in, 8); // image position and size (4)
        int packed = in.read();
        if ((packed & 0x80) != 0) { // 1 : local color table present 1 bit
          skip(in, 3 * (2 << (packed & 7)));
        } // 3 * (2 ^ (N + 1))
        in.read(); // LZW minimum code size (1)

        skip(in); // Process sub-blocks (data)
        // found a frame
        frameCount++;
        if (frameCount > 1) { // If it contains more multiple frames. it is an
                              // animated gif.
          return true;
        }
        break;
      }
      case 59: { // ;
        done = true; // found the trailer
        break;
      }
      case 33: { // !
        in.read(); // skip the extension type (1)
        skip(in); // Process sub-blocks (data)
        break;
      }
      default: {
        throw new IOException("Unexpected code: " + code); //$NON-NLS-1$
      }
      }
    }
    return false;
  }

  /**
   * Loops because InputStream.skip may skip fewer bytes than asked. It stops when skip returns 0,
   * so at end of stream it returns less than requested rather than spinning.
   */
  private static long skip(InputStream in, long bytes) throws IOException {
    long n = 0;
    while (n < bytes) {
      long count = 0L;
      count = in.skip(bytes - n);
      n += count;
      if (count == 0L) {
        break;
      }
    }
    return n;
  }

  /**
   * Data sub-blocks are each prefixed by a size byte, and a zero size ends the run. A -1 from end
   * of stream also ends the loop.
   */
  private static void skip(InputStream in) throws IOException {
    int blockSize = in.read();
    while (blockSize > 0) {
      skip(in, blockSize);
      blockSize = in.read();
    }
  }
}
