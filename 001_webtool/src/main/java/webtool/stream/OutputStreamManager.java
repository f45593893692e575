package webtool.stream;

import com.ellelia.file.ClassDescriptor;
import com.ellelia.gui.TextResultStream;
import com.ellelia.util.SerializedOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.editor.EditorStream;
import webtool.mime.MIMEType;

/**
 * 
 * <p><code>OutputStreamManager</code> provides static methods to manage
 * the allowed <code>SerializedOutputStream</code> extensions.</p>
 */
public class OutputStreamManager {
  private static final String STR_RESULT_WINDOW
    = WebtoolConstants.get("result.window");

  private static final String NL_FILE   = "File";
  private static final String NL_STDERR = "stderr";
  private static final String NL_STDOUT = "stdout";

  public static final String NL_PACKETIZE = "Packetize by ";


  /**
   * getType returns the descriptor's toString(), and getOutputStream compares against that same
   * toString(), so a name from one can be fed back to the other.
   */
  private static final ClassDescriptor FILE
    = new ClassDescriptor(NL_FILE,FileStreamWriter.class);

  private static final ClassDescriptor RESULT_WINDOW
    = new ClassDescriptor(STR_RESULT_WINDOW,TextResultStream.class);

  private static final ClassDescriptor STDERR
    = new ClassDescriptor(NL_STDERR,StderrStream.class);

  private static final ClassDescriptor STDOUT
    = new ClassDescriptor(NL_STDOUT,StdoutStream.class);


  /**
   * Order here is the order getPossibleOutputs() yields. getOutputStream and getType stop at the
   * first match, so a class extending an earlier entry would be reported under the earlier entry's
   * name.
   */
  private static final ClassDescriptor[] streamTypes = {
    FILE,
    RESULT_WINDOW,
    STDERR,
    STDOUT
    };

  /**
   * <p><code>getPossibleOutputs</code> returns an <code>Iterator</code> 
   * of the descriptors of the <code>SerializedOutputStream</code>s which
   * can be created.</p>
   * @return An iterator over all possible output streams.
   */
  public static Iterator<ClassDescriptor> getPossibleOutputs () {
    // Walks the shared static array in place. remove() is unsupported, so callers cannot alter the
    // list.
    return new Iterator<ClassDescriptor>() {
         int i = 0;
         public boolean hasNext () {
           if (i < streamTypes.length) {
             return true;
           }
           return false;
         }
         public ClassDescriptor next () {
           return streamTypes[i++];
         }
         public void remove () {
           throw new UnsupportedOperationException();
         }
       };
  }
/**
   * <p>Returns an <code>Iterator</code> over the allowable output types
   * for the given <code>MIMEType</code>.
   */

  public static Iterator<?> getPossibleOutputs (MIMEType type) {
    // Elements are mixed, ClassDescriptor entries and an EditorStream instance, which is why the
    // result is typed Iterator<?>. The result window type is never offered here.
    Vector<Object> results = new Vector<>();

    // The file and editor outputs are offered for every MIME type.
    results.add(FILE);
    results.add(new EditorStream(type));

    // Standard streams only accept textual output
    boolean text = type.isText();
    if (text) {
      results.add(STDERR);
      results.add(STDOUT);
    }

    return results.iterator();
  }

  /** 
   * <p>Get a new stream matching the given name.  The name must match
   * the value returned by <code>getType</code>.</p>
   * @param type The SerializedOutputStream extension you want to create an
   * instance of.
   * @param ownerName The name given to a result window stream.
   * @return The newly created stream.
   * @exception IOException If <code>type</code> is not a valid type.
   */
  public static SerializedOutputStream getOutputStream (String type, String ownerName)
  throws IOException {
    SerializedOutputStream stream = null;
    for (int i = 0; i < streamTypes.length; i++) {
      // The match is exact and case-sensitive. A null type throws NullPointerException here.
      if (type.equals(streamTypes[i].toString())) {
        stream = (SerializedOutputStream)streamTypes[i].createObject();
        // Only result window streams take ownerName; it is ignored for every other type.
        if (stream instanceof TextResultStream)
          ((TextResultStream)stream).setName(ownerName);
        break;
      }
    }

    // An unknown type gives an IOException rather than a null return.
    if (stream == null) {
      throw new IOException(
        WebtoolConstants.get("unable.to.get.compound2",type));
    }
    
    
      return stream;
    }


  /**
   * <p>Takes a stream and returns the appropriate text reproduction, ie,
   * for a <code>FileStreamWriter</code>, where <code>s</code> is a 
   * a reference to a <code>FileStreamWriter</code>, <code>getType(s)</code>
   * would return the <code>String</code> "File".</p>
   * @param stream The stream you want the name of.
   * @return The <code>String</code> corresponding to the stream.
   * @exception IOException If the stream you chose to examine isn't allowed
   * by us.
   */
  public static String getType (OutputStream stream) throws IOException {
    for (int i = 0; i < streamTypes.length; i++) {
      // isInstance also accepts subclasses. A null stream matches nothing and reaches the
      // exception.
      if (streamTypes[i].getDescribedClass().isInstance(stream)) {
        return streamTypes[i].toString();
      }
    }
    throw new IOException(
      WebtoolConstants.get("unable.to.get.compound3",stream));
  }

}
