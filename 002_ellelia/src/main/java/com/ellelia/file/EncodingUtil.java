/*
 * Decodes bytes and streams into text and encodes text back to bytes. A charset is chosen in a
 * fixed order: a byte-order mark found by BOM, then the charset reported by the
 * FileEncodingProvider from AppFeatureProvider when detection is requested, then the caller's
 * fallback, then the platform default. An unsupported charset name raises no exception here; the
 * code falls back to the platform default and reports the problem through a logger or
 * AppLogger.showMessage. It also lists charset names, writes a string to a file in a given
 * charset, and renders text as hex code points.
 */
package com.ellelia.file;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.FileEncodingProvider;
import com.ellelia.util.UtilConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

public class EncodingUtil {

  public static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$
  public static final String NL_UTF16 = "UTF-16"; //$NON-NLS-1$
  public static final String NL_ISO_8859_1 = "ISO-8859-1"; //$NON-NLS-1$
  public static final String NL_IBM_037 = "IBM037"; //$NON-NLS-1$
  public static final String NL_IBM_437 = "IBM437"; //$NON-NLS-1$
  public static final String NL_US_ASCII = "US-ASCII"; //$NON-NLS-1$
  
	/**
	 * A null stream yields an empty string, not null.
	 */
	public static String getEncodedString(ByteArrayOutputStream os, String encoding) {
		String ret = ""; //$NON-NLS-1$
		if (os != null) {
			byte[] bytes = os.toByteArray();
			ret = getEncodedString(bytes, encoding);
		}
		return ret;
	}
	
	public static String getEncodedString(byte[] bytes, String fallBackEncoding) {
		return getEncodedString(bytes,fallBackEncoding,false);
	}
	
	public static String getEncodedString(byte[] bytes, String fallBackEncoding, boolean parseForEncoding) {
		String ret = null;
        BOM bom = BOM.parse(bytes);
        // If the mark's charset is unsupported, ret stays null and the provider branch is not
        // tried, so the fallback decides.
        if (bom.encoding() != null) {
            try {
                // The mark's bytes are skipped: with byteLen() of 3 and 10 input bytes, only the
                // last 7 are decoded.
                ret = new String(bytes, bom.byteLen(), bytes.length - bom.byteLen(), bom.encoding());
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger().warn(ex);
            }
		} else if (parseForEncoding) {
			// The provider is asked only when there is no mark and parseForEncoding is set; if it
			// is absent or returns null, the fallback applies.
			FileEncodingProvider provider = AppFeatureProvider.getFileEncodingProvider();
			if (provider != null) {
				try {
					String encoding = provider.getEncoding(bytes);
					if (encoding != null) {
						ret = new String(bytes, encoding);
					}
				} catch (IOException e) {
                    Logger.getLogger().warn(e);
				}
			}
		}
		// An unsupported fallback returns a platform-default decode at once; a null fallback also
		// uses the platform default.
		if (ret == null) {
			if (fallBackEncoding != null) {
				try {
					return new String(bytes, fallBackEncoding);
				} catch (UnsupportedEncodingException e) {
                    Logger.getLogger().warn(e);
					return new String(bytes);
				}
			} else {
				ret = new String(bytes);
			}
		}
		return ret;
	}	
	
	public static byte[] getEncodedBytes(String str, String encoding) {
		byte[] ret = null;
		// A null string gives null; a null or unsupported encoding gives platform-default bytes,
		// with a message shown in the unsupported case.
		if (str == null) {
			return ret;
		}
		if (encoding != null) {
			try {
				ret = str.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				String msg = UtilConstants.get("encoding.not.supported", encoding); //$NON-NLS-1$
				AppLogger.showMessage(msg);

				ret = str.getBytes();
			}
		} else {
			ret = str.getBytes();
		}
		return ret;
	}

  public static Vector<String> getAvailableCharSets() {
    Vector<String> charSets = new Vector<String>();
    // The six common names come first in this fixed order, followed by each charset in the map's
    // sorted order.
    charSets.add(NL_UTF8);
    charSets.add(NL_UTF16);
    charSets.add(NL_ISO_8859_1);
    charSets.add(NL_IBM_037);
    charSets.add(NL_IBM_437);
    charSets.add(NL_US_ASCII);
    SortedMap<String, Charset> charSetMap = Charset.availableCharsets();
    if (charSetMap != null) {
      Iterator<Charset> it = charSetMap.values().iterator();
      Charset obj;
      while (it.hasNext()) {
        obj = (Charset) it.next();
        if (obj != null) {
          String charset = obj.toString();

          charSets.add(charset);
        }
      }
      return charSets;
    }
    return charSets;
  }


