package webtool.test.wizard;

import com.ellelia.util.AppLogger;

/**
 * Contains options relating to the layout being used.
 */
public class LayoutOptions
{
  /**
   * Defaults give synchronous, sorted, non-unit-test layout with WS-Addressing as the pattern;
   * isDefault() is true for them.
   */
  private boolean unitTests = false;

  private boolean sortTests = true;

  /**
   * Tracks if the test tree created uses the the Jump message busses.
   */
  private boolean asyncTesting = false;
  
  /**
   * Used to track which messaging pattern we are using. If asyncTesting is true then exactly one of these must be true.
   */
  private boolean parlay = false;
  /**
   * Used to track which messaging pattern we are using. If asyncTesting is true then exactly one of these must be true.
   */
  private boolean parlayx = false;
  /**
   * Used to track which messaging pattern we are using. If asyncTesting is true then exactly one of these must be true.
   */
  private boolean scp = false;
  /**
   * Used to track which messaging pattern we are using. If asyncTesting is true then exactly one of these must be true.
   */
  private boolean wsaddressing = true;
    
  /**
   * Constructor.
   */  
  public LayoutOptions()
  {
  }
  

  /**
   * Constructor.
   */
  public LayoutOptions(boolean unitTests, boolean sortTests, boolean asyncTesting, boolean parlay, boolean parlayx, boolean scp, boolean wsaddressing)
  {
    this.unitTests = unitTests;
    this.sortTests = sortTests;
    this.asyncTesting = asyncTesting;
    this.parlay = parlay;
    this.parlayx = parlayx;
    this.scp = scp;
    this.wsaddressing = wsaddressing;
    
    // Only this constructor runs the check; the no-arg constructor and the setters leave the flags
    // as given.
    checkIntegrity();
  }
  
  /**
   * Enforces that exactly one messaging pattern flag is set. Example: parlay and scp both true
   * gives a count of 2, so all four are reset to WS-Addressing only and the mismatch is logged.
   */
  private void checkIntegrity()
  {
    int numTrue = 0;
    if( parlay )
    {
      numTrue++;
    }
    if( parlayx )
    {
      numTrue++;
    }
    if( scp )
    {
      numTrue++;
    }
    if( wsaddressing )
    {
      numTrue++;
    }
    // Checked even when asyncTesting is false, so the pattern flags must still hold exactly one
    // true value.
    if( numTrue != 1 )
    {
      parlay = false;
      parlayx = false;
      scp = false;
      wsaddressing = true;
      AppLogger.firewall("Something not right with LayoutOptions");
    }
  }


  /**
   * Gets if the test execution should be done asynchronously
   * @return if async testing should be generated 
   */
  public boolean getAsyncTesting()
  {
    return this.asyncTesting;
  }

  /**
   *Sets if the test execution should be done asynchronously
   *@param asyncTesting if async testing should be generated 
   */
  public void setAsyncTesting(boolean asyncTesting)
  {
    this.asyncTesting = asyncTesting;
  }

  /**
   * Gets if create positive and negative testing tests should be generated
   * @return if create positive and negative testing tests should be generated
   */
  public boolean getUnitTests()
  {
    return this.unitTests;
  }

  /**
   * Sets if create positive and negative testing tests should be generated
   * @param unitTests if create positive and negative testing tests should be generated
   */
  public void setUnitTests(boolean unitTests)
  {
    this.unitTests = unitTests;
  }

  /**
   * Gets if the tests should be sorted alphabetically
   * @return if the tests should be sorted alphabetically
   */
  public boolean getSortTests()
  {
    return this.sortTests;
  }

  /**
   * Sets if the tests should be sorted alphabetically
   * @param sortTests if the tests should be sorted alphabetically
   */
  public void setSortTests(boolean sortTests)
  {
    this.sortTests = sortTests;
  }
    
  public boolean getParlay()
  {
    return parlay;
  }


  public void setParlay(boolean parlay)
  {
    this.parlay = parlay;
  }


  public boolean getParlayX()
  {
    return parlayx;
  }


  public void setParlayX(boolean parlayx)
  {
    this.parlayx = parlayx;
  }


  public boolean getScp()
  {
    return scp;
  }


  public void setScp(boolean scp)
  {
    this.scp = scp;
  }


  public boolean getWsaddressing()
  {
    return wsaddressing;
  }


  public void setWsaddressing(boolean wsaddressing)
  {
    this.wsaddressing = wsaddressing;
  }
  
  
  @SuppressWarnings("nls")
  public boolean isDefault()
  {
    // Sort order and messaging pattern do not count: only unit tests and async testing make the
    // layout non-default.
    if(unitTests == false && asyncTesting == false)
    {
      return true;
    }
    return false;
  }
}
