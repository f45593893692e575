/*
 * Supplies the TestIdentifierData of whatever object implements it.
 */
package com.ellelia.event;

public interface TestIdentifierDataProvider
{
  public TestIdentifierData getTestIdentifierData();
}
