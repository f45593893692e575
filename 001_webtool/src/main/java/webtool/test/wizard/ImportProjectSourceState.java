/*
 * Source state for importing tests from an existing project. The one-argument constructor supplies
 * the web-test name and description texts plus an icon name, and the four-argument form hands
 * everything to AbstractReferenceImportProjectSourceState.
 */
package webtool.test.wizard;

import webtool.test.TestConstants;

public class ImportProjectSourceState extends AbstractReferenceImportProjectSourceState
{
  private static final String STR_IMPORT_PROJECT = TestConstants.get("import.project");
  private static final String STR_IMPORT_PROJECT_DESCRIPTION = TestConstants.get("import.project.description.web");

  private static final String NL_ICON_IMPORT_SUITE = "importProject";
  

  public ImportProjectSourceState(String extension)
  {
    this(STR_IMPORT_PROJECT, STR_IMPORT_PROJECT_DESCRIPTION, NL_ICON_IMPORT_SUITE, extension);
  }
  
  public ImportProjectSourceState(String name, String description, String iconName, String extension)
  {
    super(name, description, iconName, extension);
  }

}
