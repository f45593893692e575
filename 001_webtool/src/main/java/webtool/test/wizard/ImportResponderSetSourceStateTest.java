/*
 * Checks that the one-argument constructor, given an empty extension, produces a state whose
 * description is the virtual-assets-from-project text.
 */
package webtool.test.wizard;

import com.ellelia.test.TestCase;

public class ImportResponderSetSourceStateTest extends TestCase
{
  public ImportResponderSetSourceStateTest(String name)
  {
    super(name);
  }

  public void testGetDescription()
  {
    ImportResponderSetSourceState state = new ImportResponderSetSourceState("");
    assertNotNull(state);
    String description = state.getDescription();
    assertEquals("Import virtual assets from an existing project", description);
  }

}
