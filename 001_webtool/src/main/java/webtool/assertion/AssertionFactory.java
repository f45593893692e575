package webtool.assertion;

/**
 * Produces new assertions, for example from a descriptor.
 */
public interface AssertionFactory
{
  /**
   * Creates a concrete assertion.
   * 
   * @return the created assertion or null if something wrong.
   */
  Assertion createAssertion();
}
