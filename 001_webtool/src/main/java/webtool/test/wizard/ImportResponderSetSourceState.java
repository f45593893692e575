/*
 * Source state for importing virtual assets from an existing project, differing from the
 * test-project state only in its description key. The one-argument constructor fills in name,
 * description and icon, and all four values go to the shared base.
 */
package webtool.test.wizard;

import webtool.test.TestConstants;

public class ImportResponderSetSourceState extends AbstractReferenceImportProjectSourceState
{
  private static final String STR_IMPORT_PROJECT = TestConstants.get("import.project");
  private static final String STR_IMPORT_PROJECT_DESCRIPTION = TestConstants.get("import.project.description.virt");

  private static final String NL_ICON_IMPORT_SUITE = "importProject";

  public ImportResponderSetSourceState(String extension)
  {
    this(STR_IMPORT_PROJECT, STR_IMPORT_PROJECT_DESCRIPTION, NL_ICON_IMPORT_SUITE, extension);
  }
  
  public ImportResponderSetSourceState(String name, String description, String iconName, String extension)
  {
    super(name, description, iconName, extension);
  }

}
