/*
 * Declares the licensing queries: one flag per daily-hit tier from 1K up to unlimited, two feature
 * flags, the license directory, and the two version arrays it inherits.
 */
package com.ellelia.stub.lic;

import java.io.File;

/**
 * Provides the licensed features for stubs.
 */
public interface IStubLicensing extends VersionProvider {
  boolean isStub1KEnabled();
  boolean isStub10KEnabled();
  boolean isStub25KEnabled();
  boolean isStub50KEnabled();
  boolean isStub100KEnabled();
  boolean isStub500KEnabled();
  boolean isStub1MillionEnabled();
  boolean isStubUnlimitedEnabled();
  boolean isValidateEnabled();
  boolean isVirtualizeEnabled();
  File getHomeLicenseDir();
}
