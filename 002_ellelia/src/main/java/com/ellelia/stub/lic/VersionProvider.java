/*
 * Supplies two version arrays as int arrays, which the default licensing leaves empty.
 */
package com.ellelia.stub.lic;

public interface VersionProvider {
  int[] getVirtualizeVersion();
  int[] getSOAtestVersion();
}
