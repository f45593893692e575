/*
 * JUnit checks of SyllableParser.countSyllables against short words with known counts. main runs
 * them through the text runner.
 */
package webtool.text;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SyllableParserTest extends TestCase {
    public SyllableParserTest(String name) {
        super(name);
    }

    /**
     * "ouch" is the single run "ou", "bite" loses its final e, "wendell" has runs e and e, and
     * "nebulous" has runs e, u and ou.
     */
    public void testAlgorithm() {
        assertEquals(1, SyllableParser.countSyllables("foo"));
        assertEquals(1, SyllableParser.countSyllables("ouch"));
        assertEquals(1, SyllableParser.countSyllables("bite"));

        assertEquals(2, SyllableParser.countSyllables("wendell"));
        assertEquals(3, SyllableParser.countSyllables("nebulous"));
        assertEquals(3, SyllableParser.countSyllables("difficult"));
    }

    public static Test suite() {
        return new TestSuite(SyllableParserTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
