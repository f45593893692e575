package webtool.file;

import static org.junit.Assert.assertEquals;

import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Test;

/**
 * A file reference saved as a relative path is read back even when no base file is known, and
 * then keeps its relative path.
 */
public class FileAdaptorTest {

  @Test
  public void relativePathReadWithoutBaseFileIsKept() throws Exception {
    final String relative = "data" + File.separator + "a.csv";
    FileAdaptor saved = new FileAdaptor(new File(relative)) {
      @Override
      public String getPath() {
        return relative;
      }
    };
    saved.setPersistAsRelativePath(true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "root"));
    out.startClass(saved);
    out.writeClassName();
    saved.writeExternal(out);
    out.endClass();
    out.close();

    XMLSerializationInput in = new XMLSerializationInput(new ByteArrayInputStream(bytes.toByteArray()), null);
    in.startClass();
    in.readClassName();
    FileAdaptor read = new FileAdaptor();
    read.readExternal(in);
    in.endClass();
    assertEquals(new File(relative), read.getFile());
  }
}
