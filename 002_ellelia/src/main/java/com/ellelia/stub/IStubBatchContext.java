/*
 * Marker interface for a stub batch context; it declares no members.
 */
package com.ellelia.stub;

public interface IStubBatchContext
{
}
