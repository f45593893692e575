package webtool.test.cli;

public class SetHostOptions {
  private String oldHost;
  private String newHost;

  /**
   * @return Returns the newHost.
   */
  public String getNewHost() {
    return newHost;
  }

  /**
   * @param newHost The newHost to set.
   */
  public void setNewHost(final String newHost) {
    this.newHost = newHost;
  }

  /**
   * @return Returns the oldHost.
   */
  public String getOldHost() {
    return oldHost;
  }

  /**
   * @param oldHost The oldHost to set.
   */
  public void setOldHost(final String oldHost) {
    this.oldHost = oldHost;
  }

  /**
   * True when both hosts are set. Empty strings count as set.
   */
  public boolean isValid()
  {
    if (oldHost == null || newHost == null)
      return false;
    else return true;
  }


}
