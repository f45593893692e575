/*
 * Answers every license query with a denial. Each check returns false, and the feature list and
 * license directory are null, so no password, feature or VU option counts as licensed. Callers
 * must allow for those null results.
 */
package com.ellelia.app;

import com.ellelia.password.Password;
import com.ellelia.util.DefaultBaseLicenseValidator;

import java.io.File;

public class DefaultLicenseValidator extends DefaultBaseLicenseValidator implements LicenseValidator {

  public boolean checkPassword(Password pw) {
      return false;
  }

  public boolean checkServerPassword(Password pw) {
      return false;
  }

  public String[] getCurrentlyLicensedFeatures(Password password) {
      return null;
  }

  public boolean isFeatureEnabled(Password password, String name) {
      return false;
  }

  public boolean isVUConfigurable(Password password) {
      return false;
  }

  public boolean isVUEnabled(Password password) {
      return false;
  }

  public boolean validate(Password password) {
      return false;
  }

  public File getHomeLicenseDir() {
      return null;
  }
}
