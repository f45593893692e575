package webtool.util;

import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.preferences.PreferencesDependentUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;

/**
 * common object conversion and manipulation methods.
 */
public class WebtoolCommonUtil {

  public static final String NL_STUB_MARKER_START = "<SOAtestStubbedInput>"; //$NON-NLS-1$

  public static final String NL_STUB_MARKER_END = "</SOAtestStubbedInput>"; //$NON-NLS-1$

  /**
   * This is the same tag as the start and end markers above, with its angle brackets written as
   * &lt; and &gt; entities.
   */
  public static final String NL_STUB_MARKER_START1 = "&lt;SOAtestStubbedInput&gt;"; //$NON-NLS-1$

  public static final String NL_STUB_MARKER_END2 = "&lt;/SOAtestStubbedInput&gt;"; //$NON-NLS-1$

  /**
   * @param bytes
   * @return Encoded String from bytes with preferences encoding
   */
  public static String getEncodedString( final byte[] bytes) {
    return EncodingUtil.getEncodedString( bytes, PreferencesDependentUtil.getPreferencesEncoding());
  }// end

  /**
   * @param encodedString
   * @return bytes from encodedString with preferences encoding
   */
  public static byte[] getEncodedBytes(final String encodedString){
    return EncodingUtil.getEncodedBytes(encodedString, PreferencesDependentUtil.getPreferencesEncoding());
  }

  /**
   * @param handle
   * @return content encoding of the handle, or the preferences encoding if it has none.
   * @throws IOException
   */
  public static String getEncodingFromConnectionHandle( final URLConnectionHandle handle) throws IOException {
    // The connection's own encoding wins. Only a null value falls back to the preferences
    // encoding, using the variant called with false.
    String encoding = handle.getContentEncoding();
    if (encoding == null) {
      encoding = PreferencesDependentUtil.getPreferencesEncoding( false);
    }// end if
    return encoding;
  }// end method

  /**
   * @param value
   * @return ByteStringWrapper with give value in preferences encoding
   */
  public static ByteStringWrapper createByteStringWrapper( final Object value) {
    return createByteStringWrapper( value, PreferencesDependentUtil.getPreferencesEncoding());
  }// end method

  /**
   * @param value
   * @param encoding
   * @return ByteStringWrapper with give value in passed in encoding
   */
  public static ByteStringWrapper createByteStringWrapper( final Object value, final String encoding) {
    ByteStringWrapper wrapper = null;
    // Null becomes an empty wrapper rather than null, so callers always get a wrapper.
    if ( value == null) {
      wrapper = new ByteStringWrapper( "", encoding); //$NON-NLS-1$
    } else if ( value instanceof ByteStringWrapper) {
      // An existing wrapper is returned as is, and the encoding argument is not applied to it.
      wrapper = ( ByteStringWrapper) value;
    } else if ( value instanceof byte[]) {
      wrapper = new ByteStringWrapper( ( byte[]) value, encoding);
    } else {
      // Any other object is wrapped through String.valueOf, so a value such as the Integer 5
      // becomes the text "5".
      wrapper = new ByteStringWrapper( String.valueOf( value), encoding);
    }// end if
    return wrapper;
  }

  /**
   * @param objects
   * @return ByteStringWrapper
   */
  public static ByteStringWrapper concatByteStringWrapper( final List< ? extends Object> objects) {
    return ByteStringWrapper.concat( PreferencesDependentUtil.getPreferencesEncoding(), objects);
  }

  /**
   * @param in
   * @return Reader with detected encoding, falling back to the preferences encoding
   * @throws IOException
   */
  public static Reader createReader( final InputStream in) throws IOException {
    return FileUtil.createReader( in, true, PreferencesDependentUtil.getPreferencesEncoding());
  }

  /**
   * @param file
   * @return Reader for passed in <code>file</code>, see
   * {@link WebtoolCommonUtil#createReader(InputStream)} for the encoding used.
   * @throws IOException
   */
  public static Reader createSmartReader( final File file) throws IOException {
    // The FileInputStream is handed to the reader, so the caller must close the returned reader to
    // release the file.
    return createReader( new FileInputStream( file));
  }//end method

  /**
   * @param file
   * @return contents of <code>file</code>
   * @throws IOException
   * @see {@link WebtoolCommonUtil#createReader(InputStream)} for what encoding is used
   */
  public static String getContents( final File file) throws IOException {
    return FileUtil.getContents( createSmartReader( file));
  }// end method

  /**
   * @param text
   * @return start + <code>text</code> + end
   */
  public static String makeStubMarker( final String text) {
    // For example, "x" gives "<SOAtestStubbedInput>x</SOAtestStubbedInput>". The text is inserted
    // unchanged.
    return NL_STUB_MARKER_START + text + NL_STUB_MARKER_END;
  }// end method

  /**
   * @param text
   * @return start + <code>text</code> + end
   */
  public static String makeStubMarkerEscaped( final String text) {
    // For example, "x" gives "&lt;SOAtestStubbedInput&gt;x&lt;/SOAtestStubbedInput&gt;". Only the
    // markers are escaped, not the text.
    return NL_STUB_MARKER_START1 + text + NL_STUB_MARKER_END2;
  }// end method

}// end class
