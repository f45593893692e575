package webtool.security.test;

/**
 * Options for security (penetration) testing: whether penetration tests are created for the
 * tests of a wizard, a path or a test suite, whether the attacks are performed when the tests
 * run, and whether all of the built-in attack tests are selected.
 */
public class SecurityOptions
{
  /**
   * Whether penetration tests are created.
   */
  private boolean createPenTests;

  /**
   * Whether attacks are performed when the tests run.
   */
  private boolean performAttacks;

  /**
   * Whether all of the built-in attack tests are used.
   */
  private boolean allMelriRixTests = false;

  /**
   * Constructor.
   *
   * @param createPenTests whether penetration tests are created
   * @param performAttacks whether the attacks are performed when the tests run
   */
  public SecurityOptions(boolean createPenTests, boolean performAttacks)
  {
    this.createPenTests = createPenTests;
    this.performAttacks = performAttacks;
  }

  /**
   * @return whether penetration tests are created
   */
  public boolean getCreatePenTests()
  {
    return createPenTests;
  }

  /**
   * @return whether attacks are performed when the tests run
   */
  public boolean getPerformAttacks()
  {
    return performAttacks;
  }

  /**
   * @return whether all of the built-in attack tests are selected
   */
  public boolean getAllMelriRixTests()
  {
    return allMelriRixTests;
  }

  /**
   * Selects (or deselects) all of the built-in attack tests.
   */
  public void setAllMelriRixTests(boolean allMelriRixTests)
  {
    this.allMelriRixTests = allMelriRixTests;
  }
}
