/*
 * JUnit test that WindowContents can be written out after being built from all-null constructor
 * arguments, sending the bytes to a NullOutputStream so nothing is kept.
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;
import com.ellelia.util.NullOutputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;

import junit.framework.Test;
import junit.framework.TestSuite;

public class WindowContentsTest extends TestCase {

    public WindowContentsTest(String name) {
        super(name);
    }

    /**
     * Passes only if writeOn throws nothing; the constructor turns the null parentUrl and html
     * into empty text, while the other null fields are written as they are.
     */
    public void testNullInitialization() throws Throwable {
        WindowContents windowContents = new WindowContents(null, null, null, null, null, null, null, true);
        
        SerializationOutput output = new ObjectSerializationOutputStream(new NullOutputStream());
        windowContents.writeOn(output);
    }
    
    public static Test suite() {
        return new TestSuite(WindowContentsTest.class);
    }

    public static void main(String[] arguments) {
        start(WindowContentsTest.class, arguments);
    }

}
