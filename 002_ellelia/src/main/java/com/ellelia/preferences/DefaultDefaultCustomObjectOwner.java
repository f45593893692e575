/*
 * Answers default-custom-object lookups by delegating to the SOAP client preference provider
 * reached through AppPreferenceProvider, and reports no parent owner or parent branch.
 */
package com.ellelia.preferences;

import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.DefaultCustomObjectOwner;

public class DefaultDefaultCustomObjectOwner implements DefaultCustomObjectOwner {

  @Override
  public DefaultCustomObject getDefaultCustomObject(Class theClass) {
    return AppPreferenceProvider.getSOAPClientPreferenceProvider()
      .getDefaultCustomObject(theClass);
  }

  /**
   * Returns null for both parent lookups, so a caller walking upward from this owner finds nothing
   * above it.
   */
  @Override
  public DefaultCustomObjectOwner getParentOwner() {
    return null;
  }

  @Override
  public Branch getParentBranch() {
    return null;
  }
}
