package melririx.api.browser;

/*
 * ElementLocator
 */
public abstract class ElementLocator {
  /**
   * create a valid string representation
   * 
   * @return a String identifying the element
   */
  public abstract String getLocator();
}
