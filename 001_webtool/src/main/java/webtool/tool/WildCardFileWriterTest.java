/*
 * Tests the static checkTargetDir on a made-up relative directory name, which is expected to fail,
 * and on the JVM's working directory, which is expected to pass. Each check builds fresh
 * FileWriterProperties, a stub ErrorOutput that collects reports, and a resolver that answers
 * every variable with the tested path.
 */
package webtool.tool;

import com.ellelia.test.TestCase;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.VariableResolver;

import java.io.File;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.stream.FileWriterProperties;

public class WildCardFileWriterTest extends TestCase
{
  /* ======= Initialization ======= */

  public WildCardFileWriterTest(String name)
  {
    super(name);
  }

  public static Test suite()
  {
    return new TestSuite(WildCardFileWriterTest.class);
  }

  /* ======= Test Methods ======= */
  
  public static void main(String[] args)
  {
  }
  
  public void testWriteFileToolNotFailing() throws Exception
  {
    final String NL_BADPATH = "testWriteFileToolNotFailingDirectories";
    final String NL_USER_DIR = "user.dir";

    String path = System.getProperty(NL_USER_DIR);
    assertNotNull(path);
    // The name is relative and expected not to exist, so checkTargetDir must report it and return
    // false.
    assertFalse(isValidDirectory(NL_BADPATH));
    assertTrue(isValidDirectory(path));
  }
  
  private boolean isValidDirectory(String path) {

    final Vector reportedErrors = new Vector();
    ErrorOutput errorOutput = new ErrorOutput() {
      public boolean remove(ErrorContext error) {
        return false;
      }
  
      public boolean report(ErrorContext error) {
        reportedErrors.add(error);
        return false;
      }
    };
    
    // Every variable resolves to the tested path, whatever its name.
    VariableResolver resolver = new VariableResolver() {
      public Object getValue(String name, Branch branch) {
        return path;
      }
    };
    
    FileWriterProperties properties = new FileWriterProperties();
    // False is the flag readExternal passes for absolute paths.
    properties.setTargetDirectory(new RelativeLocation(path, properties, false));
    File outFile = new File(path);
    return WildCardFileWriter.checkTargetDir(resolver, errorOutput, properties, outFile);
  }
  
}
