package webtool.test.wizard;

/**
 * Options for generating contracts and clients for interoperability testing.
 */
public class InteroperabilityOptions
{
  /**
   * Java client creation is on by default; .NET WCF client creation is off until it is set.
   */
  private boolean createJavaClients = true;
  
  private boolean createNetWcfClients;
  
  /**
   * Constructor.
   */
  public InteroperabilityOptions()
  {
    super();
  }
  
  /**
   * Get the flag that indicates whether to create Java Oracle client stubs
   * @return flag
   */
  public boolean getCreateJavaClients()
  {
    return createJavaClients;
  }
  /**
   * Set the flag that indicates whether to create Java Oracle client stubs
   * @param createJavaClients new value for flag
   */
  public void setCreateJavaClients(boolean createJavaClients)
  {
    this.createJavaClients = createJavaClients;
  }
  /**
   * Get the flag that indicates whether to create .NET WCF client stubs
   * @return flag
   */
  public boolean getCreateNetWcfClients()
  {
    return createNetWcfClients;
  }
  /**
   * Set the flag that indicates whether to create .NET WCF client stubs
   * @param createNetWcfClients new value for flag
   */
  public void setCreateNetWcfClients(boolean createNetWcfClients)
  {
    this.createNetWcfClients = createNetWcfClients;
  }
  
}