	public static InputStreamReader createReader(InputStream is,
			String fallBackEncoding, boolean parseForEncoding) {
		InputStreamReader isr = null;
		String encoding = null;
		try {
            // BOM.parse returns the stream to read from afterward and it replaces is, so the
            // reader must wrap that stream and not the original.
            BOM bom = BOM.newInstance();
            is = BOM.parse(is, bom);
            if (bom.encoding() != null) {
                encoding = bom.encoding();
			} else if (parseForEncoding) {
				FileEncodingProvider provider = AppFeatureProvider
						.getFileEncodingProvider();
				if (provider != null) {

					// The whole stream is read into memory so a ByteArrayInputStream can be marked
					// with a limit equal to its length; reset then rewinds past whatever the
					// provider read, so the reader sees every byte.
					byte[] bytes = FileUtil.getBytes(is);
					is = new ByteArrayInputStream(bytes);
					is.mark(bytes.length);
					encoding = provider.getEncoding(is);
					is.reset();
				}
			}

			if (encoding == null) {
				encoding = fallBackEncoding;
			}

			if (encoding != null) {
				isr = new InputStreamReader(is, encoding);
			} else {
				isr = new InputStreamReader(is);
			}
		} catch (UnsupportedEncodingException e) {
			// On both failure paths a platform-default reader is built on the current stream and
			// returned instead of propagating the error.
			String msg = UtilConstants.get("encoding.not.supported", encoding); //$NON-NLS-1$
			AppLogger.showMessage(msg);
			isr = new InputStreamReader(is);
		} catch (IOException e) {
			AppLogger.logException(e);
			isr = new InputStreamReader(is);
		}
		return isr;
	}

	public static OutputStreamWriter createOutputStreamWriter(OutputStream os,
			String encoding) {
		OutputStreamWriter osr = null;
		try {
			// A null encoding, or one the platform rejects, gives a writer in the platform default
			// charset.
			if (encoding != null) {
				osr = new OutputStreamWriter(os, encoding);
			} else {
				osr = new OutputStreamWriter(os);
			}
		} catch (UnsupportedEncodingException e) {
			String msg = UtilConstants.get("encoding.not.supported", encoding); //$NON-NLS-1$
			AppLogger.showMessage(msg);
			osr = new OutputStreamWriter(os);
		}
		return osr;
	}

	public static void writeEncodedFile(String content, String location,
			String encoding) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			File f = new File(location);
			// The createNewFile result is ignored; FileOutputStream then creates or truncates the
			// file, so existing content is replaced.
			f.createNewFile();
			fos = new FileOutputStream(f);
			osw = createOutputStreamWriter(fos, encoding);
			osw.write(content);
		} catch (Exception e) {
			// Failures are logged, not thrown, so the method returns normally even when nothing
			// was written.
			AppLogger.logException(e);
		} finally {
			// the writer is closed first so its buffered content reaches the file
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		}
	}

  
  /**
	 * Converts the input string to upper-case hex code point numbers, each
	 * followed by a space. Surrogate pairs are combined into one code point.
	 */
	
  public static String convertToHexCodePoints(String str) {

		if (str == null) {
			return null;
		}

		String outputString = ""; //$NON-NLS-1$
    int b;
		// A haut of zero means no high surrogate is pending, which works because every high
		// surrogate is at least 0xD800.
		int haut = 0;

		// Each char is emitted as hex plus a trailing space, e.g. "A" gives "41 ".
		for (int i = 0; i < str.length(); i++) {
			b = str.charAt(i);
			if (haut != 0) {
				if (0xDC00 <= b && b <= 0xDFFF) {
					// For the pair D83D then DE00: 0x10000 + (0x3D << 10) + 0x200 = 0x1F600,
					// output as "1F600 ".
					outputString += dec2hex(0x10000 + ((haut - 0xD800) << 10)
							+ (b - 0xDC00))
							+ ' ';

					haut = 0;
					continue;
				} else {
					// A high surrogate not followed by a low one produces no output and the
					// current char is handled normally; one at the end of the string is likewise
					// dropped.
					haut = 0;
				}
			}

			if (0xD800 <= b && b <= 0xDBFF) {
				haut = b;
			} else {
				outputString += dec2hex(b) + ' ';
			}
		}

		return outputString;
	}

	private static String dec2hex(int i) {
		// No padding is added, so 10 becomes "A".
		return Integer.toString(i, 16).toUpperCase();
	}
}
