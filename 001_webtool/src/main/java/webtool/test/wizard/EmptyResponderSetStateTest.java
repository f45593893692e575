/*
 * Checks that the empty responder set state can be built with a null model and that its
 * description reads "Create a new empty responder suite".
 */
package webtool.test.wizard;

import com.ellelia.test.TestCase;

public class EmptyResponderSetStateTest extends TestCase {
    public EmptyResponderSetStateTest(String name) {
        super(name);
    }
    
    public void testGetDescription() {
        EmptyResponderSetState state = new EmptyResponderSetState(null);
        assertNotNull(state);
        
        String description = state.getDescription();
        assertEquals(
            "Create a new empty responder suite",
            description);
    }
}
