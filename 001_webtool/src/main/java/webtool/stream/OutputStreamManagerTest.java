/*
 * Checks that every descriptor returned by OutputStreamManager.getPossibleOutputs() describes a
 * subclass of SerializedOutputStream; suite() wraps the test class for JUnit and main() runs it
 * with the text runner.
 */
package webtool.stream;

import com.ellelia.file.ClassDescriptor;
import com.ellelia.test.TestCase;
import com.ellelia.util.SerializedOutputStream;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class OutputStreamManagerTest extends TestCase {
  
  public OutputStreamManagerTest(String name) {
    super(name);
  }

  public void testStreamTypes () {
    Iterator it = OutputStreamManager.getPossibleOutputs();
    while (it.hasNext()) {
      ClassDescriptor desc = (ClassDescriptor)it.next();
      // isAssignableFrom accepts SerializedOutputStream itself or any subclass; anything else
      // fails the test with the class name.
      if (!SerializedOutputStream.class.isAssignableFrom(desc.getDescribedClass())) {
        fail(desc.getDescribedClass() + " should be a SerializedOutputStream.");
      }
   }
  }

  public static Test suite() {
    return new TestSuite(OutputStreamManagerTest.class);
  }

  public static void main(String[] args) {
    TestRunner.run(suite());
  }

}
