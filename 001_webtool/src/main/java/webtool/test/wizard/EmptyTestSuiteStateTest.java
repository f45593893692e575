/*
 * Checks that the empty test suite state can be built with a null model and that its description
 * reads "Create a new empty test suite".
 */
package webtool.test.wizard;

import com.ellelia.test.TestCase;

public class EmptyTestSuiteStateTest extends TestCase {
    public EmptyTestSuiteStateTest(String name) {
        super(name);
    }
    
    public void testGetDescription() {
        EmptyTestSuiteState state = new EmptyTestSuiteState(null);
        assertNotNull(state);
        
        String description = state.getDescription();
        assertEquals(
            "Create a new empty test suite",
            description);
    }
}
