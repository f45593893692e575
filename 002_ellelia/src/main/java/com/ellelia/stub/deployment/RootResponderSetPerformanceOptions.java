package com.ellelia.stub.deployment;

/**
 * Interface containing information on the performance profile options in the stub.
 */
public interface RootResponderSetPerformanceOptions
{
  /**
   * Get the names of the different profiles in the stub.
   * 
   * @return the profile names
   */
  public String[] getProfileNames();

  /**
   * Get the group names in the stub.
   * @return the group names
   */
  public String[] getGroupNames();

  /**
   * Remove all the profile to group mappings.
   */
  public void clearProfileMap();

  /**
   * Map the profile to the supplied group name.
   * 
   * @param profileName the profile name
   * @param groupName the group name
   */
  public void mapProfileToGroup(String profileName, String groupName);

  /**
   * Return the profile name mapped to the group name.
   * 
   * @param groupName the group name
   * @return the profile name
   */
  public String getGroupProfileName(String groupName);
}
