/*
 * Supplies the reference-project title, description and icon to the shared reference/import source
 * state, leaving only the file extension to the caller.
 */
package webtool.test.wizard;

import webtool.test.TestConstants;

public class ReferenceProjectSourceState extends AbstractReferenceImportProjectSourceState {
  private static final String STR_REFERENCE_PROJECT = TestConstants.get( "reference.project" );
  private static final String STR_REFERENCE_PROJECT_DESCRIPTION =
    TestConstants.get( "reference.project.description" );
  private static final String NL_ICON_REFERENCE_SUITE = "referenceProject";

  /**
   * Uses the localized reference-project strings and the "referenceProject" icon; the
   * four-argument form lets callers override all three.
   */
  public ReferenceProjectSourceState( String extension ) {
    this( STR_REFERENCE_PROJECT, STR_REFERENCE_PROJECT_DESCRIPTION, NL_ICON_REFERENCE_SUITE, extension );
  }

  public ReferenceProjectSourceState( String name, String description, String iconName, String extension ) {
    super( name, description, iconName, extension );
  }

}
