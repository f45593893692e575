/*
 * Checks that the one-argument constructor, given an empty extension, produces a state whose
 * description is the tests-from-project text.
 */
package webtool.test.wizard;

import com.ellelia.test.TestCase;

public class ImportProjectSourceStateTest extends TestCase
{
  public ImportProjectSourceStateTest(String name)
  {
    super(name);
  }

  public void testGetDescription()
  {
    ImportProjectSourceState state = new ImportProjectSourceState("");
    assertNotNull(state);
    String description = state.getDescription();
    assertEquals("Import tests from an existing project", description);
  }

}
