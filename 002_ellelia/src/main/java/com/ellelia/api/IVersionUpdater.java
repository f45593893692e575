package com.ellelia.api;

/**
 * User code that brings the saved configuration of an extension up to date when the extension's
 * version grew.
 */
public interface IVersionUpdater
{
  /**
   * Updates the configuration, saved with the given version, in place.
   */
  void updateVersion(int version, ICustomConfiguration config) throws VersionUpdateException;
}
